/*
 * Modes that limit a closure's with-tax amount, each with a code equal to its name and a Chinese
 * description. getByCode maps a parameter value back to a mode.
 */
package com.renrelin.sip.closure.enums;

import java.util.Arrays;

/**
 * 结案含税金额限制方式，取系统参数 closureWithTaxAmountlimitation
 */
public enum ClosureWithTaxAmountlimitationEnum {
    NOT_REBATE_CYCLE("NOT_REBATE_CYCLE", "不能超过返利周期计提金额"),
    NOT_EXCEED_AMOUNT("NOT_EXCEED_AMOUNT", "不能超过YTD金额计提金额"),
    UNCONTROLLED("UNCONTROLLED", "不受控制");

    private final String code;
    private final String message;

    ClosureWithTaxAmountlimitationEnum(String code, String message) {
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
     * Returns null for an unknown or null code.
     */
    public static ClosureWithTaxAmountlimitationEnum getByCode(String code) {
        // Scans the constants comparing each code to the argument with equals, so matching is
        // case-sensitive. NOT_REBATE_CYCLE matches, while not_rebate_cycle gives null.
        return Arrays.stream(ClosureWithTaxAmountlimitationEnum.values())
            .filter(item -> item.getCode().equals(code))
            .findFirst()
            .orElse(null);
    }
}
