/*
 * Extends the direct-application activity DTO into a detail response by adding a status display
 * name and a list of budget info entries. Because equals and hashCode also call the superclass,
 * two instances match only when the inherited DTO fields match as well as these two.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.DirectApplicationActivityDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "\u76F4\u63A5\u7533\u8BF7\u6D3B\u52A8\u8BE6\u60C5\u8FD4\u56DE\u503C", description = "\u76F4\u63A5\u7533\u8BF7\u6D3B\u52A8\u8BE6\u60C5\u8FD4\u56DE\u503C")
@NoArgsConstructor
public class DirectApplicationActivityDetailVO extends DirectApplicationActivityDTO {
    @Schema(title = "\u5355\u636E\u72B6\u6001\u540D\u79F0", description = "\u5355\u636E\u72B6\u6001\u540D\u79F0")
    private String statusName;

    @Schema(title = "\u9884\u7B97\u4FE1\u606F\u5217\u8868", description = "\u9884\u7B97\u4FE1\u606F\u5217\u8868")
    private List<CommonActivityBudgetInfoVO> budgetInfoList;
}
