/*
 * Lists the invoice recognition platforms; each constant's source string equals its own name.
 */
package com.renrelin.sip.tpm.payment.enums;

/**
 * 发票识别/查验接口平台
 */
public enum ApiPlatFromEnum {
    BAIDU("BAIDU");

    private final String source;

    ApiPlatFromEnum(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
