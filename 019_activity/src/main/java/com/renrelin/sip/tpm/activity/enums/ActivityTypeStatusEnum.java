/*
 * Enabled and disabled status codes for activity types, with a lookup from a code to its display
 * text.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 活动类型状态；编码与 BaseStatus 一致
 */
@Getter
public enum ActivityTypeStatusEnum {
    ENABLED("ENABLED", "启用"),
    DISABLED("DISABLED", "禁用");

    private final String code;
    private final String message;

    ActivityTypeStatusEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 未匹配返回空字符串
     */
    public static String getMessageByCode(String code) {
        // A null or unknown code does not throw; the loop ends and the empty string is returned.
        for (ActivityTypeStatusEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value.getMessage();
            }
        }
        return "";
    }
}
