/*
 * Budget usage dimension: an organisation code, a list of activity codes and a year, kept as a
 * string.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 预算使用情况维度
 */
@Data
public class BudgetUsageDTO {
    @Schema(title = "组织编码")
    private String hierarchyCode;

    @Schema(title = "活动code")
    private List<String> activityCodeList;

    @Schema(title = "年")
    private String year;
}
