/*
 * Carries the input for saving an activity type on top of the fields inherited from
 * BaseBusinessZonePojo. Bean Validation rejects a missing name, category or assessment dimension
 * and enforces the length limits. @Valid cascades the same checks into each brand allocation and
 * category item entry. Lombok equality includes the superclass fields.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.tpm.activity.enums.ActivityCategoryEnum;
import com.renrelin.sip.tpm.activity.enums.AssessmentDimensionEnum;
import com.renrelin.sip.tpm.activity.enums.BrandAllocationRuleEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@ToString
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Getter
@Setter
@Schema(title = "活动类型保存入参")
public class ActivityTypeDTO extends BaseBusinessZonePojo {

    /**
     * No constraint here, so null passes validation; per the schema title, null means create.
     */
    @Schema(title = "活动类型ID，新增为空，编辑必传")
    private Long id;

    @Schema(title = "活动类型名称")
    @NotNull(message = "活动类型名称不能为空")
    @Length(max = 10, message = "活动类型名称长度不能超过10个字符")
    private String activityTypeName;

    @Schema(title = "活动类型编码")
    private String activityTypeCode;

    @Schema(title = "活动上级分类编码")
    private String parentCategoryCode;

    @Schema(title = "活动大类编码")
    @NotNull(message = "活动大类不能为空")
    private ActivityCategoryEnum activityCategory;

    @Schema(title = "预算项目编码列表")
    private List<String> expenseCodes;

    @Schema(title = "项目主题编码列表")
    private List<String> projectThemeCodeList;

    @Schema(title = "考核维度编码")
    @NotNull(message = "考核维度不能为空")
    private AssessmentDimensionEnum assessmentDimensionCode;

    /**
     * The three amounts carry no range constraints, so negative or null values reach the service
     * unchecked.
     */
    @Schema(title = "费用支持单价（元）")
    private BigDecimal supportUnitPrice;

    @Schema(title = "单场最低销量目标（元）")
    private BigDecimal minSalesTarget;

    @Schema(title = "费比上限（%）")
    private BigDecimal feeRatioUpperLimit;

    @Schema(title = "预算品牌编码列表")
    private List<String> budgetBrandCodeList;

    @Schema(title = "品牌分摊规则编码")
    private BrandAllocationRuleEnum brandAllocationRuleCode;

    /**
     * A null list passes; only its present elements are validated.
     */
    @Schema(title = "品牌分摊明细")
    @Valid
    private List<ActivityTypeBrandAllocationDTO> brandAllocationList;

    @Schema(title = "销量品类取数范围明细")
    @Valid
    private List<ActivityTypeMaterialGroupCategoryItemDTO> itemList;

    @Schema(title = "状态")
    private String status;

    /**
     * Null is allowed; only length over 1000 fails.
     */
    @Schema(title = "描述")
    @Length(max = 1000, message = "描述长度不能超过1000个字符")
    private String description;

}
