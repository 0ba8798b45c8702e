/*
 * A Lombok @Data holder that pairs a month with a BigDecimal shipment amount and a source label.
 */
package com.renrelin.sip.tpm.budget.domain.refund.entity;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class RefundBudgetGs {
    /**
     * 年-月
     */
    private Integer month;
    /**
     * 实际出货
     */
    private BigDecimal gs;
    /**
     * 数据来源
     */
    private String sourceType;
}
