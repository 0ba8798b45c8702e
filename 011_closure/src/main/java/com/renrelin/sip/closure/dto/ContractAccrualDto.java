/*
 * Plain carrier for contract-term accrual data (codes, month fields, amounts and a closure status)
 * with Lombok @Data accessors and no validation or defaults.
 */
package com.renrelin.sip.closure.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ContractAccrualDto {

    private String contractTermCode;

    private String dataType;

    private String expenseTypeCode;

    private Integer expenseMonth;

    private Integer financialMonth;

    private String customerCode;

    private Integer nowYearMonth;

    private BigDecimal finallyTs;

    private BigDecimal ts;

    private BigDecimal sales;

    private String closureStatus;
}
