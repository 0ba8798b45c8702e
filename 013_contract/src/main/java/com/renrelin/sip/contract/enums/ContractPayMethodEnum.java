/*
 * Maps payment-method codes to display labels. getMessageByCode builds on getByCode, so both use
 * the same exact, case-sensitive match.
 */
package com.renrelin.sip.contract.enums;

import java.util.Arrays;

/**
 * 支付方式枚举类
 */
public enum ContractPayMethodEnum {
    /**
     * 账扣
     */
    AR_DEDUCTION("AR Deduction", "账扣"),

    /**
     * AR Deduction on Invoice
     */
    AR_DEDUCTION_ON_INVOICE("AR Deduction on Invoice", "票扣"),

    /**
     * Claim
     */
    CLAIM("Claim", "报销"),

    /**
     * Clear Prepayment
     */
    CLEAR_PREPAYMENT("Clear Prepayment", "预付冲销"),

    /**
     * Free Goods Settlement
     */
    FREE_GOODS_SETTLEMENT("Free Goods Settlement", "免费货"),

    /**
     * Prepayment
     */
    PREPAYMENT("Prepayment", "预付"),
    /**
     * 红票
     */
    RED("Red", "红票"),
    /**
     * Telegraphic Transfer
     */
    TELEGRAPHIC_TRANSFER("Telegraphic Transfer", "电汇");


    private final String code;
    private final String message;

    ContractPayMethodEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Matching uses equals, so "Claim" finds CLAIM but "claim" finds nothing, and "AR Deduction"
     * never matches the longer "AR Deduction on Invoice" code. A null code yields null.
     */
    public static ContractPayMethodEnum getByCode(String code) {
        return Arrays.stream(ContractPayMethodEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    /**
     * Returns null, not an empty string, when no constant has the code.
     */
    public static String getMessageByCode(String code) {
        ContractPayMethodEnum temp = getByCode(code);
        return temp != null ? temp.getMessage() : null;
    }

}
