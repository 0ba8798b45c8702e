/*
 * View of one activity type's settings, linked budget expenses and numeric limits; Lombok @Data
 * generates the accessors, equals and hashCode.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
@Schema(title = "活动类型VO视图")
public class ActivityTypeVO {

    private Long id;

    private String activityTypeName;

    private String activityTypeCode;

    private String parentCategoryCode;

    private String activityCategory;

    @Schema(title = "预算项目编码列表数据")
    private List<String> expenseCodes;

    /**
     * Held as a single String, while expenseCodes is a list.
     */
    @Schema(title = "预算项目名称列表数据")
    private String expenseNames;

    private List<String> projectThemeCodes;

    private String assessmentDimensionCode;

    /**
     * Lombok's generated equals compares these BigDecimal fields with BigDecimal.equals, so 1.0
     * and 1.00 count as different.
     */
    private BigDecimal supportUnitPrice;

    private BigDecimal minSalesTarget;

    private BigDecimal feeRatioUpperLimit;

    private String brandAllocationRuleCode;

    private String status;

    private String description;

}
