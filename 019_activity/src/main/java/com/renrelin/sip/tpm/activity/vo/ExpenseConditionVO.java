/*
 * Holds one expense condition's codes, account, status and flags on top of the fields inherited
 * from BaseOtherFieldVO.
 */
package com.renrelin.sip.tpm.activity.vo;

import com.renrelin.sip.model.BaseOtherFieldVO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ExpenseConditionVO extends BaseOtherFieldVO {

	private String expenseCode;
	private String expenseConditionCode;
	private String calculationType;
	private String conditionClass;
	private String glAccount;
	private String conditionType;
	private String status;
	@Schema(title = "状态名称")
	private String statusName;
	private String needPayment;
	private String calculationBySales;
}
