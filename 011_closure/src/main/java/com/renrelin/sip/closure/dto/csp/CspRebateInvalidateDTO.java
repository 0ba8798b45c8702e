/*
 * Serializable notice that a CSP rebate was voided, naming the TPM closure line and order, the
 * rebate number, the balance left, and when and why it was voided.
 */
package com.renrelin.sip.closure.dto.csp;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
@Schema(title = "CSP折扣作废通知DTO")
public class CspRebateInvalidateDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(title = "TPM结案单行ID")
    private String closureItemCode;

    @Schema(title = "TPM结案单号")
    private String closureCode;

    @Schema(title = "折扣单号")
    private String rebateNo;

    @Schema(title = "作废时剩余金额")
    private BigDecimal balance;

    /**
     * Uses the same zone-less yyyy-MM-dd HH:mm:ss JSON pattern as the delay notice.
     */
    @Schema(title = "作废时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime invalidationTime;

    @Schema(title = "作废原因")
    private String invalidationReason;

}
