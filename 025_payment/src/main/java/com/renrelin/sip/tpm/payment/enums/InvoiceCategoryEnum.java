/*
 * Maps invoice category codes to display names.
 */
package com.renrelin.sip.tpm.payment.enums;

import java.util.Arrays;

/**
 * 发票类别：我方为购方(OWNER)、我方为销方(customer)、第三方(THIRD)
 */
public enum InvoiceCategoryEnum {
    OWNER("OWNER", "我方购入"),
    /**
     * The constant is lower-case customer but its code is upper-case CUSTOMER, so a code lookup
     * needs "CUSTOMER" while valueOf needs "customer".
     */
    customer("CUSTOMER", "我方开出"),
    THIRD("THIRD", "第三方");

    private final String code;
    private final String name;

    InvoiceCategoryEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * 按编码取名称，未匹配返回 null
     */
    public static String getMessageByCode(String code) {
        // Matching is exact and case-sensitive, and the constant's code is the receiver of equals,
        // so a null code returns null instead of throwing.
        return Arrays.stream(values()).filter(item -> item.getCode().equals(code)).map(InvoiceCategoryEnum::getName).findFirst().orElse(null);
    }
}
