/*
 * Extends the payable-amount DTO for one expense month with the amounts already applied for, and
 * derives what still remains payable with tax.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.tpm.payment.dto.PaymentAmountDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 按费用归属年月的可核销金额及已申请金额
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Schema(title = "可核销金额")
public class PaymentAmountVO extends PaymentAmountDTO {

    @Schema(title = "已申请含税金额")
    private BigDecimal applyWithTaxAmount;

    @Schema(title = "已申请未税金额")
    private BigDecimal applyWithoutTaxAmount;

    /**
     * Inherited fields are set through their setters, while the two applied amounts are assigned
     * directly. Arguments go in this order: expense month, financial month, payable with tax,
     * payable without tax, applied with tax, applied without tax.
     */
    public PaymentAmountVO(String expenseYearMonth, String financialYearMonth, BigDecimal paymentTaxAmount,
                           BigDecimal paymentWithoutTaxAmount, BigDecimal applyWithTaxAmount, BigDecimal applyWithoutTaxAmount) {
        this.setExpenseYearMonth(expenseYearMonth);
        this.setFinancialYearMonth(financialYearMonth);
        this.setPaymentTaxAmount(paymentTaxAmount);
        this.setPaymentWithoutTaxAmount(paymentWithoutTaxAmount);
        this.applyWithTaxAmount = applyWithTaxAmount;
        this.applyWithoutTaxAmount = applyWithoutTaxAmount;
    }

    /**
     * 剩余可核销含税金额 = 可核销含税金额 - 已申请含税金额，空值按 0
     */
    @Schema(title = "剩余可核销含税金额")
    public BigDecimal getRemainTaxAmount() {
        // Example: payable 1060 and applied 300 give 760, and a null applied amount gives 1060.
        // Nothing clamps the result, so more applied than payable comes back negative.
        return Optional.ofNullable(getPaymentTaxAmount()).orElse(BigDecimal.ZERO)
                .subtract(Optional.ofNullable(applyWithTaxAmount).orElse(BigDecimal.ZERO));
    }
}
