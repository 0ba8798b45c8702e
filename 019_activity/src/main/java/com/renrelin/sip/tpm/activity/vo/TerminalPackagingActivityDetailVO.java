/*
 * Detail response for a terminal packaging activity. It carries every field of the activity DTO
 * through inheritance, plus the status shown as a readable name and the list of budget rows.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.tpm.activity.dto.TerminalPackagingActivityDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 终端包装活动详情返回值
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "终端包装活动详情返回值")
public class TerminalPackagingActivityDetailVO extends TerminalPackagingActivityDTO {

    @Schema(title = "单据状态名称")
    private String statusName;
    @Schema(title = "预算信息列表")
    private List<CommonActivityBudgetInfoVO> budgetInfoList;
}
