/*
 * Dictionary type codes for closure lookups. The payment_method dictionary supplies the map that
 * PaymentMethodDTO.toDTO takes.
 */
package com.renrelin.sip.closure.enums;

/**
 * 结案使用的字典编码
 */
public enum ClosureDictCodeEnum {
    /** 支付方式 */
    PAYMENT_METHOD("payment_method"),
    /** 支付数据 */
    PAYMENT_DATA("payment_data"),
    /** 税率 */
    TAX_RATE("tax_rate");

    private final String code;

    ClosureDictCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
