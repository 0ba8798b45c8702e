/*
 * Fixed set of budget-occupation states, each pairing a stored code with its display text; Lombok
 * generates getCode and getMessage.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

/**
 * 活动预算占用状态
 */
@Getter
public enum ActivityBudgetOccupyTsEnum {
    PENDING("Pending", "审批中"),
    APPROVED("Approved", "已审批"),
    CLOSURE("Closure", "已结案");

    private final String code;
    private final String message;

    ActivityBudgetOccupyTsEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
