/*
 * Business types a write-off can come from, with lookup by code either to the constant or to its
 * message.
 */
package com.renrelin.sip.tpm.payment.enums;

import java.util.Arrays;

/**
 * 核销业务类型：Activity，Contract
 */
public enum PaymentBusinessEnum {
    ACTIVITY("Activity", "活动"),
    CONTRACT("Contract", "合同");

    private final String code;
    private final String message;

    PaymentBusinessEnum(String code, String message) {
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
     * 未匹配返回 null
     */
    public static PaymentBusinessEnum getByCode(String code) {
        // Codes are mixed-case ("Activity", "Contract") and compared case-sensitively, so
        // "ACTIVITY", the constant name and null all return null.
        return Arrays.stream(values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    /**
     * 未匹配返回 null
     */
    public static String getMessageByCode(String code) {
        // Delegates to getByCode, so both lookups share one matching rule.
        PaymentBusinessEnum value = getByCode(code);
        return value == null ? null : value.getMessage();
    }
}
