/*
 * Maps one warning about an activity item to activity_warn_info. It keeps both the IDs and the
 * codes of the activity and the item, plus a warning type and a description. It extends
 * ExtraJsonObject rather than BaseEntity.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.ExtraJsonObject;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 
 Description: 活动预警信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName("activity_warn_info")
public class ActivityWarnInfo extends ExtraJsonObject {
	private Long activityId;//活动id
	private String activityCode;//活动编码
	private Long activityItemId;//活动规则id
	private String activityItemCode;//活动规则编码
	private String warnType;//预警类型
	private String description;//预警描述
}
