/*
 * Holds the written-off amounts for one activity and activity detail line, with tax and without
 * tax, against an expense month and a fiscal month. Lombok adds accessors and both a no-argument
 * and an all-argument constructor.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName ActivityClosedVO
 * @Description 活动关闭释放金额对象
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "活动关闭释放金额对象")
public class ActivityClosedVO {
    /**
     * The all-argument constructor takes these six fields in declaration order, so reordering
     * fields changes every positional constructor call.
     */
    @Schema(title = "活动号")
    private String activityCode;
    @Schema(title = "活动明细行号")
    private String activityItemCode;
    /**
     * Both months are plain text in yyyyMM form, and nothing here checks that form.
     */
    @Schema(title = "费用月(yyyyMM)")
    private String expenseYearMonth;
    @Schema(title = "财月(yyyyMM)")
    private String fiscalYearMonth;
    @Schema(title = "已核销金额(含税)")
    private BigDecimal paymentTaxAmount;
    @Schema(title = "已核销金额(未税)")
    private BigDecimal paymentWithoutTaxAmount;

}
