/*
 * Holds one row of a list that links a clearing item to the prepayment item it offsets, with the
 * prepaid amount, the amount cleared so far, this request's amounts with and without tax, the
 * applicant and the status.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class PaymentClearPrepaymentListVO {

    @Schema(description = "核销单号")
    private String paymentCode;


    @Schema(description = "冲销单明细行号")
    private String paymentClearItemCode;



    @Schema(description = "预付明细行号")
    private String originalPaymentItemCode;

    /**
     * Amounts are BigDecimal to stay exact, and nothing here defaults them, so any may be null
     * until set.
     */
    @Schema(description = "预付金额")
    private BigDecimal prepayWithTaxAmount;
    @Schema(description = "已冲销金额")
    private BigDecimal clearedWithTaxAmount;
    @Schema(description = "本次申请金额（含税）")
    private BigDecimal applyWithTaxAmount;
    @Schema(description = "本次申请金额（未税）")
    private BigDecimal applyWithoutTaxAmount;

    @Schema(description = "申请人id")
    private Long applyUserId;
    @Schema(description = "申请人姓名")
    private String applyUserName;
    @Schema(description = "申请时间")
    private LocalDateTime applyTime;
    /**
     * status holds the stored value and statusName its display text; this class does not keep the
     * two in step.
     */
    @Schema(description = "状态")
    private String status;
    @Schema(description = "状态名称")
    private String statusName;

    /**
     * paymentId is the numeric key of the write-off whose code sits in paymentCode.
     */
    @Schema(description = "核销单id")
    private Long paymentId;

}
