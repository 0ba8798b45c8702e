/*
 * Lists the calculation condition dictionary codes: compared with the sales target, unconditional,
 * or manual judgment. Each constant holds only its lowercase code.
 */
package com.renrelin.sip.contract.enums;

import lombok.Getter;

/**
 * 计算条件 字典值：calculationCondition
 */
@Getter
public enum CalculationConditionEnum {
    /** 与销售目标比 */
    Target_Proportion("target_proportion"),
    /** 无条件 */
    UNCONDITIONAL("unconditional"),
    /** 人工判断 */
    MANUAL_JUDGMENT("manual_judgment"),
    ;
    private final String code;

    CalculationConditionEnum(String code) {
        this.code = code;
    }
}
