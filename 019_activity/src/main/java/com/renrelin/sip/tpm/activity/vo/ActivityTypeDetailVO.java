/*
 * Carries the full detail of one activity type as a plain value object, with each field described
 * for OpenAPI through @Schema, and Lombok @Data generating accessors, equals, hashCode and
 * toString. Most coded attributes come as a code and display name pair, while brand, allocation
 * and sales category details are nested lists of other value objects.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Schema(title = "活动类型详情")
@Data
public class ActivityTypeDetailVO {

    @Schema(title = "活动类型ID")
    private Long id;

    @Schema(title = "活动类型名称")
    private String activityTypeName;

    @Schema(title = "活动类型编码")
    private String activityTypeCode;

    @Schema(title = "活动上级分类编码")
    private String parentCategoryCode;

    @Schema(title = "活动上级分类名称")
    private String parentCategoryName;

    @Schema(title = "活动大类编码")
    private String activityCategory;

    @Schema(title = "活动大类名称")
    private String activityCategoryName;

    /**
     * Codes are held as a list, but the matching names below are a single string, so the names
     * cannot be read by list position.
     */
    @Schema(title = "预算项目编码列表数据")
    private List<String> expenseCodes;

    @Schema(title = "预算项目名称列表数据")
    private String expenseNames;

    @Schema(title = "项目主题编码列表")
    private List<String> projectThemeCodes;

    @Schema(title = "项目主题名称，多个逗号分隔")
    private String projectThemeNames;

    @Schema(title = "考核维度编码")
    private String assessmentDimensionCode;

    @Schema(title = "考核维度名称")
    private String assessmentDimensionName;

    /**
     * The price, sales target and fee ratio use BigDecimal, which keeps exact decimal values
     * rather than binary floating-point approximations.
     */
    @Schema(title = "费用支持单价（元）")
    private BigDecimal supportUnitPrice;

    @Schema(title = "单场最低销量目标（元）")
    private BigDecimal minSalesTarget;

    @Schema(title = "费比上限（%）")
    private BigDecimal feeRatioUpperLimit;

    @Schema(title = "预算分析维度编码")
    private String budgetAnalysisDimensionCode;

    @Schema(title = "预算分析维度名称")
    private String budgetAnalysisDimensionName;

    @Schema(title = "预算品牌列表")
    private List<ActivityTypeBrandVO> budgetBrandList;

    @Schema(title = "品牌分摊规则编码")
    private String brandAllocationRuleCode;

    @Schema(title = "品牌分摊规则名称")
    private String brandAllocationRuleName;

    @Schema(title = "品牌分摊明细")
    private List<ActivityTypeBrandAllocationVO> brandAllocationList;

    @Schema(title = "销量品类取数范围明细")
    private List<ActivityTypeMaterialGroupCategoryItemVO> itemList;

    @Schema(title = "状态")
    private String status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "描述")
    private String description;
}
