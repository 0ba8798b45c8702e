package com.renrelin.sip.tpm.budget.domain.approvalLog.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 费用预算审批流程记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "budget_approval_log")
public class BudgetApprovalLog extends BaseEntity {
    /**
     * 业务单类型: 分配BUDGET_IMPORT, 增补BUDGET_APPEND, 调整BUDGET_MODIFIED
     */
    private String businessType;
    /**
     * 业务单主键
     */
    private Long businessKey;
    /**
     * 业务单号
     */
    private String businessCode;
    /**
     * 备注
     */
    private String remark;
    /**
     * 审批流instance_id
     */
    private Long instanceId;
    /**
     * 审批流node_key
     */
    private String nodeKey;
    /**
     * 任务id
     */
    private Long taskId;
    /**
     * 任务节点定义key
     */
    private String taskDefinitionKey;
    /**
     * 审批节点名称
     */
    private String approvalNode;
    /**
     * 审批人列表(JSON)
     */
    private String approvalUser;
    /**
     * 审批人
     */
    private Long approvalUserId;
    /**
     * 审批人姓名
     */
    private String approvalUserName;
    /**
     * 审批时间
     */
    private LocalDateTime approvalTime;
    /**
     * 审批类型
     */
    private String operationType;
    /**
     * 审批结果
     */
    private String approvalResult;
    /**
     * 事件时间
     */
    private LocalDateTime eventTime;
    /**
     * 创建ip地址
     */
    private String createIp;
    /**
     * 更新ip地址
     */
    private String updateIp;
}
