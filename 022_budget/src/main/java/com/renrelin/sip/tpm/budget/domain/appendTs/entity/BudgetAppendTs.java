package com.renrelin.sip.tpm.budget.domain.appendTs.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 追加TS
 * </p>
 */
@EqualsAndHashCode(callSuper = true)
@Data
@TableName(value = "budget_append_ts")
public class BudgetAppendTs extends BaseEntity {

	/**
	 * 追加ts主表id
	 */
	private Long budgetAppendId;

	/**
	 * 序号
	 */
	private Integer rowIndex;

	/**
	 * 纬度id
	 */
	private Long dimensionId;

	/**
	 * TS
	 */
	private BigDecimal ts;

	/**
	 * 老TS
	 */
	private BigDecimal oldTs;

	/**
	 * 新的TS
	 */
	private BigDecimal newTs;


	/**
	 * 备注
	 */
	@TableField(exist = false)
	private String remark;

	/**
	 * 申请日期
	 */
	@TableField(exist = false)
	private LocalDateTime applyTime;

	/**
	 * 审批日期
	 */
	@TableField(exist = false)
	private LocalDateTime approvalTime;
}
