/*
 * Lists the accrual calculation states, in progress and completed, with a display message for
 * each, and finds a message from its code.
 */
package com.renrelin.sip.contract.enums;

import java.util.Arrays;

import lombok.Getter;

/**
 * 计提计算状态
 */
@Getter
public enum ContractCalculationStatusEnum {
    IN_PROGRESS("in_progress", "计算中"),
    COMPLETED("completed", "已完成"),
    ;
    private final String code;
    private final String message;

    ContractCalculationStatusEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns the message of the first constant whose code matches. An unknown or null code yields
     * null, so callers have to handle a missing message.
     */
    public static String getMessageByCode(String code) {
        return Arrays.stream(ContractCalculationStatusEnum.values()).filter(item -> item.getCode().equals(code))
                .map(ContractCalculationStatusEnum::getMessage).findFirst().orElse(null);
    }
}
