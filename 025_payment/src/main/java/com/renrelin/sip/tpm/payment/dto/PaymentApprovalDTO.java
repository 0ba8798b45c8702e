/*
 * Single-document counterpart of the batch approval request: one write-off id plus its result and
 * remarks, with no validation annotations.
 */
package com.renrelin.sip.tpm.payment.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 核销审批入参
 */
@Data
@Schema(title = "核销审批入参")
public class PaymentApprovalDTO {

    @Schema(title = "核销单id")
    private Long paymentInfoId;

    @Schema(title = "审批结果")
    private String approvalResult;

    @Schema(title = "审批意见")
    private String approvalRemarks;
}
