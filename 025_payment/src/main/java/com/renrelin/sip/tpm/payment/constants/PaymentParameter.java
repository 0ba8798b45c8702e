/*
 * Holds string keys as public static constants: payment, deduction, the lump-sum pay rule, payment
 * data and payment method.
 */
package com.renrelin.sip.tpm.payment.constants;

@SuppressWarnings("PMD.LongVariable")
public class PaymentParameter {
    public static final String PAYMENT = "payment";
    public static final String DEDUCT = "deduct";
    public static final String LUMP_SUM_PAY_RULE = "LumpsumPayRule";
    /**
     * 核销单数据
     */
    public static final String PAYMENT_DATA = "payment_data";
    /**
     * 付款方式
     */
    public static final String PAYMENT_METHOD = "payment_method";
}
