/*
 * Maps one row of the invoice_payment_data table, linking a payment order code to an invoice
 * number with the tax-inclusive and tax-exclusive amounts, date, method and status.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 发票付款数据表
 *
 */
@Data
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
@TableName("invoice_payment_data")
@Schema(title = "发票付款数据")
public class InvoicePaymentData extends BaseEntity {
    /**
     * The join to the other invoice tables is this plain string, not a database id.
     */
    @Schema(title="发票号码")
    private String invoiceNum;
    @Schema(title="付款单号")
    private String paymentCode;
    /**
     * BigDecimal keeps the amounts exact, but equals also compares scale, so 100.0 and 100.00
     * differ unless compareTo is used.
     */
    @Schema(title="支付金额（含税）")
    private BigDecimal paymentAmountWithTax;
    @Schema(title="支付金额（未税）")
    private BigDecimal paymentAmountWithoutTax;
    @Schema(title="付款日期")
    private LocalDate paymentDate;
    @Schema(title="支付方式")
    private String paymentMethod;
    @Schema(title="状态")
    private String status;
}
