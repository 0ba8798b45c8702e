/*
 * Batch query parameters for budget usage: a list of activity codes together with a dimension code
 * and an approval-flow type.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 预算使用情况参数
 */
@Data
public class BudgetUsageBatchCommonDTO {
    @Schema(title = "活动编码")
    private List<String> activityCodeList;

    @Schema(title = "维度code")
    private String type;

    @Schema(title = "审批流type")
    private String businessType;
}
