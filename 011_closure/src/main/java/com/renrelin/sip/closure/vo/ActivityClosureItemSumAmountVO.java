/*
 * Holds the with-tax and without-tax closure amount totals for one execution year-month, with
 * Swagger titles for the API schema.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ActivityClosureItemSumAmountVO {
    @Schema(title = "执行年月")
    private String expenseYearMonth;
    @Schema(title = "结案金额含税")
    private BigDecimal closureWithTaxAmount;
    @Schema(title = "结案金额未税")
    private BigDecimal closureWithoutTaxAmount;
}
