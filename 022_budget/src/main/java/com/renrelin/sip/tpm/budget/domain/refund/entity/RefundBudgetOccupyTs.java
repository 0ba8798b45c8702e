/*
 * A Lombok @Data holder for one month's occupied budget amount, labelled by budget type and
 * status.
 */
package com.renrelin.sip.tpm.budget.domain.refund.entity;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class RefundBudgetOccupyTs {
    /**
     * 预算状态
     */
    private String status;
    /**
     * 年-月
     */
    private Integer month;
    /**
     * 预算类型
     */
    private String budgetType;
    /**
     * 占用预算
     */
    private BigDecimal planTs;
}
