/*
 * Holds one approval-log record for a budget business document, tying the document's type, key and
 * code to a workflow instance, node and task, and to the approver, result and times. The
 * two-argument constructor builds a starting record from a business key, code and
 * BusinessTypeEnum, and leaves the approver and workflow fields null for the caller to fill.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.tpm.budget.enums.BusinessTypeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * @Description: 审批日志DTO
 */
@Data
@Schema(title = "审批日志DTO")
public class BudgetApprovalLogDTO {

    @Schema(title = "ID")
    private Long id;

    @Schema(title = "业务单类型: 分配BUDGET_IMPORT, 增补BUDGET_APPEND, 调整BUDGET_MODIFIED")
    private String businessType;

    @Schema(title = "业务单主键")
    private Long businessKey;

    @Schema(title = "业务单号")
    private String businessCode;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "审批流instance_id")
    private Long instanceId;

    @Schema(title = "审批流node_key")
    private String nodeKey;

    @Schema(title = "任务id")
    private Long taskId;

    @Schema(title = "任务节点定义key")
    private String taskDefinitionKey;

    @Schema(title = "审批节点名称")
    private String approvalNode;

    /**
     * The approver list is kept as a raw JSON string, while approvalUserId and approvalUserName
     * hold the single approver who acted.
     */
    @Schema(title = "审批人列表(JSON)")
    private String approvalUser;

    @Schema(title = "审批人")
    private Long approvalUserId;

    @Schema(title = "审批人姓名")
    private String approvalUserName;

    @Schema(title = "审批时间")
    private LocalDateTime approvalTime;

    @Schema(title = "审批类型")
    private String operationType;

    @Schema(title = "审批结果")
    private String approvalResult;

    @Schema(title = "事件时间")
    private LocalDateTime eventTime;

    @Schema(title = "创建ip地址")
    private String createIp;

    @Schema(title = "更新ip地址")
    private String updateIp;

    @Schema(title = "业务空间ID")
    private Long businessZoneId;

    /**
     * Declared explicitly because writing the other constructor stops Lombok from generating a
     * no-argument one.
     */
    public BudgetApprovalLogDTO() {}

    /**
     * businessTypeEnum must be non-null, since its getters are called on it directly.
     */
    public BudgetApprovalLogDTO(Long businessKey, String businessCode, BusinessTypeEnum businessTypeEnum) {
        this.businessKey = businessKey;
        this.businessCode = businessCode;
        this.approvalNode = businessTypeEnum.getCode();
        this.remark = businessTypeEnum.getName();
        this.businessType = "BUDGET_MODIFIED";
        this.approvalTime = LocalDateTime.now();
    }
}
