/*
 * Lists the two calculation methods, following the order or added later, whose codes are the
 * strings On Invoice and Off Invoice, the same codes that ContractInvoiceEnum uses.
 */
package com.renrelin.sip.contract.enums;

import lombok.Getter;

/**
 * 计算方式 字典值：contract_calculation_method（随单/后补）
 */
@Getter
public enum ContractCalculationTypeEnum {
    /** 随单 */
    FOLLOW_THE_ORDER("On Invoice"),
    /** 后补 */
    BE_A_CANDIDATE("Off Invoice"),
    ;
    private final String code;

    ContractCalculationTypeEnum(String code) {
        this.code = code;
    }
}
