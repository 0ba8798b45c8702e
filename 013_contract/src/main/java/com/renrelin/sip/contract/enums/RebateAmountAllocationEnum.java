/*
 * Tells whether a rebate amount is shared or held exclusively. Lombok generates the getters that
 * the lookups use.
 */
package com.renrelin.sip.contract.enums;

import java.util.Arrays;

import lombok.Getter;

/**
 * @Description 返利金额分配 枚举类
 */
@Getter
public enum RebateAmountAllocationEnum {

    /**
     * 共享
     */
    SHARE("share", "共享"),

    /**
     * 独享
     */
    EXCLUSIVE("exclusive", "独享");

    private final String code;
    private final String message;

    RebateAmountAllocationEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Matches the code exactly and case-sensitively. A null or unknown code yields null, and
     * getMessageByCode then also returns null.
     */
    public static RebateAmountAllocationEnum getByCode(String code) {
        return Arrays.stream(RebateAmountAllocationEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    public static String getMessageByCode(String code) {
        RebateAmountAllocationEnum temp = getByCode(code);
        return temp != null ? temp.getMessage() : null;
    }
}
