/*
 * Holds one monthly sales-target amount for a contract, tax included and in yuan, keyed by an
 * integer year-month.
 */
package com.renrelin.sip.contract.vo.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 合同销售目标年月金额VO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class YearMonthAmountVO {

    @Schema(title = "合同销额目标id  新增时不传,修改时必传")
    private Long id;

    /**
     * Packs the year and a two-digit month into six digits, so numeric order matches calendar
     * order.
     */
    @Schema(title="年月 格式 yyyyMM")
    private Integer yearMonth;

    @Schema(title="金额（含税）单位：元")
    private BigDecimal amount;

}
