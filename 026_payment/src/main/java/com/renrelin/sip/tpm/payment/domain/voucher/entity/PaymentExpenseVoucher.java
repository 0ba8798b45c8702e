/*
 * Maps one row of payment_expense_voucher, a write-off expense voucher header tied to a payment
 * record. Lombok's equals and hashCode include the superclass fields.
 */
package com.renrelin.sip.tpm.payment.domain.voucher.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 核销费用凭证主表
 * </p>
 *
 **/
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("payment_expense_voucher")
@Schema(title = "核销费用凭证主表")
public class PaymentExpenseVoucher extends OtherFieldBaseEntity {
    /**
     * Holds the payment record's ID, and paymentCode carries its readable code.
     */
    @Schema(title = "核销主表ID")
    private Long paymentInfoId;

    @Schema(title = "核销单号")
    private String paymentCode;

    @Schema(title = "费用凭证单号")
    private String voucherCode;

    @Schema(title = "凭证状态")
    private String voucherStatus;

    @Schema(title = "公司主体编码")
    private String companyCode;

    @Schema(title = "公司主体名称")
    private String companyName;

    @Schema(title = "凭证日期")
    private LocalDate voucherDate;

    @Schema(title = "过账日期")
    private LocalDate postingDate;

    /**
     * Filled from SAP, alongside the syncSapFlag string below.
     */
    @Schema(title = "SAP凭证编码")
    private String sapVoucherCode;

    @Schema(title = "是否同步SAP")
    private String syncSapFlag;

    @Schema(title = "币别")
    private String currency;

    @Schema(title = "本位币别")
    private String localCurrency;

    /**
     * Each amount comes in a pair: one value in currency and its counterpart in localCurrency.
     */
    @Schema(title = "借方金额")
    private BigDecimal debitAmount;

    @Schema(title = "借方本位币金额")
    private BigDecimal debitLocalAmount;

    @Schema(title = "贷方金额")
    private BigDecimal creditAmount;

    @Schema(title = "贷方本位币金额")
    private BigDecimal creditLocalAmount;
}
