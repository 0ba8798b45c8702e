/*
 * Maps one imported plan-GS row, per allocation dimension and month, to
 * budget_import_allocation_gs and reuses the allocation-dimension columns of its parent class.
 * Fields marked exist = false carry import-time context and are not persisted. The setter keeps
 * the first value it receives, so later recalculation of planGs leaves the imported figure
 * readable.
 */
package com.renrelin.sip.tpm.budget.domain.importTs.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 预算分配导入GS(销量目标, 按分配维度、按月)
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "budget_import_allocation_gs")
public class BudgetImportAllocationGs extends BudgetDimensionsAllocation {
    /**
     * 预算分配单ID
     */
    private Long allocationId;
    /**
     * 分配维度ID
     */
    private Long allocationDimensionId;
    /**
     * GS行ID
     */
    private Long gsId;
    /**
     * 计划GS
     */
    private BigDecimal planGs;

    /**
     * 导入的原始GS, 未填写时为空
     */
    @TableField(exist = false)
    private BigDecimal originPlanGs;
    /**
     * 与TS匹配的key
     */
    @TableField(exist = false)
    private String gsKey;
    /**
     * 导入行号
     */
    @TableField(exist = false)
    private Integer rowIndex;
    /**
     * 分配维度
     */
    @TableField(exist = false)
    private BudgetDimensionsAllocation budgetDimensionsAllocation;

    /**
     * Replaces the Lombok-generated setter so that the origin is captured on first assignment.
     */
    public void setPlanGs(BigDecimal planGs) {
        // 第一次赋值即导入值
        if (this.originPlanGs == null) {
            // Only a null origin is overwritten, so a null first call lets the next non-null value
            // become the origin: set(null), set(10), set(12) leaves origin 10 and planGs 12.
            this.originPlanGs = planGs;
        }
        // planGs always takes the latest value, whatever happened to the origin.
        this.planGs = planGs;
    }
}
