/*
 * Accrual operation types, each a lowercase code with a display message.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 预提操作类型
 */
@Getter
public enum AccrualOperationTypeEnum {
    ACCRUAL("accrual", "计提"),
    ADD("add", "新增"),
    UPDATE("update", "修改"),
    /**
     * close and closure are separate codes.
     */
    CLOSE("close", "关闭"),
    CLOSURE("closure", "结案");

    private final String code;
    private final String message;

    AccrualOperationTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
