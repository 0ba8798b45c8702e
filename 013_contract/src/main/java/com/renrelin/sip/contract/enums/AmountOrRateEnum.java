/*
 * Lists the two threshold modes, by amount or by rate, each with a dictionary code and the unit
 * shown next to threshold bounds.
 */
package com.renrelin.sip.contract.enums;

import lombok.Getter;

/**
 * 坎级 [按额/按率] 字典值：amount_or_rate；name 为坎级上下限的单位
 */
@Getter
public enum AmountOrRateEnum {
    FIXED("amount", "元"),
    PERCENTAGE("rate", "%"),
    ;
    private final String code;
    private final String name;

    AmountOrRateEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
