/*
 * Maps one row of the CSP header table for applications that turn rebates into goods payment or
 * cash: application number, total amount, application time, applicant's employee number, and the
 * write-off method as a code and name pair. Lombok generates the accessors, and equality also
 * compares the fields inherited from BaseEntity.
 */
package com.renrelin.sip.closure.domain.csp.transfer.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@TableName(CspRebateTransferApply.TABLE_NAME)
@EqualsAndHashCode(callSuper = true)
@Schema(title = "CSP折扣转货款转现金申请主表")
public class CspRebateTransferApply extends BaseEntity {

	/**
	 * Kept as a constant so the TableName annotation and any code naming the table use one string.
	 */
	public static final String TABLE_NAME = "csp_rebate_transfer_apply";

	/**
	 * 申请单号
	 */
	@Schema(title = "申请单号")
	private String applyNo;

	/**
	 * 申请总金额
	 */
	@Schema(title = "申请总金额")
	private BigDecimal totalAmount;

	/**
	 * 申请时间
	 */
	@Schema(title = "申请时间")
	private LocalDateTime applyTime;

	/**
	 * 申请人工号
	 */
	@Schema(title = "申请人工号")
	private String applierEmpNo;

	/**
	 * 核销方式编码
	 */
	@Schema(title = "核销方式编码")
	private String paymentMethCode;

	/**
	 * 核销方式名称
	 */
	@Schema(title = "核销方式名称")
	private String paymentMethName;
}
