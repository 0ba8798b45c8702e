/*
 * Single activity type constant with its code and display text; Lombok generates the getters.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 活动类型
 */
@Getter
public enum ActivityTypeEnum {
    ACTIVITY("ACTIVITY", "活动");

    private final String code;
    private final String message;

    ActivityTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
