/*
 * Holds one accounting line of an expense voucher raised from a payment write-off, mapped by
 * MyBatis-Plus to the payment_expense_voucher_entry table, with Lombok generating accessors, and
 * equals and hashCode that also compare the inherited base fields.
 */
package com.renrelin.sip.tpm.payment.domain.voucher.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@Schema(title = "核销费用凭证分录")
@TableName("payment_expense_voucher_entry")
@EqualsAndHashCode(callSuper = true)
public class PaymentExpenseVoucherEntry extends OtherFieldBaseEntity {

    /**
     * Each line stores both the ID and the code of its parent voucher, and nothing in this class
     * keeps the two consistent.
     */
    @Schema(title = "费用凭证ID")
    private Long voucherId;

    @Schema(title = "费用凭证单号")
    private String voucherCode;

    @Schema(title = "分录序号")
    private Integer lineNo;

    @Schema(title = "会计科目编码")
    private String subjectCode;

    @Schema(title = "会计科目名称")
    private String subjectName;

    @Schema(title = "借贷方向")
    private String debitCredit;

    /**
     * Amount, exchange rate and local-currency amount are three independent columns, and no code
     * here derives one from the others.
     */
    @Schema(title = "金额")
    private BigDecimal amount;

    @Schema(title = "汇率")
    private BigDecimal exchangeRate;

    @Schema(title = "本位币金额")
    private BigDecimal localAmount;

    @Schema(title = "摘要")
    private String summary;

    @Schema(title = "供应商编码")
    private String supplierCode;

    @Schema(title = "供应商名称")
    private String supplierName;

    @Schema(title = "客户编码")
    private String customerCode;

    @Schema(title = "客户名称")
    private String customerName;

    @Schema(title = "一次性供应商编码")
    private String oneTimeSupplierCode;

    @Schema(title = "收方开户行")
    private String bankName;

    @Schema(title = "银行账号")
    private String bankAccount;

    @Schema(title = "原因代码")
    private String reasonCode;

    @Schema(title = "成本中心编码")
    private String costCenterCode;

    @Schema(title = "成本中心名称")
    private String costCenterName;

    @Schema(title = "预算部门编码")
    private String budgetDeptCode;

    @Schema(title = "预算部门名称")
    private String budgetDeptName;

    @Schema(title = "预算类型编码")
    private String budgetTypeCode;

    @Schema(title = "预算类型名称")
    private String budgetTypeName;

    @Schema(title = "预算分析维度编码")
    private String budgetAnalysisCode;

    @Schema(title = "预算分析维度名称")
    private String budgetAnalysisName;

    /**
     * ID and code of the write-off detail row that this line was built from.
     */
    @Schema(title = "来源核销明细ID")
    private Long sourceItemId;

    @Schema(title = "来源核销明细编码")
    private String sourceItemCode;
}
