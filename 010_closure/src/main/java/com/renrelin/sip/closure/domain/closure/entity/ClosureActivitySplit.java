/*
 * Maps one row of the closure_activity_split table through MyBatis-Plus. Each row splits a closure
 * item's amounts by sold-to party, expense type, month and, for material splits, material. toVO
 * turns a row into an ActivityClosureSplitVO and copies the material fields only when the
 * requested split type is MATERIAL.
 */
package com.renrelin.sip.closure.domain.closure.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.closure.enums.ActivityClosureSplitTypeEnum;
import com.renrelin.sip.closure.vo.ActivityClosureSplitVO;
import com.renrelin.sip.tpm.activity.enums.MaterialSelectEnum;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 结案活动拆分实体类
 */
@Data
@TableName("closure_activity_split")
@EqualsAndHashCode(callSuper = true)
public class ClosureActivitySplit extends BaseEntity {

	public static final String TABLE_NAME = "closure_activity_split";
	
	/**
	 * 结案id
	 */
	private Long closureId;
	
	/**
	 * 结案明细id
	 */
	private Long closureItemId;
	
	/**
	 * 费用类型编码
	 */
	private String expenseTypeCode;
	
	/**
	 * 费用类型名称
	 */
	private String expenseTypeName;
	
	/**
	 * 售达方编码
	 */
	private String soldToCode;
	
	/**
	 * 售达方名称
	 */
	private String soldToName;
	
	/**
	 * 拆分类型
	 */
	private String splitType;
	
	/**
	 * 物料编码
	 */
	private String materialCode;
	
	/**
	 * 物料系列类型
	 */
   	private String materialSeriesType;

	/**
	 * 费用月份
	 */
	private Integer expenseMonth;

	/**
	 * 财年月份
	 */
	private Integer financialMonth;

	/**
	 * 结案金额(含税)
	 */
	private BigDecimal closureWithTaxAmount;

	/**
	 * 结案金额(未税)
	 */
	private BigDecimal closureWithoutTaxAmount;

	/**
	 * 已结案金额(含税)
	 */
	private BigDecimal doneClosureWithTaxAmount;

	/**
	 * 已结案金额(未税)
	 */
	private BigDecimal doneClosureWithoutTaxAmount;
	
	/**
	 * 活动明细编码(非表字段)
	 */
	@TableField(exist = false)
   	private String activityItemCode;



	/**
	 * Every value is read from the argument, not from the instance it is called on, so the
	 * receiver's own fields play no part in the result.
	 */
	public ActivityClosureSplitVO toVO(ClosureActivitySplit closureActivitySplit, String splitType) {
		ActivityClosureSplitVO activityClosureSplitVO = new ActivityClosureSplitVO();
		activityClosureSplitVO.setSoldToCode(closureActivitySplit.getSoldToCode());
		activityClosureSplitVO.setSoldToName(closureActivitySplit.getSoldToName());
		// The entity's expenseMonth goes into the VO's expenseYearMonth, while financialMonth is
		// not copied.
		activityClosureSplitVO.setExpenseYearMonth(closureActivitySplit.getExpenseMonth());
		activityClosureSplitVO.setExpenseTypeCode(closureActivitySplit.getExpenseTypeCode());
		activityClosureSplitVO.setExpenseTypeName(closureActivitySplit.getExpenseTypeName());
		// The enum's type value is the receiver of equals, so a null splitType skips the material
		// fields instead of throwing. Any other type also leaves them unset.
		if (ActivityClosureSplitTypeEnum.MATERIAL.getType().equals(splitType)) {
			activityClosureSplitVO.setMaterialCode(closureActivitySplit.getMaterialCode());
			activityClosureSplitVO.setMaterialSeriesType(closureActivitySplit.getMaterialSeriesType());
			// The display name is looked up from the series type code via MaterialSelectEnum.
			activityClosureSplitVO.setMaterialSeriesTypeName(MaterialSelectEnum.getDescByCode(closureActivitySplit.getMaterialSeriesType()));
		}
		// Only the current closure amounts are copied, and the done-closure amounts are left out.
		activityClosureSplitVO.setClosureAmountWithTax(closureActivitySplit.getClosureWithTaxAmount());
		activityClosureSplitVO.setClosureAmountWithoutTax(closureActivitySplit.getClosureWithoutTaxAmount());
		return activityClosureSplitVO;
	}
}
