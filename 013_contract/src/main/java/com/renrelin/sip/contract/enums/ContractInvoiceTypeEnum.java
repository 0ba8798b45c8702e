/*
 * Holds the invoice types, coded "1" for no invoice needed, "2" for a general invoice and "3" for
 * a special invoice, each with a label.
 */
package com.renrelin.sip.contract.enums;

import lombok.Getter;

/**
 * 发票类型: 无需发票 1; 普通发票 2; 专用发票 3
 */
@Getter
public enum ContractInvoiceTypeEnum {
    NO_INVOICE("1", "无需发票"),
    GENERAL("2", "普通发票"),
    SPECIAL("3", "专用发票"),
    ;
    private final String code;
    private final String message;

    ContractInvoiceTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
