/*
 * Carries one organization node of a yearly budget-center setting as a tree: each node holds its
 * own code, its parent's code and child nodes of the same type, plus its downward-allocation and
 * reserve-ratio settings.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Schema(title = "预算中心设置VO")
@AllArgsConstructor
@NoArgsConstructor
public class BudgetSettingHierarchyVO {
    @Schema(title = "组织名称")
    private String hierarchyName;
    @Schema(title = "组织上级节点")
    private String parentCode;
    @Schema(title = "配置年份")
    private String settingYear;
    @Schema(title = "组织code")
    private String hierarchyCode;
    @Schema(title = "层级")
    private Integer levelId;
    @Schema(title = "是否允许向下分配")
    private Boolean needDownwardAllocation;
    @Schema(title = "勾选允许向下分解， 可配分解至 level几")
    private Integer downwardAllocationLevel;
    @Schema(title = "勾选允许向下分解， 可配分解至 level几")
    private String  downwardAllocationLevelName;
    @Schema(title = "预留比例上限")
    private BigDecimal reserveRatio;
    /**
     * Lombok's generated equals, hashCode and toString include this list, so they walk the whole
     * subtree.
     */
    @Schema(title = "子集")
    private List<BudgetSettingHierarchyVO> children;
    private String hierarchyCodeChain;
    /**
     * Sets only name, code and year; every other field, including children and
     * needDownwardAllocation, stays null rather than empty or false.
     */
    public BudgetSettingHierarchyVO(String hierarchyName, String hierarchyCode, String settingYear) {
        this.hierarchyName = hierarchyName;
        this.hierarchyCode = hierarchyCode;
        this.settingYear = settingYear;
    }
}
