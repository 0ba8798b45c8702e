/*
 * A Lombok @Data holder for one month and budget type that keeps the imported, calculated and
 * manually adjusted amounts as separate BigDecimal values.
 */
package com.renrelin.sip.tpm.budget.domain.refund.entity;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class RefundBudgetTs {
    /**
     * 年-月
     */
    private Integer month;
    /**
     * 预算类型
     */
    private String budgetType;
    /**
     * 导入预算
     */
    private BigDecimal importTs;
    /**
     * 计算返利
     */
    private BigDecimal calculateTs;
    /**
     * 手动调整
     */
    private BigDecimal adjustTs;
}
