/*
 * Maps one entry of activity_close_log recording the close of an activity item. The entry holds
 * the item's code, the reason and the applicant, and refers to the activity and item by code
 * rather than by ID.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 
 Description: 活动规则关闭日志
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("activity_close_log")
public class ActivityCloseLog extends BaseEntity {
	private String activityCode;//活动编码
	private String activityItemCode;//活动规则编码
	private String remarkOfClose;//关闭原因
	private Long applyUserId;//申请人id
	private String applyUserName;//申请人
}
