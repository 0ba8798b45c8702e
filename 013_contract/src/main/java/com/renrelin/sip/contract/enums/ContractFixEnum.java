/*
 * Pairs the fixed-amount and percentage dictionary codes with a short label, fixed or %.
 */
package com.renrelin.sip.contract.enums;

import lombok.Getter;

/**
 * 固定金额/点数 字典值：contract_fix_or_percentage
 */
@Getter
public enum ContractFixEnum {
    FIXED("contract_fixed", "fixed"),
    PERCENTAGE("contract_percentage", "%"),
    ;
    private final String code;
    private final String message;

    ContractFixEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
