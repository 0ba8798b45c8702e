/*
 * Carries one row of the paged activity-type list out to API clients, with Lombok generating
 * accessors, equality and toString, and Swagger annotations titling each field. Most coded
 * attributes travel beside a display name, and the material-group category detail rows ride along
 * as a nested list.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.tpm.activity.enums.ActivityTypeStatusEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动类型分页列表")
public class ActivityTypePageVO extends BaseBusinessZonePojo {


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

    @Schema(title = "预算项目编码列表数据")
    private List<String> expenseCodes;

    /**
     * Unlike expenseCodes, the names come as one string rather than a list, so codes and names
     * cannot be paired by index.
     */
    @Schema(title = "预算项目名称列表数据")
    private String expenseNames;

    @Schema(title = "项目主题名称，多个逗号分隔")
    private String projectThemeNames;

    @Schema(title = "项目主题ID列表")
    private List<String> projectThemeCodes;

    @Schema(title = "费用支持单价（元）")
    private BigDecimal supportUnitPrice;

    @Schema(title = "单场最低销量目标（元）")
    private BigDecimal minSalesTarget;

    /**
     * Per its title this is a percentage, so a stored 30 means 30%, not 0.30.
     */
    @Schema(title = "费比上限（%）")
    private BigDecimal feeRatioUpperLimit;

    @Schema(title = "预算品牌编码")
    private List<String> budgetBrandCodes;

    @Schema(title = "预算品牌名称")
    private List<String> budgetBrandNames;

    @Schema(title = "预算分析维度编码")
    private String budgetAnalysisDimensionCode;

    @Schema(title = "预算分析维度名称")
    private String budgetAnalysisDimensionName;

    @Schema(title = "考核维度编码")
    private String assessmentDimensionCode;

    @Schema(title = "考核维度名称")
    private String assessmentDimensionName;

    @Schema(title = "品牌分摊规则编码")
    private String brandAllocationRuleCode;

    @Schema(title = "品牌分摊规则名称")
    private String brandAllocationRuleName;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    /**
     * statusName sits beside the enum as display text; nothing in this class keeps the two in
     * step.
     */
    @Schema(title = "状态")
    private ActivityTypeStatusEnum status;

    @Schema(title = "状态名称")
    private String statusName;

    @Schema(title = "描述")
    private String description;

    @Schema(title = "销量品类取数范围明细")
    private List<ActivityTypeMaterialGroupCategoryItemVO> itemList;
}
