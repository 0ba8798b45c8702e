/*
 * Lists the periods over which achievement is traced back, coded quarter, first_half_year,
 * second_half_year and year.
 */
package com.renrelin.sip.contract.enums;

import lombok.Getter;

/**
 * 追溯达成条件（返利频率）
 */
@Getter
public enum RebateFrequencyEnum {
    /** 季度 */
    QUARTER("quarter"),
    /** 上半年 */
    FIRST_HALF_YEAR("first_half_year"),
    /** 下半年 */
    SECOND_HALF_YEAR("second_half_year"),
    /** 年度 */
    YEAR("year"),
    ;
    private final String code;

    RebateFrequencyEnum(String code) {
        this.code = code;
    }
}
