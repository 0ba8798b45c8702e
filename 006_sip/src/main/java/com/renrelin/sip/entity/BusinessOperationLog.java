/*
 * Stores one row in business_operation_log for each business operation. Each row links a business
 * record (year, type, id, code) to an operation type and, for workflow steps, to the flow
 * instance, node, task, approver and approval result.
 */
package com.renrelin.sip.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Business-related operation log table
 *
 *
 */
@EqualsAndHashCode(callSuper = true)

@Data
@TableName("business_operation_log")
public class BusinessOperationLog extends BaseEntity {


    /**
     * Lombok generates getters and setters for this field and every field below, and
     * equals/hashCode also compare the BaseEntity fields because callSuper is true.
     */
    private Integer businessYear;
    //业务类型code
    private String businessType;
    //业务ID
    private Long businessId;
    //业务编号
    private String businessCode;
    //操作类型（关联 业务操作码表）
    private String operationType;
    //备注
    private String remark;
    //流程实例ID
    private Long flowInstanceId;
    //流程节点key
    private String nodeKey;
    //审批节点
    private String approvalNode;
    //任务ID
    private Long taskId;
    //审批人
    private String approvalUser;
    //审批人ID
    private Long approvalUserId;
    //审批人名称
    private String approvalUserName;
    //审批时间
    private LocalDateTime approvalTime;
    //审批结果
    private String approvalResult;

}
