/*
 * Two control levels, each pairing a stored code with display text. Lookups scan values() in both
 * directions.
 */
package com.renrelin.sip.tpm.guideline.enums;

import lombok.Getter;

/**
 * 管控级别：触发后不可申请 / 仅提示
 */
@Getter
public enum ControlLevelEnum {
    CANNOT_APPLY("CANNOT_APPLY", "不可申请"),
    SHOW_MESSAGE("SHOW_MESSAGE", "仅提示");

    private final String code;
    private final String message;

    ControlLevelEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 未匹配返回 null
     */
    public static String getMessageByCode(String code) {
        // Uses value.getCode().equals(code), so a null or unknown code matches nothing and returns
        // null.
        for (ControlLevelEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value.getMessage();
            }
        }
        return null;
    }

    /**
     * 按名称(导入模板中填写的文字)取编码，未匹配返回 null
     */
    public static String getCodeByMessage(String message) {
        // The text must match exactly, so text with extra spaces or any other wording returns
        // null.
        for (ControlLevelEnum value : values()) {
            if (value.getMessage().equals(message)) {
                return value.getCode();
            }
        }
        return null;
    }
}
