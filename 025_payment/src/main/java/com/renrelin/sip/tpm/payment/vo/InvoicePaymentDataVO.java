/*
 * Describes one write-off document that references an invoice: its id and code, the tax-inclusive
 * amount it uses, its status, and who referenced it and when.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * @ClassName InvoicePaymentDataVO
 * @Description 发票付款数据
 */
@Data
@Schema(title = "发票付款数据")
public class InvoicePaymentDataVO {
    @Schema(title = "核销单id")
    private Long paymentId;
    @Schema(title = "核销单号")
    private String paymentCode;
    @Schema(title = "引用金额(含税)")
    private BigDecimal paymentAmountWithTax;
    @Schema(title = "状态")
    private String status;
    /**
     * The status field holds the code and statusName holds its readable label, so both are filled
     * together.
     */
    @Schema(title = "状态名称")
    private String statusName;
    @Schema(title = "引用人")
    private String createdUserName;
    @Schema(title = "引用时间")
    private LocalDateTime applyTime;
}
