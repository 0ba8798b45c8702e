/*
 * Form control types, each with a lookup code, a display message and a field type grouping it as
 * either FORM or LIST.
 */
package com.renrelin.sip.onlinecontract.enums;

import java.util.Arrays;

public enum ControlTypeEnum {
    LABEL("label", "label标签", "FORM"),
    INPUT("input", "文本框", "FORM"),
    TEXTAREA("textarea", "多行文本", "FORM"),
    RADIO("radio", "单选框", "FORM"),
    CHECKBOX("checkbox", "复选框", "FORM"),
    /**
     * The only constant whose field type is LIST rather than FORM.
     */
    TABLE("table","表格", "LIST"),
    ;

    public String getCode() {
        return code;
    }

    private String code;
    private String message;
    private String fieldType;

    ControlTypeEnum(String code, String message, String fieldType) {
        this.code = code;
        this.message = message;
        this.fieldType = fieldType;
    }

    public String getMessage() {
        return message;
    }

    public String getFieldType() {
        return fieldType;
    }

    /**
     * Linear scan with case-sensitive equals; returns null when nothing matches, including for a
     * null code, so callers must check.
     */
    public static ControlTypeEnum queryByCode(String code) {
        return Arrays.stream(ControlTypeEnum.values())
            .filter(item -> item.getCode().equals(code))
            .findFirst()
            .orElse(null);
    }
}
