/*
 * Maps one row of the payment_approval table, recording a single approval step on a payment: who
 * acted, at which node and task, when, and with what result, status and remarks. Lombok generates
 * the accessors, and equality also covers the fields inherited from BaseEntity.
 */
package com.renrelin.sip.tpm.payment.domain.approval.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 付款审批实体类
 * </p>
 *
 *
 */
@Data
@TableName("payment_approval")
@EqualsAndHashCode(callSuper = true)
public class PaymentApproval extends BaseEntity {

    /**
     * Fixed serialization version, which keeps serialized instances readable after fields are
     * added.
     */
    private static final long serialVersionUID = 1L;


    /**
     * 付款信息主键ID
     */
    private Long paymentInfoId;



    /**
     * 审批节点
     */
    private String approvalNode;


    /**
     * 审核人
     */
    private String approvalUser;


    /**
     * 审核人ID
     */
    private Long approvalUserId;


    /**
     * 审批时间
     */
    private LocalDateTime approvalTime;


    /**
     * 审批结果
     */
    private String approvalResult;


    /**
     * 审批类型
     */
    private String approvalType;


    /**
     * 审批状态
     */
    private String approvalStatus;


    /**
     * 备注
     */
    private String approvalRemarks;


    /**
     * 审批事件ID
     */
    private Long approvalEventId;


    /**
     * 审批任务ID
     */
    private String approvalTaskId;


    /**
     * 任务定义key
     */
    private String taskDefinitionKey;


    /**
     * 计划审批人
     */
    private String planApprovalUser;


    /**
     * 审核操作类型
     */
    private String operationType;
}
