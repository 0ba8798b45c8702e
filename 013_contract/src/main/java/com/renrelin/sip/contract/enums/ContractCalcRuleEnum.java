/*
 * Lists the four calculation bases for indirect supply, coded "1" to "4": direct sales amount
 * without tax, with tax, then gsv without tax, with tax.
 */
package com.renrelin.sip.contract.enums;

import lombok.Getter;

/**
 * 间供计算基础 字典值：contract_calc_rule
 */
@Getter
public enum ContractCalcRuleEnum {
    /** 不含税直销金额 */
    ONE("1"),
    /** 含税直销金额 */
    TWO("2"),
    /** 不含税gsv */
    THREE("3"),
    /** 含税gsv */
    FOUR("4"),
    ;
    private final String code;

    ContractCalcRuleEnum(String code) {
        this.code = code;
    }
}
