/*
 * Holds the yes/no dictionary as Y and N, each with a label, and finds a label from its code.
 */
package com.renrelin.sip.contract.enums;

import java.util.Arrays;

import lombok.Getter;

/**
 * 是否 字典值：is_or_not
 */
@Getter
public enum IsOrNotEnum {
    Y("Y", "是"),
    N("N", "否"),
    ;
    private final String code;
    private final String message;

    IsOrNotEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The match is exact and case-sensitive, so "y" returns null, and so do null and any other
     * unknown code.
     */
    public static String getMessageByCode(String code) {
        return Arrays.stream(IsOrNotEnum.values()).filter(item -> item.getCode().equals(code))
                .map(IsOrNotEnum::getMessage).findFirst().orElse(null);
    }
}
