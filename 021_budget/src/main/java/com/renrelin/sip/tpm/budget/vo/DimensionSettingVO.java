/*
 * Describes how one dimension is configured for a budget template, owner and starting year: its
 * sort position, whether it is required, allocated, controlled or sales-related, and the level at
 * which allocation and control apply. The two granularity getters expose the two level fields
 * under second names.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 维度设置(budget_setting_dimensions)
 */
@Data
@Schema(title = "维度设置")
public class DimensionSettingVO {

    @Schema(title = "开始生效年份")
    private String settingYear;

    @Schema(title = "预算模板")
    private String budgetTemplate;

    @Schema(title = "BudgetOwner")
    private String budgetOwnerCode;

    @Schema(title = "排序序号")
    private Integer sortId;

    @Schema(title = "维度code")
    private String dimensionCode;

    @Schema(title = "维度名称")
    private String dimensionName;

    @Schema(title = "是否必填")
    private Boolean isRequired;

    @Schema(title = "是否分配维度")
    private Boolean isAllocationDimension;

    @Schema(title = "是否管控维度")
    private Boolean isControlDimension;

    @Schema(title = "是否销量相关维度")
    private Boolean isGsDimension;

    @Schema(title = "分配层级")
    private String allocationLevel;

    @Schema(title = "管控粒度")
    private String controlLevel;

    /**
     * 分配粒度即分配层级，"-1" 或空表示不按层级
     */
    @Schema(title = "分配粒度")
    public String getAllocationGranularity() {
        // Returns the same value as getAllocationLevel, so a serialized form of this VO carries
        // the level under both names. getControlGranularity below does the same for controlLevel.
        return allocationLevel;
    }

    /**
     * 管控粒度即管控层级，"-1" 或空表示不按层级
     */
    @Schema(title = "管控粒度")
    public String getControlGranularity() {
        return controlLevel;
    }
}
