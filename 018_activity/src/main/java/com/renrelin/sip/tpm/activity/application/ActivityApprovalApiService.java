/*
 * Approval contract where passing and rejecting both take the same operate DTO.
 */
package com.renrelin.sip.tpm.activity.application;

import com.renrelin.sip.tpm.activity.dto.ActivityApprovalOperateDTO;

/**
 * 活动审批应用服务：审批通过、拒绝。
 */
public interface ActivityApprovalApiService {

    Boolean pass(ActivityApprovalOperateDTO dto);

    Boolean reject(ActivityApprovalOperateDTO dto);

}
