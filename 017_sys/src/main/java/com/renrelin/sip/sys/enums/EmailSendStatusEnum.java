/*
 * Email send states, each pairing a lowercase code used as the stored value with a Chinese display
 * name.
 */
package com.renrelin.sip.sys.enums;

/**
 * 邮件发送状态
 */
public enum EmailSendStatusEnum {

    SUCCESS("success", "成功"),
    FAIL("fail", "失败"),
    TODO("todo", "待发送"),
    EXCEPTION_EMAIL("exception_email", "出现异常");

    /**
     * Codes are plain lowercase words or snake_case, and no lookup by code is provided here.
     */
    private final String code;
    private final String name;

    EmailSendStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }


}
