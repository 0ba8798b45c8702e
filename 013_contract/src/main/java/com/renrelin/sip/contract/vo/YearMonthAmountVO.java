/*
 * One monthly tax-inclusive amount of a contract sales target, keyed by year and month.
 */
package com.renrelin.sip.contract.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description 年月金额vo
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class YearMonthAmountVO {

    @Schema(title = "合同销额目标id  新增时不传,修改时必传")
    private Long id;

    /**
     * Packed as one integer, year times 100 plus month.
     */
    @Schema(title = "年月 格式 yyyyMM")
    private Integer yearMonth;

    @Schema(title = "金额（含税）单位：元")
    private BigDecimal amount;
}
