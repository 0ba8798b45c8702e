/*
 * Holds the write-off amounts for one expense month, with tax-inclusive and tax-exclusive figures
 * kept as separate BigDecimal fields and accessors generated by Lombok.
 */
package com.renrelin.sip.tpm.payment.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 按费用归属年月的可核销金额
 */
@Data
@NoArgsConstructor
@Schema(title = "可核销金额")
public class PaymentAmountDTO {

    @Schema(title = "费用归属年月")
    private String expenseYearMonth;

    @Schema(title = "财务年月")
    private String financialYearMonth;

    @Schema(title = "可核销含税金额")
    private BigDecimal paymentTaxAmount;

    @Schema(title = "可核销未税金额")
    private BigDecimal paymentWithoutTaxAmount;
}
