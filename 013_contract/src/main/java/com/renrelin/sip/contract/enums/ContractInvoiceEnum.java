/*
 * Holds the discount categories as two constants whose code and message are the same string, On
 * Invoice or Off Invoice.
 */
package com.renrelin.sip.contract.enums;

import lombok.Getter;

/**
 * 折扣分类
 */
@Getter
public enum ContractInvoiceEnum {
    ON_INVOICE("On Invoice", "On Invoice"),
    OFF_INVOICE("Off Invoice", "Off Invoice"),
    ;
    private final String code;
    private final String message;

    ContractInvoiceEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
