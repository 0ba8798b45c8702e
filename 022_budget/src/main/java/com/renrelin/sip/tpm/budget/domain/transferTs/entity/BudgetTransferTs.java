package com.renrelin.sip.tpm.budget.domain.transferTs.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 预算调拨明细
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "budget_transfer_ts")
public class BudgetTransferTs extends BaseEntity {
    /**
     * 预算调拨单ID
     */
    private Long budgetTransferId;
    /**
     * 行号
     */
    private Integer rowIndex;
    /**
     * 调出维度ID
     */
    private Long outDimensionId;
    /**
     * 调入维度ID
     */
    private Long inDimensionId;
    /**
     * 调拨TS
     */
    private BigDecimal ts;

    /**
     * 状态
     */
    @TableField(exist = false)
    private String status;

    /**
     * 备注
     */
    @TableField(exist = false)
    private String remark;

    /**
     * 申请时间
     */
    @TableField(exist = false)
    private LocalDateTime applyTime;

    /**
     * 完成时间
     */
    @TableField(exist = false)
    private LocalDateTime approvalTime;
}
