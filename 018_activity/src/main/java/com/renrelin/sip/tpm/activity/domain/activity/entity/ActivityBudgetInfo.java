/*
 * Maps one budget line of an activity to activity_budget_info, linked by activityId.
 * ActivityDetailSupport loads every row with that activity ID and converts each to a VO in query
 * order.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 
 Description: 活动预算信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("activity_budget_info")
public class ActivityBudgetInfo extends BaseEntity {
	private Long activityId;//活动Id
	private String accountingCostCenter;//记账成本中心
	private String budgetTypeCode;//预算类型
	private String expenseTypeCode;//费用类型
	private String commitmentItem;//承诺项
	private String materialSeriesCode;//品牌
	private String channelCode;//渠道
	private String channelName;//渠道名称
	private String budgetOwnerCode;//预算所有者
	private String budgetOwnerVirtualCode;//虚拟预算所有者
	private BigDecimal amountWithoutTax;//金额（不含税）
}
