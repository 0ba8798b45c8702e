/*
 * Marks whether a plan change needs approval, as a code plus display text, with Lombok getters.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 方案变更类型
 */
@Getter
public enum ChangeTypeEnum {
    NEED_APPROVE("NEED_APPROVE", "需要审批"),
    NO_NEED_APPROVE("NO_NEED_APPROVE", "无需审批");

    private final String code;
    private final String message;

    ChangeTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
