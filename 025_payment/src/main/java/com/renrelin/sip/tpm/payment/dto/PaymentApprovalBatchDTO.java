/*
 * Request body for approving many write-off documents at once, where a whole list of ids shares a
 * single result field and a single remarks field.
 */
package com.renrelin.sip.tpm.payment.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 核销批量审批入参
 */
@Data
@Schema(title = "核销批量审批入参")
public class PaymentApprovalBatchDTO {

    @Schema(title = "核销单id")
    private List<Long> ids;

    @Schema(title = "审批结果")
    private String approvalResult;

    @Schema(title = "审批意见")
    private String approvalRemarks;
}
