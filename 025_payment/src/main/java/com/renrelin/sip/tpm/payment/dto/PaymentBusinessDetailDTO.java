/*
 * Flat record of one write-off-eligible line. It holds the closure line it came from, the contract
 * or activity it belongs to, and its business dimensions as code and name pairs. It also carries
 * the tax rate and the two eligible amounts. Because it extends BaseBusinessZonePojo with
 * callSuper = true, the generated equals and hashCode also compare the inherited fields.
 */
package com.renrelin.sip.tpm.payment.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 可核销业务明细(活动/合同结案后写入 payment_business_detail)
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "可核销业务明细")
public class PaymentBusinessDetailDTO extends BaseBusinessZonePojo {

    @Schema(title = "财年")
    private String fiscalYear;

    @Schema(title = "费用归属年月")
    private String expenseYearMonth;

    /**
     * This field is named fiscalYearMonth, while PaymentAmountDTO uses financialYearMonth for the
     * same label, so copying properties by name between the two leaves this value behind.
     */
    @Schema(title = "财务年月")
    private String fiscalYearMonth;

    @Schema(title = "合同编码")
    private String kacCode;

    @Schema(title = "合同名称")
    private String kacName;

    @Schema(title = "活动编码")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "活动明细编码")
    private String activityItemCode;

    @Schema(title = "结案单号")
    private String closureCode;

    @Schema(title = "结案明细行号")
    private String closureItemCode;

    @Schema(title = "系统编码")
    private String accountGroupCode;

    @Schema(title = "系统名称")
    private String accountGroupName;

    @Schema(title = "售达方编码")
    private String soldToCode;

    @Schema(title = "售达方名称")
    private String soldToName;

    @Schema(title = "供应商编码")
    private String vendorCode;

    @Schema(title = "供应商名称")
    private String vendorName;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "费用科目名称")
    private String expenseTypeName;

    @Schema(title = "核销方式编码")
    private String paymentMethodCode;

    @Schema(title = "核销方式名称")
    private String paymentMethodName;

    @Schema(title = "成本中心编码")
    private String costCenterCode;

    @Schema(title = "成本中心名称")
    private String costCenterName;

    @Schema(title = "渠道编码")
    private String channelCode;

    @Schema(title = "渠道名称")
    private String channelName;

    @Schema(title = "组织层级编码")
    private String hierarchyCode;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    /**
     * The tax-inclusive and tax-exclusive amounts are stored independently of taxRate; nothing
     * here derives one from another, so whoever fills this record must set both.
     */
    @Schema(title = "可核销含税金额")
    private BigDecimal paymentTaxAmount;

    @Schema(title = "可核销未税金额")
    private BigDecimal paymentWithoutTaxAmount;
}
