/*
 * Threshold achievement rules, incremental or total, where the code and the label are the same
 * text.
 */
package com.renrelin.sip.contract.enums;

import java.util.Arrays;

import lombok.Getter;

/**
 * 阈值达成规则枚举
 */
@Getter
public enum ThresholdLevelRulesEnum {
    ADD("增量", "增量"),
    ALL("全量", "全量");

    private final String code;
    private final String message;

    ThresholdLevelRulesEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Matching is exact, so only "增量" or "全量" resolve. Anything else, including null, yields null,
     * and getMessageByCode passes that on as null.
     */
    public static ThresholdLevelRulesEnum getByCode(String code) {
        return Arrays.stream(ThresholdLevelRulesEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }

    public static String getMessageByCode(String code) {
        ThresholdLevelRulesEnum temp = getByCode(code);
        return temp != null ? temp.getMessage() : null;
    }
}
