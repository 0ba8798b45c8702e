/*
 * Send states for manual accruals, not sent or sent successfully, with a lookup from code to
 * display text.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 手工预提发送状态
 */
@Getter
public enum ManualAccrualStatusEnum {
    NOT_SENT("NOT_SENT", "未发送"),
    SENT_SUCCESS("SENT_SUCCESS", "发送成功");

    private final String code;
    private final String message;

    ManualAccrualStatusEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 未匹配返回空字符串
     */
    public static String getMessageByCode(String code) {
        // The comparison runs on the constant's code, so a null argument returns the empty string.
        for (ManualAccrualStatusEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value.getMessage();
            }
        }
        return "";
    }
}
