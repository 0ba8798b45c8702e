/*
 * Lists the accrual calculation methods, automatic or manual confirmation, each with a code and a
 * display name, and finds a name from its code.
 */
package com.renrelin.sip.contract.enums;

import java.util.Arrays;

import lombok.Getter;

/**
 * 计提计算方式
 */
@Getter
public enum CalculationTypeEnum {
    AUTOMATIC_SYSTEM("automatic_system", "系统自动"),
    REBATE_MANUAL_CONFIRM("rebate_manual_confirm", "人工确认"),
    ;
    private final String code;
    private final String name;

    CalculationTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Scans the constants in declaration order and returns the first name whose code equals the
     * argument. An unknown code returns null, and so does a null code, because equals(null) is
     * false.
     */
    public static String getMessageByCode(String code) {
        return Arrays.stream(CalculationTypeEnum.values()).filter(item -> item.getCode().equals(code))
                .map(CalculationTypeEnum::getName).findFirst().orElse(null);
    }
}
