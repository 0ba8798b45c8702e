/*
 * Carries, per activity detail row number, the amount already written off, both with tax and
 * without tax, for API responses.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 活动明细已核销金额
 */
@Data
@Schema(title = "活动明细已核销金额")
public class ActivityPaymentListVO {

    @Schema(title = "活动明细行号")
    private String rowNum;

    @Schema(title = "核销含税金额")
    private BigDecimal amount;

    @Schema(title = "核销未税金额")
    private BigDecimal amountWithoutTax;
}
