/*
 * Paged query input for activity types, extending BaseQueryDTO so that paging fields come with it,
 * and comparing inherited fields in equals and hashCode as well. Each String field holds one name,
 * code or status value, while the three List fields can hold several codes each.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "活动类型分页查询入参")
public class ActivityTypePageQuery extends BaseQueryDTO {

    @Schema(title = "活动类型名称")
    private String activityTypeName;

    @Schema(title = "活动类型编码")
    private String activityTypeCode;

    @Schema(title = "活动上级分类编码")
    private String parentCategoryCode;

    @Schema(title = "项目主题")
    private String projectThemeCode;

    @Schema(title = "活动大类编码")
    private String activityCategory;

    /**
     * This field and the two lists below it take several codes at once, unlike the single-code
     * String fields in this class.
     */
    @Schema(title = "预算项目编码列表")
    private List<String> expenseCodes;

    @Schema(title = "活动大类分类编码列表")
    private List<String> activityCategoryCodes;

    @Schema(title = "预算品牌编码")
    private List<String> budgetBrandCodes;

    @Schema(title = "预算分析维度编码")
    private String budgetAnalysisDimensionCode;

    @Schema(title = "考核维度编码")
    private String assessmentDimensionCode;

    @Schema(title = "品牌分摊规则编码")
    private String brandAllocationRuleCode;

    /**
     * The status is a plain String, so this class does not limit which values it may hold.
     */
    @Schema(title = "状态")
    private String status;
}
