/*
 * Lists payment methods, each with a code, a label and an invoice flag of 1 or 0. Lookups by code
 * or label scan the constants and return null when nothing matches, while the flag and tax-rate
 * helpers fall back to 0 and 0.13 instead. Codes match exactly, spaces included, so "AR Deduction"
 * matches but "AR_DEDUCTION" does not.
 */
package com.renrelin.sip.tpm.payment.enums;

import java.math.BigDecimal;
import java.util.Arrays;

public enum PaymentTypeEnum {
    AR_DEDUCTION("AR Deduction", "账扣", 1),
    PREPAYMENT("Prepayment", "预付", 0),
    CLEAR_PREPAYMENT("Clear Prepayment", "预付冲销", 1),
    TELEGRAPHIC_TRANSFER("Telegraphic Transfer", "电汇", 1),
    CASH("Cash", "现金", 1),
    FREE_GOODS_SETTLEMENT("Free Goods Settlement", "免费货", 0),
    AR_DEDUCTION_ON_INVOICE("AR Deduction on Invoice", "票扣", 0),
    ACTIVITY_DISCOUNT("activityDiscount", "折扣", 1),
    ACTIVITY_TRANSFER_PAYMENT("activityTransferPayment", "转货款", 1),
    ACTIVITY_CASH_REMITTANCE("activityCashRemittance", "现金-电汇", 1),
    ACTIVITY_GOODS_SUBSIDY("activityGoodsSubsidy", "货补", 0)

    ;

    /**
     * One shared rate: getTaxRate ignores the constant, so every payment type reports 0.13.
     */
    private static final BigDecimal DEFAULT_TAX_RATE = new BigDecimal("0.13");
    private String code;
    private String message;
    private int invoice;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getInvoice() {
        return invoice;
    }

    public BigDecimal getTaxRate() {
        return DEFAULT_TAX_RATE;
    }

    PaymentTypeEnum(String code, String message, int invoice) {
        this.code = code;
        this.message = message;
        this.invoice = invoice;
    }

    public static PaymentTypeEnum getByCode(String code) {
        return Arrays.stream(PaymentTypeEnum.values()).filter(x -> x.getCode().equals(code)).findFirst().orElse(null);
    }

    public static PaymentTypeEnum getByMessage(String msg) {
        return Arrays.stream(PaymentTypeEnum.values()).filter(x -> x.getMessage().equals(msg)).findFirst().orElse(null);
    }


    public static String getMessageByCode(String code) {
        PaymentTypeEnum temp = getByCode(code);
        return temp != null ? temp.getMessage() : null;
    }

    /**
     * Unknown or null codes give 0, the same value as types flagged 0 such as PREPAYMENT, so 0
     * alone does not show that the code was found.
     */
    public static int getHasInvoice(String code) {
        PaymentTypeEnum temp = getByCode(code);
        return temp != null ? temp.getInvoice() : 0;
    }

    /**
     * Both branches yield the same 0.13 value, so the result never depends on the code; "Cash" and
     * an unknown code both return 0.13.
     */
    public static BigDecimal getTaxRateByCode(String code) {
        PaymentTypeEnum temp = getByCode(code);
        return temp != null ? temp.getTaxRate() : DEFAULT_TAX_RATE;
    }


}
