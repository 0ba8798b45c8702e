/*
 * Maps one brand-level share of an activity item's cost to activity_item_series_split, keyed by
 * activity ID and item ID. ActivityDetailSupport loads these by activity ID and groups them under
 * their item by activityItemId.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 
 Description: 活动规则品牌拆分明细
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("activity_item_series_split")
public class ActivityItemSeriesSplit extends BaseEntity {
	private Long activityId;//活动Id
	/**
	 * Grouping key used when splits are attached to items. A row must carry it, since grouping
	 * rejects a null key.
	 */
	private Long activityItemId;//活动规则id
	private String companyCode;//公司代码
	private String soldToCode;//售达方
	private String mainCustomerCode;//主客户
	private String mainCustomerName;//主客户名称
	private String contractPolicyTypeCode;//合同政策类型
	private String contractPolicyTypeName;//合同政策类型名称
	private String materialSeriesCode;//品牌
	private BigDecimal allocationRatio;//分摊比例
	private String publicCostCenterCode;//公共成本中心
	private BigDecimal applyAmountWithoutTax;//申请金额（不含税）
	private BigDecimal applyAmountRate;//税率
	private BigDecimal applyAmount;//申请金额（含税）
}
