/*
 * MyBatis-Plus entity mapped to table activity_item_display_store: one row ties a store to an
 * activity and one of its rules, with the planned display period and fees. Lombok generates the
 * accessors, and equality also compares the BaseEntity fields.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 
 Description: 活动规则陈列门店
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("activity_item_display_store")
public class ActivityItemDisplayStore extends BaseEntity {
	private Long activityId;//活动Id
	private Long activityItemId;//活动规则id
	private String chainCode;//客户
	private String storeCode;//门店code
	private String provinceCode;//省份
	private String cityCode;//城市
	private String storeSubTypeCode;//门店子类型
	private String displayRuleCode;//陈列范围
	private BigDecimal displayFeeLevel;//日均陈列费标准
	/**
	 * Plan months are plain strings; no format or start-before-end order is checked here.
	 */
	private String planDisplayStartMonth;//计划陈列开始时间
	private String planDisplayEndMonth;//计划陈列结束时间 
	/**
	 * BigDecimal keeps fee amounts exact; no scale or sign is enforced in this class.
	 */
	private BigDecimal estimateDisplayFee;//预估陈列费（概算）
}
