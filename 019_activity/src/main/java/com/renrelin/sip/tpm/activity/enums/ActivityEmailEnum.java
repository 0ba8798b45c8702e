/*
 * Holds the single email template code for closure reminders together with its display text;
 * Lombok supplies the getters.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 活动邮件模板编码
 */
@Getter
public enum ActivityEmailEnum {
    REMIND_CLOSURE_EMAILS("REMIND_CLOSURE_EMAILS", "活动结案提醒邮件");

    private final String code;
    private final String message;

    ActivityEmailEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
