/*
 * Holds one split portion of a payment write-off: payment-document identifiers joined with the
 * detail line's fiscal, contract, activity, closure, expense, customer, vendor and cost-center
 * attributes and requested amounts. Lombok generates accessors, equals/hashCode, toString and both
 * constructors; the all-args constructor follows field declaration order, so reordering fields
 * changes its parameters.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 *
 * @Description 核销拆分对象
 *
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "核销拆分对象")
public class PaymentAmountSplitVO {

    //付款单相关
    @Schema(title = "付款单ID")
    private Long paymentInfoId;
    @Schema(title = "付款单号")
    private String paymentCode;
    @Schema(title = "付款明细行ID")
    private Long paymentItemId;
    @Schema(title = "付款明细Code")
    private String paymentItemCode;
    @Schema(title = "预付单id")
    private Long paymentClearItemId;
    @Schema(title = "预付单条款code")
    private String paymentClearItemCode;

    //付款明细相关
    @Schema(title = "财年")
    private String fiscalYear;
    /**
     * Year-month values are plain strings, and no format is enforced here.
     */
    @Schema(title = "费用年月")
    private String expenseYearMonth;
    @Schema(title = "财务年月")
    private String fiscalYearMonth;
    @Schema(title = "合同号")
    private String kacCode;
    @Schema(title = "活动编码（或活动ID）")
    private String activityCode;
    @Schema(title = "活动明细编码")
    private String activityItemCode;
    @Schema(title = "结案编码")
    private String closureCode;
    @Schema(title = "结案条款code")
    private String closureItemCode;
    @Schema(title = "费用科目编码")
    private String expenseTypeCode;
    @Schema(title = "费用科目名称")
    private String expenseTypeName;
    @Schema(title = "售达方编码")
    private String soldToCode;
    @Schema(title = "售达方名称")
    private String soldToName;
    @Schema(title = "客户组编码")
    private String accountGroupCode;
    @Schema(title = "客户组名称")
    private String accountGroupName;
    @Schema(title = "供应商编码")
    private String vendorCode;
    @Schema(title = "供应商名称")
    private String vendorName;
    @Schema(title = "成本中心编码")
    private String costCenterCode;
    @Schema(title = "成本中心名称")
    private String costCenterName;
    /**
     * Taxed and untaxed amounts are independent, and neither is derived from the other here.
     * Generated equals uses BigDecimal.equals, which is scale-sensitive, so amounts of 1.0 and
     * 1.00 make two objects unequal.
     */
    @Schema(title = "本次申请金额（含税）")
    private BigDecimal applyWithTaxAmount;
    @Schema(title = "本次申请金额（未税）")
    private BigDecimal applyWithoutTaxAmount;
    @Schema(title = "品牌")
    private String materialSeriesCode;
    @Schema(title = "备注")
    private String remark;


    @Schema(title = "付款方式")
    private String paymentMethod;
    /**
     * Status and payment method are free strings, and no allowed values are checked here.
     */
    @Schema(title = "主信息状态")
    private String status;

}
