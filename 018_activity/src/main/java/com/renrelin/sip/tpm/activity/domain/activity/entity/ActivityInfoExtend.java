/*
 * Maps approval bookkeeping for an activity to activity_info_extend. This covers reapply and
 * reapproval counts, first approved amount and time, last approval time, previous highest status
 * and audit remark. A row shares its id with the activity it extends. creatActivity seeds a new
 * row from an activity, and approveActivity stamps the approval time from a task.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.dto.TaskDTO;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 
 Description: 活动扩展信息（与活动共用id）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("activity_info_extend")
public class ActivityInfoExtend extends BaseEntity {
	private String activityCode;//活动编码
	private Integer numberOfReApply;//再次申请次数
	private Integer numberOfReApprovals;//再次审批次数
	private BigDecimal originalApprovedAmount;//首次审批通过金额
	private LocalDateTime originalApprovedTime;//首次审批通过时间
	private LocalDateTime lastApprovalTime;//最后审批时间
	private String previousHighestStatus;//原状态
	private LocalDateTime previousHighestStatusTime;//原状态时间
	private Boolean isSpecialApproval;//是否特殊审批
	private String auditRemark;//审核备注

	/**
	 * 按活动创建扩展信息，id与活动id相同
	 */
	public static ActivityInfoExtend creatActivity(ActivityInfo activityInfo) {
		ActivityInfoExtend activityInfoExtend = new ActivityInfoExtend();
		// The extend row takes the activity's id as its own, so the activity must already have an
		// id when this is called, and both rows are found by the same key.
		activityInfoExtend.setId(activityInfo.getId());
		activityInfoExtend.setActivityCode(activityInfo.getActivityCode());
		// The business zone bitmap is copied along with the code, so the new row carries the same
		// value as the activity.
		activityInfoExtend.setBusinessZoneBitmap(activityInfo.getBusinessZoneBitmap());
		return activityInfoExtend;
	}

	/**
	 * 记录审批任务的审批时间
	 */
	public static void approveActivity(ActivityInfoExtend activityInfoExtend, TaskDTO dto) {
		// Uses the task's approval time when present, otherwise the current time, so
		// lastApprovalTime is never left null by this call.
		activityInfoExtend.setLastApprovalTime(dto.getApprovalTime() != null ? dto.getApprovalTime() : LocalDateTime.now());
	}
}
