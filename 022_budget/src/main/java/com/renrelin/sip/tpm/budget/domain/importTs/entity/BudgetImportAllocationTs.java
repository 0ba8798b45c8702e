/*
 * Maps one imported plan-TS row, per allocation and control dimension and month, to
 * budget_import_allocation_ts, linked to its GS row through gsId. Fields marked exist = false hold
 * import-time context (row number, GS match key, dimension, remark, approval time) and the first
 * imported TS value; none of them are persisted. The setter keeps the first value it receives as
 * originPlanTs. This preserves what was imported even after planTs is overwritten, for example
 * after a ratio is turned into an amount.
 */
package com.renrelin.sip.tpm.budget.domain.importTs.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 预算分配导入TS(按分配维度、按月)
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "budget_import_allocation_ts")
public class BudgetImportAllocationTs extends BudgetDimensionsAllocation {
    /**
     * 预算分配单ID
     */
    private Long allocationId;
    /**
     * 分配维度ID
     */
    private Long allocationDimensionId;
    /**
     * 控制维度ID
     */
    private Long controlDimensionId;
    /**
     * TS行ID
     */
    private Long tsId;
    /**
     * 关联的GS行ID
     */
    private Long gsId;
    /**
     * 计划TS
     */
    private BigDecimal planTs;
    /**
     * 计划GS
     */
    private BigDecimal planGs;
    /**
     * 费比
     */
    private BigDecimal ratio;
    /**
     * 外部同步的原始数据(JSON)
     */
    private String tsExtraJson;

    /**
     * 导入的原始TS(费比导入时为费比), 未填写时为空
     */
    @TableField(exist = false)
    private BigDecimal originPlanTs;
    /**
     * 与销量目标匹配的key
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
     * 备注
     */
    @TableField(exist = false)
    private String remark;
    /**
     * 审批时间
     */
    @TableField(exist = false)
    private LocalDateTime approvalTime;

    /**
     * Replaces the Lombok-generated setter so that the first assigned value survives later
     * assignments.
     */
    public void setPlanTs(BigDecimal planTs) {
        // 第一次赋值即导入值, 费比模式下之后会换算为金额
        if (this.originPlanTs == null) {
            // The origin is set only while it is still null: set(0.05) then set(500) keeps origin
            // 0.05 and planTs 500. A null first call defers the origin to the next non-null call.
            this.originPlanTs = planTs;
        }
        // planTs always reflects the last assignment.
        this.planTs = planTs;
    }
}
