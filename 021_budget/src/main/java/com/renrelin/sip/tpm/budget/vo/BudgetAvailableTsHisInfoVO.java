/*
 * Holds one budget pool history entry as plain data: creator, creation time, business type name,
 * amount, status text and remark, with no behaviour of its own.
 */
package com.renrelin.sip.tpm.budget.vo;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The all-arguments constructor takes fields in declaration order, so reordering fields changes
 * its parameters; equality uses BigDecimal equals, so 1.0 and 1.00 differ.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class BudgetAvailableTsHisInfoVO{

    /**
     * 调整历史记录id
     */
    private Long allocationDimensionId;



    /**
     * 创建用户ID
     */
    private Long createdUserId;

    /**
     * 创建用户名称
     */
    private String createdUserName;

    /**
     * 创建时间
     */
    private LocalDateTime createdTime;

    /**
     * 业务类型名字
     */
    private String businessTypeName;

    /**
     * 预算进入费用池的金额
     */
    private BigDecimal amount;


    /**
     * 预算池金额调整状态
     */
    private String status;

    /**
     * 备注
     */
    private String remark;



}
