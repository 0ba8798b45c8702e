/*
 * Maps five comparison symbols to constants and checks two BigDecimal values with the comparison
 * named by a symbol string. The method looks up the constant by its exact code text, returns early
 * on missing input, and then tests the sign of a single compareTo result.
 */
package com.renrelin.sip.contract.enums;

import java.math.BigDecimal;
import java.util.Arrays;

import lombok.Getter;

/**
 * 追溯条件符号
 */
@Getter
public enum RebateFrequencySymbolEnum {
    GREATER_THAN(">"),
    GREATER_THAN_OR_EQUAL(">="),
    EQUAL("="),
    LESS_THAN("<"),
    LESS_THAN_OR_EQUAL("<="),
    ;
    private final String code;

    RebateFrequencySymbolEnum(String code) {
        this.code = code;
    }

    /**
     * 按条件符号比较 value 与 target，如 value=0.95, target=0.9, symbol=">=" 返回 true；
     * 任一值为空或符号未知时返回 false
     */
    public static boolean compareBigDecimal(BigDecimal value, BigDecimal target, String symbol) {
        // Looks up the symbol by exact string equality, so text with extra spaces, such as " >=",
        // matches no constant.
        RebateFrequencySymbolEnum symbolEnum = Arrays.stream(RebateFrequencySymbolEnum.values())
                .filter(item -> item.getCode().equals(symbol)).findFirst().orElse(null);
        if (symbolEnum == null || value == null || target == null) {
            return false;
        }
        // compareTo ignores scale, so comparing 1.0 with 1.00 gives 0 and EQUAL returns true,
        // where BigDecimal.equals would return false.
        int result = value.compareTo(target);
        switch (symbolEnum) {
            case GREATER_THAN:
                return result > 0;
            case GREATER_THAN_OR_EQUAL:
                return result >= 0;
            case EQUAL:
                return result == 0;
            case LESS_THAN:
                return result < 0;
            // Only LESS_THAN_OR_EQUAL reaches this branch, because a null symbol has already
            // returned false and the other four constants have their own cases.
            default:
                return result <= 0;
        }
    }
}
