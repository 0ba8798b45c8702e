/*
 * MyBatis-Plus entity for table activity_item_sales_promotion_store, pairing a store under an
 * activity rule with its fee. Lombok generates the accessors, and equality includes the BaseEntity
 * fields.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 
 Description: 活动规则促销明细表
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("activity_item_sales_promotion_store")
public class ActivityItemSalesPromotionStore extends BaseEntity {

	private Long activityId;// 活动Id
	private Long activityItemId;// 活动规则id
	private String storeCode;// 门店code
	private String storeName;// 门店名称
	/**
	 * BigDecimal keeps money exact; scale and sign are not checked here.
	 */
	private BigDecimal singleStoreFee;// 单店费用

}
