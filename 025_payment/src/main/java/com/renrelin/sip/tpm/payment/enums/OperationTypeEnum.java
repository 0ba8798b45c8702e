/*
 * Maps invoice operation codes, each identical to its constant name, to display messages.
 */
package com.renrelin.sip.tpm.payment.enums;

import java.util.Arrays;

/**
 * 发票操作标识(状态标识)
 */
public enum OperationTypeEnum {
    MANUAL_ENTRY("MANUAL_ENTRY", "人工录入"),
    UPLOAD_RECOGNIZE("UPLOAD_RECOGNIZE", "上传识别"),
    UPLOAD_RECOGNIZE_VERIFY("UPLOAD_RECOGNIZE_VERIFY", "验真数据");

    private final String code;
    private final String message;

    OperationTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 未匹配返回 null
     */
    public static String getMessageByCode(String code) {
        // Compares exactly and case-sensitively, so "manual_entry" returns null. A null code also
        // returns null, because the constant's code is the receiver of equals.
        return Arrays.stream(values()).filter(item -> item.getCode().equals(code)).map(OperationTypeEnum::getMessage).findFirst().orElse(null);
    }
}
