package com.renrelin.sip.tpm.payment.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.Data;

/**
 * 核销审批结果回调参数
 *
 */
@Data
@Schema(title = "核销审批结果回调参数")
public class ApprovalResultCallbackDto implements Serializable {

    /**
     * 业务单号
     */
    @NotBlank(message = "业务单号不能为空")
    @Schema(title = "业务单号")
    private String businessNo;

    /**
     * 流程方案类型编码，payment服务当前忽略该参数
     */
    @Schema(title = "流程方案类型编码，payment服务当前忽略该参数")
    private String projectType;

    /**
     * 审批结果
     */
    @NotBlank(message = "审批结果不能为空")
    @Schema(title = "审批结果")
    private String approvalResult;

    /**
     * 审批备注
     */
    @Schema(title = "审批备注")
    private String approvalRemark;

    /**
     * 审批人员工号
     */
    @NotBlank(message = "审批人员工号不能为空")
    @Schema(title = "审批人员工号，对应sys_user.user_number")
    private String employeeNo;

    /**
     * 当前审批节点key
     */
    @NotBlank(message = "当前审批节点key不能为空")
    @Schema(title = "当前审批节点key")
    private String nodeKey;

}
