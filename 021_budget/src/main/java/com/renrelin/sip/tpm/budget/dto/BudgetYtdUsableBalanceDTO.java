/*
 * Query parameters for a YTD usable balance: the current quarter's control dimension IDs, plus
 * lists of project, activity and payment codes to exclude from it.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * YTD可用余额查询参数。
 */
@Schema(title = "YTD可用余额查询参数")
@Data
public class BudgetYtdUsableBalanceDTO {
    /**
     * 当前季度所有控制维度ID。
     */
    @Schema(title = "当前季度控制维度ID列表")
    private List<Long> controlDimensionIds;

    @Schema(title = "需要排除的方案编码列表")
    private List<String> projectCodes;

    @Schema(title = "需要排除的活动编码列表")
    private List<String> activityCodes;

    @Schema(title = "需要排除的核销单号列表")
    private List<String> paymentCodes;
}
