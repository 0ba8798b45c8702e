/*
 * Maps contract tier codes to display labels and back. Both lookups scan the three constants and
 * ignore case, so getByCode("DIAMOND") and getByCode("diamond") both yield DIAMOND.
 */
package com.renrelin.sip.contract.enums;

import java.util.Arrays;

public enum  ContractLayeTypeEnum {

    STRATEGY("strategy", "战略组"),
    DIAMOND("diamond", "钻石"),
    GOLD_MEDAL("gold_medal", "金牌");

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    ContractLayeTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * A null or unknown code matches nothing and yields null, because equalsIgnoreCase returns
     * false for a null argument.
     */
    public static ContractLayeTypeEnum getByCode(String code) {
        return Arrays.stream(ContractLayeTypeEnum.values()).filter(x -> x.getCode().equalsIgnoreCase(code))
                .findFirst().orElse(null);
    }
    public static ContractLayeTypeEnum getByMessage(String msg) {
        return Arrays.stream(ContractLayeTypeEnum.values()).filter(x -> x.getMessage().equalsIgnoreCase(msg))
                .findFirst().orElse(null);
    }
}
