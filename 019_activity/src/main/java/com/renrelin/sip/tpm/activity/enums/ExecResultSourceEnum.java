/*
 * Source codes for execution results: one entry whose code and description are both TPM, plus a
 * reverse lookup from code to description.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 执行结果数据来源
 */
@Getter
public enum ExecResultSourceEnum {
    TPM("TPM", "TPM");

    private final String code;
    private final String desc;

    ExecResultSourceEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * 未匹配返回空字符串
     */
    public static String getDescByCode(String code) {
        // A null or unknown code falls through to the empty string rather than null.
        for (ExecResultSourceEnum value : values()) {
            if (value.getCode().equals(code)) {
                return value.getDesc();
            }
        }
        return "";
    }
}
