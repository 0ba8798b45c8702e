/*
 * Lists the ceiling options for a closure amount, from the requested amount to no check at all,
 * each with a code and display texts. getNameByCode maps a stored code to its display name.
 */
package com.renrelin.sip.closure.enums;

import java.util.Arrays;

public enum ClosureCeilEnum {
    APPLICATIONS_AMOUNT("APPLICATIONS_AMOUNT", "申请金额", "申请金额"),
    SYS_CAL_AMOUNT("SYS_CAL_AMOUNT", "系统计算金额", "系统计算金额"),
    /**
     * Takes the smaller of the requested amount and the system-calculated amount.
     */
    MIN("MIN", "Min(申请金额,系统计算金额)", "Min(申请金额,系统计算金额)"),

    NONE("NONE", "不校验", "不校验");

    private String code;
    private String message;
    private String name;

    ClosureCeilEnum(String code, String message, String name) {
        this.code = code;
        this.message = message;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns an empty string, not null, for an unknown or null code, so callers can display the
     * result directly.
     */
    public static String getNameByCode(String code) {
        return Arrays.stream(ClosureCeilEnum.values())
                .filter(item -> item.getCode().equals(code))
                .map(ClosureCeilEnum::getName)
                .findFirst().orElse("");
    }
}
