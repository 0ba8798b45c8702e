/*
 * Maps one detail line of a CSP rebate transfer application, sharing the applyNo column with the
 * header table. Each line names a TPM closure document and its line plus a rebate number, and
 * holds the amount moved in this application beside the rebate's used and total amounts. Equality
 * includes BaseEntity fields.
 */
package com.renrelin.sip.closure.domain.csp.transfer.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@TableName(CspRebateTransferApplyItem.TABLE_NAME)
@EqualsAndHashCode(callSuper = true)
@Schema(title = "CSP折扣转货款转现金申请明细")
public class CspRebateTransferApplyItem extends BaseEntity {

	/**
	 * Constant read by the TableName annotation above, so the mapping and callers share one table
	 * name.
	 */
	public static final String TABLE_NAME = "csp_rebate_transfer_apply_item";

	/**
	 * 申请单号
	 */
	@Schema(title = "申请单号")
	private String applyNo;

	/**
	 * TPM结案单行ID
	 */
	@Schema(title = "TPM结案单行ID")
	private String closureItemCode;

	/**
	 * TPM结案单号
	 */
	@Schema(title = "TPM结案单号")
	private String closureCode;

	/**
	 * 折扣单号
	 */
	@Schema(title = "折扣单号")
	private String rebateNo;

	/**
	 * 本次转入金额
	 */
	@Schema(title = "本次转入金额")
	private BigDecimal transferableAmount;

	/**
	 * 已使用金额
	 */
	@Schema(title = "已使用金额")
	private BigDecimal usedAmount;

	/**
	 * 折扣单总金额
	 */
	@Schema(title = "折扣单总金额")
	private BigDecimal rebateTotalAmount;
}
