/*
 * Yes/no flags stored as the single letters Y and N.
 */
package com.renrelin.sip.closure.enums;

/**
 * 是否
 */
public enum YesOrNoEnum {
    YES("Y"),
    NO("N");

    private final String code;

    YesOrNoEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
