/*
 * Purchase kinds, material or service, with a lookup from a code to its display name.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 采购类型
 */
@Getter
public enum PurchaseEnum {
    MATERIAL("MATERIAL", "物料"),
    SERVICE("SERVICE", "服务");

    private final String code;
    /**
     * Lombok emits getName for this field, which is separate from the enum's built-in final name()
     * method.
     */
    private final String name;

    PurchaseEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 未匹配返回 null
     */
    public static String getNameByCode(String code) {
        for (PurchaseEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value.getName();
            }
        }
        return null;
    }
}
