/*
 * Sample delivery methods, with one entry for delivery together with the order, and a lookup from
 * code to display name.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 样品配送方式
 */
@Getter
public enum SamplingDeliveryMethodEnum {
    WITH_ORDER("WITH_ORDER", "随单配送");

    private final String code;
    private final String name;

    SamplingDeliveryMethodEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 未匹配返回 null
     */
    public static String getNameByCode(String code) {
        // Unlike the message lookups elsewhere in this package, a null or unknown code yields null
        // here, not an empty string.
        for (SamplingDeliveryMethodEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value.getName();
            }
        }
        return null;
    }
}
