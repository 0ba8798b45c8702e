/*
 * String filters for querying the dimensions by which activity expense subjects are allocated:
 * type, budget year, project, template and function code. Lombok @Data generates the accessors.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * <p>
 * 活动费用科目分配维度查询
 * </p>
 *
 */
@Data
@Schema(title = "活动费用科目分配维度查询")
public class ActivityExpenseAllocationQueryDTO {
    @Schema(title = "活动类型编码")
    private String activityType;

    @Schema(title = "预算年")
    private String budgetYear;

    @Schema(title = "项目编码")
    private String projectCode;

    @Schema(title = "活动模板")
    private String activityTemplate;

    @Schema(title = "功能编码")
    private String functionCode;
}
