/*
 * Carries a transfer request identified by business number, employee number and node key. Bean
 * Validation rejects those three when null, empty or whitespace-only, but only where validation is
 * invoked.
 */
package com.renrelin.sip.tpm.payment.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 核销审批流转办请求 DTO
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Schema(title = "核销审批流转办请求")
public class PaymentWorkflowTransferDTO implements Serializable {

    @NotBlank(message = "核销单号不能为空")
    @Schema(title = "核销单号")
    private String businessNo;

    @NotBlank(message = "员工号不能为空")
    @Schema(title = "员工号，对应sys_user.user_number")
    private String employeeNo;

    @NotBlank(message = "当前审批节点不能为空")
    @Schema(title = "当前审批节点")
    private String nodeKey;

    /**
     * Unconstrained, so null or blank passes.
     */
    @Schema(title = "转办意见")
    private String opinion;
}
