/*
 * Distinguishes two contract kinds, annual key-account contracts and distributor rebates, by code.
 */
package com.renrelin.sip.contract.enums;

public enum KacTypeEnum {

    KA_CONTRACT("ka_contract", "年度合同"),

    DT_REBATE("dt_rebate","经销商返利"),

    /**
     * The lone semicolon closes the constant list, so new constants can be added above it after a
     * trailing comma.
     */
    ;

    private String code;
    private String message;

    KacTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static KacTypeEnum getByCode(String code) {
        for (KacTypeEnum kacTypeEnum : KacTypeEnum.values()) {
            if (kacTypeEnum.getCode().equals(code)) {
                return kacTypeEnum;
            }
        }
        return null;
    }
}
