/*
 * Input for the allocation and control dimension settings of one start year, AOP/LE version,
 * budget template and budget owner. Each dimension is one DimensionsLine, which carries its sort
 * order, its allocation and control flags, and their levels.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分配控制维度设置入参
 */
@Schema(title = "分配控制设置DTO")
@Data
@NoArgsConstructor
public class BudgetSettingDimensionsDTO {
    @Schema(title = "开始生效年份")
    private String settingYear;

    @Schema(title = "预算版本（AOP/LE）")
    private String versionType;

    @Schema(title = "预算模板")
    private String budgetTemplate;

    @Schema(title = "BudgetOwner")
    private String budgetOwnerCode;

    @Schema(title = "维度设置明细")
    private List<DimensionsLine> lineList;

    /**
     * lineList is not set here, so it stays null until the lines are given.
     */
    public BudgetSettingDimensionsDTO(String settingYear, String versionType, String budgetTemplate, String budgetOwnerCode) {
        this.settingYear = settingYear;
        this.versionType = versionType;
        this.budgetTemplate = budgetTemplate;
        this.budgetOwnerCode = budgetOwnerCode;
    }

    /**
     * 一个维度一行
     */
    @Schema(title = "维度设置明细")
    @Data
    public static class DimensionsLine {
        @Schema(title = "排序")
        private Integer sortId;
        @Schema(title = "维度code")
        private String dimensionCode;
        @Schema(title = "维度名称")
        private String dimensionName;
        /**
         * The Boolean flags are boxed, so each may be null when the input omits it.
         */
        @Schema(title = "是否勾选分配维度")
        private Boolean isAllocationDimension;
        @Schema(title = "是否必填")
        private Boolean isRequired;
        @Schema(title = "是否销量相关维度")
        private Boolean isGsDimension;
        /**
         * allocationLevel is kept as a String.
         */
        @Schema(title = "分配层级")
        private String allocationLevel;
        @Schema(title = "是否管控维度")
        private Boolean isControlDimension;
        /**
         * controlLevel is also a String; the tests stub "3" as one value.
         */
        @Schema(title = "管控粒度")
        private String controlLevel;
    }
}
