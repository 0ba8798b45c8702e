/*
 * Holds one approval step of a payment for API responses: node, approver name, time, result and
 * opinion text, plus two operation-type strings.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

@Data
@Schema(title = "付款审批信息VO")
public class PaymentApprovalVO {

    @Schema(title = "审批节点")
    private String approvalNode;

    @Schema(title="审批人")
    private String approvalUserName;

    @Schema(title="审批时间")
    private LocalDateTime approvalTime;

    @Schema(title = "审批结果")
    private String approvalResult;

    @Schema(title="审批意见")
    private String remark;

    @Schema(title = "operationType")
    private String operationType;

    @Schema(title = "操作类型")
    private String operationTypeCode;

}
