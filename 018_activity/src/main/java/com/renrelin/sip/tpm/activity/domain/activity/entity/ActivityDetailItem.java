/*
 * Maps a row of activity_detail_item that links an activity, by its code, to one activity item, by
 * its ID.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 
 Description: 活动明细项
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("activity_detail_item")
public class ActivityDetailItem extends BaseEntity {
	private String activityCode;//活动编码
	private Long activityItemId;//活动规则id
}
