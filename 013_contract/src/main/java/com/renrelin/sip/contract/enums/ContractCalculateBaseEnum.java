/*
 * Lists the bases a contract calculation can use, each as a lowercase code with a display label;
 * there is no lookup by code.
 */
package com.renrelin.sip.contract.enums;

/**
 * 计算基础 枚举
 *
 */
public enum ContractCalculateBaseEnum {
    OTHERS("others","Others"),
    POS("pos","POS"),
    /**
     * The two sell-in bases differ in whether the trade discount is restored.
     */
    SELLIN("sellin","Sellin-还原 Trade discount"),
    SELLIN_TRADE_DISCOUNT("sellin_trade_discount","Sellin-不还原 Trade discount"),
    SELLOUT("sellout","Sellout"),
    ;
    private final String code;
    private final String message;
    ContractCalculateBaseEnum(String code, String message){
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
