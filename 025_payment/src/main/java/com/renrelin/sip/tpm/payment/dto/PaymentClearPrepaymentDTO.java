/*
 * Carries one prepayment write-off line of a payment: the original prepayment reference, its
 * prepaid, already-cleared and currently-applied amounts (each with and without tax), cost center,
 * row index and extension fields. Two hand-written getters derive the amount still clearable from
 * those stored figures.
 */
package com.renrelin.sip.tpm.payment.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString from the declared fields only, so the
 * two computed getters below are not part of equality or toString.
 */
@Data
public class PaymentClearPrepaymentDTO {

    @Schema(description = "冲销表ID")
    private Long id;

    @Schema(description = "预付冲销code")
    private String paymentClearItemCode;

    @Schema(description = "付款单id")
    private Long paymentInfoId;

    @Schema(description = "财年")
    private String fiscalYear;

    @Schema(description = "原预付单号")
    private String originalPaymentCode;

    @Schema(description = "原预付单条款号")
    private String originalPaymentItemCode;

    @Schema(description = "预付金额(含税)")
    private BigDecimal prepayWithTaxAmount;

    @Schema(description = "预付金额(未税)")
    private BigDecimal prepayWithoutTaxAmount;

    @Schema(description = "已冲销金额(含税)")
    private BigDecimal clearedWithTaxAmount;

    @Schema(description = "已冲销金额(未税)")
    private BigDecimal clearedWithoutTaxAmount;

    @Schema(description = "本次申请金额（含税）")
    private BigDecimal applyWithTaxAmount;

    /**
     * The rate is stored alongside the amounts; nothing in this class derives the untaxed amounts
     * from the taxed ones with it.
     */
    @Schema(description = "税率")
    private BigDecimal taxRate;

    @Schema(description = "本次申请金额（未税）")
    private BigDecimal applyWithoutTaxAmount;

    @Schema(description = "财务年月")
    private Integer financialYearMonth;

    @Schema(description = "成本中心编码")
    private String costCenterCode;

    @Schema(description = "成本中心名称")
    private String costCenterName;

    @Schema(description = "行号")
    private Integer detailIndex;

    @Schema(description = "备注")
    private String remark;

    @Schema(description = "扩展字段1")
    private String otherField1;

    @Schema(description = "扩展字段2")
    private String otherField2;

    @Schema(description = "扩展字段3")
    private String otherField3;

    @Schema(description = "扩展字段4")
    private String otherField4;

    @Schema(description = "扩展字段5")
    private String otherField5;

    @Schema(description = "扩展字段6")
    private String otherField6;

    @Schema(description = "json扩展字段")
    private String extraJson;

    /**
     * Remaining = prepay − (cleared + apply), each null read as zero. For example, 1000 − (300 +
     * 200) = 500. The result is not clamped, so it goes negative when cleared plus applied exceeds
     * the prepayment.
     */
    public BigDecimal getRemainingPaymentWithTaxAmount() {
        return Optional.ofNullable(prepayWithTaxAmount).orElse(BigDecimal.ZERO)
                .subtract(Optional.ofNullable(clearedWithTaxAmount).orElse(BigDecimal.ZERO)
                        .add(Optional.ofNullable(applyWithTaxAmount).orElse(BigDecimal.ZERO)));
    }

    @Schema(description = "剩余可冲销金额(未税)")
    public BigDecimal getRemainingPaymentWithoutTaxAmount() {
        // Same formula on the untaxed figures, e.g. prepay 800, cleared null, apply 100 gives 800
        // − (0 + 100) = 700.
        return Optional.ofNullable(prepayWithoutTaxAmount).orElse(BigDecimal.ZERO)
                .subtract(Optional.ofNullable(clearedWithoutTaxAmount).orElse(BigDecimal.ZERO)
                        .add(Optional.ofNullable(applyWithoutTaxAmount).orElse(BigDecimal.ZERO)));
    }
}
