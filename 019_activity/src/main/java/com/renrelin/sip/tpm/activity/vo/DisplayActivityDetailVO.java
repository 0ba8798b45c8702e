/*
 * Builds a display-activity detail response on top of its DTO by adding a status display name and
 * budget info rows, and equality also compares the inherited fields. Only a no-args constructor
 * exists, so both added fields start null until set.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.DisplayActivityDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "\u9648\u5217\u6D3B\u52A8\u8BE6\u60C5\u8FD4\u56DE\u503C")
@NoArgsConstructor
public class DisplayActivityDetailVO extends DisplayActivityDTO {
    @Schema(title = "\u5355\u636E\u72B6\u6001\u540D\u79F0")
    private String statusName;

    @Schema(title = "\u9884\u7B97\u4FE1\u606F\u5217\u8868")
    private List<CommonActivityBudgetInfoVO> budgetInfoList;
}
