/*
 * MyBatis-Plus entity mapped to the table payment_budget_occupy_detail. Each row records an amount
 * that a payment document occupies against one budget, identified by activity, owner, channel,
 * subject, brand and period codes.
 */
package com.renrelin.sip.tpm.payment.domain.budget.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 核销预算占用明细
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("payment_budget_occupy_detail")
@Schema(title="核销预算占用明细")
public class PaymentBudgetOccupyDetail extends BaseEntity {

    @Schema(title="核销单号")
    private String  paymentCode;

    @Schema(title="活动编码")
    private String  activityCode;

    @Schema(title="预算归属编码")
    private String  budgetOwnerCode;

    @Schema(title="渠道编码")
    private String  channelCode;

    @Schema(title="预算科目编码")
    private String  budgetTypeCode;

    @Schema(title="费用科目编码")
    private String  expenseTypeCode;

    @Schema(title="品牌编码")
    private String  materialSeriesCode;

    /**
     * Year-month values are held as integers, not dates.
     */
    @Schema(title="费用年月")
    private Integer expenseYearMonth;

    @Schema(title="入账年月")
    private Integer financeYearMonth;

    /**
     * The tax-inclusive amount, the tax rate and the tax-exclusive amount are stored as separate
     * columns; nothing here derives one from the others.
     */
    @Schema(title="占用含税金额")
    private BigDecimal amountWithTax;

    @Schema(title="税率")
    private BigDecimal taxRate;

    @Schema(title="占用未税金额")
    private BigDecimal amountWithoutTax;

    @Schema(title="虚拟部门编码")
    private String  budgetOwnerVirtualCode;

    @Schema(title="是否启用")
    private Boolean enabled;
}
