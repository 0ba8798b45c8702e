/*
 * Holds one line of budget that a write-off document occupies from an activity's plan, described
 * by owner, channel, budget and expense subjects, brand, months and amounts. Lombok @Data
 * generates the accessors, equals, hashCode and toString.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
@Schema(title="核销占用方案预算明细")
public class PaymentProjectBudgetOccupyDTO {
    @Schema(title="核销单号")
    private String paymentCode;

    @Schema(title="活动编码")
    private String activityCode;

    @Schema(title="预算归属编码")
    private String budgetOwnerCode;

    @Schema(title="渠道编码")
    private String channelCode;

    @Schema(title="预算科目编码")
    private String budgetTypeCode;

    @Schema(title="费用科目编码")
    private String expenseTypeCode;

    @Schema(title="品牌编码")
    private String materialSeriesCode;

    @Schema(title="费用年月")
    private Integer expenseYearMonth;

    @Schema(title="入账年月")
    private Integer financeYearMonth;

    /**
     * Nothing in this class derives the taxed amount, tax rate or untaxed amount from one another,
     * so whoever fills them must keep them consistent.
     */
    @Schema(title="占用含税金额")
    private BigDecimal amountWithTax;

    @Schema(title="税率")
    private BigDecimal taxRate;

    @Schema(title="占用未税金额")
    private BigDecimal amountWithoutTax;

    @Schema(title="虚拟部门编码")
    private String budgetOwnerVirtualCode;
}
