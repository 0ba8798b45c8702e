/*
 * Maps expense pool kinds to a stored code and a display label, with linear lookups that return
 * null when nothing matches.
 */
package com.renrelin.sip.tpm.payment.enums;

import java.util.Arrays;

import lombok.Getter;

/**
 * 费用池类型枚举
 */
@Getter
public enum ExpensePoolTypeEnum {

    /**
     * 票扣池
     */
    AR_DEDUCTION_POOL("AR_DEDUCTION_ON_INVOICE", "票扣池"),

    /**
     * 免费货(不指定SKU)
     */
    FREE_GOODS_NON_SKU("FREE_GOODS_NON_SKU", "免费货(不指定SKU)");

    private final String code;
    private final String message;

    ExpensePoolTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }


    /**
     * Calls equals on each constant's code, so a null argument matches nothing and gives null; the
     * code of AR_DEDUCTION_POOL is "AR_DEDUCTION_ON_INVOICE", so passing the constant name
     * "AR_DEDUCTION_POOL" returns null.
     */
    public static ExpensePoolTypeEnum getByCode(String code) {
        return Arrays.stream(values()).filter(x -> x.getCode().equals(code)).findFirst().orElse(null);
    }

    public static ExpensePoolTypeEnum getByMessage(String msg) {
        return Arrays.stream(values()).filter(x -> x.getMessage().equals(msg)).findFirst().orElse(null);
    }

    public static String getMessageByCode(String code) {
        ExpensePoolTypeEnum temp = getByCode(code);
        return temp != null ? temp.getMessage() : null;
    }

}
