/*
 * Holds one closure amount ceiling setting for a budget owner and expense type, with codes,
 * display names, the ceiling, a tolerance value, status and a history flag; Lombok generates
 * accessors, equality that includes BaseVO fields, a builder and both constructors.
 */
package com.renrelin.sip.closure.vo;

import com.baomidou.mybatisplus.annotation.TableField;
import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ClosureActivityCeilSettingVO extends BaseVO {

	@Schema(title = "BudgetOwner编码")
	private String budgetOwnerCode;

	@Schema(title = "BudgetOwner名称")
	private String budgetOwnerName;

	@Schema(title = "费用科目编码")
	private String expenseTypeCode;

	@Schema(title = "费用科目名称")
	private String expenseTypeName;

	@Schema(title = "结案金额上限")
	private String maximumClosureAmount;

	/**
	 * MyBatis-Plus treats this field as having no table column, so it is left out of mapped reads
	 * and writes.
	 */
	@Schema(title = "结案金额控制力度名称")
	@TableField(exist = false)
	private String maximumClosureAmountName;

	@Schema(title = "结案金额控制力度")
	private BigDecimal closureAmountTolerance;

	@Schema(title = "状态")
	private String status;

	@Schema(title = "是否是历史记录")
	private Integer isHistory;

	@Schema(title = "业务空间名称")
	private String businessZoneName;
}
