/*
 * Lists the deduction frequencies, monthly, quarterly, yearly and unfixed, each with a code and a
 * display message, and finds a constant from its code.
 */
package com.renrelin.sip.contract.enums;

import java.util.Arrays;

import lombok.Getter;

/**
 * 扣款频率 字典值：contract_deduction_frequency
 */
@Getter
public enum ContractDeductionFrequencyEnum {
    MONTH("byMonth", "月返"),
    QUARTER("byQuarter", "季返"),
    YEAR("byYear", "年返"),
    UNFIXED("unfixed", "不固定"),
    ;
    private final String code;
    private final String message;

    ContractDeductionFrequencyEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns the matching constant itself, not its message; an unknown or null code gives null,
     * so callers must check the result before they call its getters.
     */
    public static ContractDeductionFrequencyEnum getByCode(String code) {
        return Arrays.stream(ContractDeductionFrequencyEnum.values()).filter(item -> item.getCode().equals(code)).findFirst().orElse(null);
    }
}
