/*
 * Comparison operators used in manual rebate confirmation rules, each keyed by its symbol and
 * carrying a display label.
 */
package com.renrelin.sip.contract.enums;

import java.util.Arrays;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
public enum RebateManualConfirmJudgeEnum {

    NOT_EQUAL("!=", "不等于"),

    LESS_THAN("<", "小于"),

    LESS_THAN_OR_EQUAL("<=", "小于等于"),

    EQUAL("=", "等于"),

    GREATER_THAN(">", "大于"),

    GREATER_THAN_OR_EQUAL(">=", "大于等于"),
    KAN_LEVEL("kanLevel", "有坎级"),;

    private final String code;

    private final String message;

    RebateManualConfirmJudgeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * StringUtils.equals tolerates null, so a null code simply finds nothing and yields null.
     */
    public static RebateManualConfirmJudgeEnum getEnumByCode(String code) {
        return Arrays.stream(RebateManualConfirmJudgeEnum.values()).filter(item -> StringUtils.equals(item.getCode(), code)).findFirst().orElse(null);
    }

    /**
     * Returns an empty string on a miss, so "<>" gives "" while "<=" gives 小于等于.
     */
    public static String getMessageByCode(String code) {
        RebateManualConfirmJudgeEnum enumByCode = getEnumByCode(code);
        return enumByCode != null ? enumByCode.getMessage() : "";
    }
}
