/*
 * Holds one budget line for a plan item and activity item: the plan's allocated amounts with and
 * without tax, the amount already occupied, what this application requests, and the balance left
 * after it. Lombok generates accessors for every field except the over-budget flag, whose
 * hand-written getter derives a value from the with-tax balance when the flag was never set.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 方案预算使用情况VO
 */
@Data
@Schema(title = "方案预算使用情况")
public class ActivityBudgetUsageVO {
	// 项目信息
	@Schema(title = "项目方案编号")
	private String projectCode;
	@Schema(title = "项目方案名称")
	private String projectName;
	@Schema(title = "项目方案明细行号")
	private String projectItemCode;

	/**
	 * TPM费用类型代码
	 */
	@Schema(title = "方案类型")
	private String expenseTypeCode;
	/**
	 * TPM费用类型名称
	 */
	@Schema(title = "方案类型名称")
	private String expenseTypeName;
	@Schema(title = "活动编号")
	private String activityCode;
	@Schema(title = "活动名称")
	private String activityName;
	@Schema(title = "活动明细行号")
	private String activityItemCode;

	@Schema(title = "方案分配含税预算金额")
	private BigDecimal amountWithTax;

	@Schema(title = "方案分配未税预算金额")
	private BigDecimal amountWithoutTax;
	/**
	 * 占用含税金额
	 */
	@Schema(title = "已占用含税金额")
	private BigDecimal occupyAmountWithTax;
	/**
	 * 占用未税金额
	 */
	@Schema(title = "已占用未税金额")
	private BigDecimal occupyAmountWithoutTax;
	/**
	 * 申请含税金额
	 */
	@Schema(title = "本次申请含税金额")
	private BigDecimal applyAmountWithTax;
	/**
	 * 申请未税金额
	 */
	@Schema(title = "本次申请未税金额")
	private BigDecimal applyAmountWithoutTax;
	/**
	 * Lombok skips generating a getter here because getIsOver is written by hand, but the setter
	 * is still generated.
	 */
	@Schema(title = "本次申请是否超支")
	private Boolean isOver;

	/**
	 * 可用含税余额
	 */
	@Schema(title = "本次申请通过后预算含税余额")
	private BigDecimal availableAmountWithTax;
	/**
	 * 可用未税余额
	 */
	@Schema(title = "本次申请通过后预算未税余额")
	private BigDecimal availableAmountWithoutTax;
	/**
	 * 活动ID
	 */
	private Long activityId;
	/**
	 * 项目ID
	 */
	private Long projectId;

	/**
	 * 未显式设置时，按申请后含税余额是否为负判断是否超支
	 */
	public Boolean getIsOver() {
		if (isOver == null){
			// 未申请时，默认不超支
			if (this.availableAmountWithTax == null){
				// A null balance gives false, not null.
				return false;
			}else {
				// Example: a balance of -0.01 gives true; exactly 0 or any positive balance gives
				// false.
				return this.availableAmountWithTax.compareTo(BigDecimal.ZERO) < 0;
			}
		}else {
			// An explicitly set flag wins, even if it disagrees with the balance.
			return isOver;
		}
	}
}
