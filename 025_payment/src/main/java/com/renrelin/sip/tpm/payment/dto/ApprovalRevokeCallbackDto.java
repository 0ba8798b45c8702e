package com.renrelin.sip.tpm.payment.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.Data;

/**
 * 核销审批撤回回调参数
 *
 */
@Data
@Schema(title = "核销审批撤回回调参数")
public class ApprovalRevokeCallbackDto implements Serializable {

    /**
     * 业务单号
     */
    @NotBlank(message = "业务单号不能为空")
    @Schema(title = "业务单号，对应核销单号payment_code")
    private String businessNo;

}
