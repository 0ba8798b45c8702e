/*
 * Holds one row of the payment_business_detail table as a MyBatis-Plus entity: a payable line that
 * can come from a contract or an activity, carrying its fiscal period, organisation, customer,
 * vendor, expense and tax data, plus the payable amount with and without tax. Lombok generates the
 * accessors, toString, equals and hashCode, and the class has no behaviour of its own.
 */
package com.renrelin.sip.tpm.payment.domain.businessDetail.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The table name is bound explicitly rather than derived from the class name; callSuper makes
 * equals and hashCode also compare the fields inherited from OtherFieldBaseEntity, so rows with
 * equal business fields but different base fields are unequal.
 */
@TableName("payment_business_detail")
@Data
@Schema(title = "可核销明细(包含合同与活动)")
@EqualsAndHashCode(callSuper = true)
public class PaymentBusinessDetail extends OtherFieldBaseEntity {

    @Schema(title = "财年")
    private String fiscalYear;

    /**
     * Both month fields are plain text in yyyyMM form, e.g. "202403"; as strings they sort
     * chronologically only while that fixed six-digit format is kept.
     */
    @Schema(title = "费用月(yyyyMM)")
    private String expenseYearMonth;

    @Schema(title = "财月(yyyyMM)")
    private String fiscalYearMonth;

    @Schema(title = "合同号")
    private String kacCode;

    @Schema(title = "合同名称")
    private String kacName;

    @Schema(title = "活动号")
    private String activityCode;

    @Schema(title = "活动名称")
    private String activityName;

    @Schema(title = "公司编码")
    private String companyCode;

    @Schema(title = "虚拟部门编码")
    private String budgetOwnerVirtualCode;

    @Schema(title = "专项项目号/方案编码")
    private String projectCode;

    @Schema(title = "专项项目/方案名称")
    private String projectName;

    @Schema(title = "项目主题")
    private String theme;

    @Schema(title = "活动大类编码")
    private String typeCode;

    @Schema(title = "CSP经销商编码")
    private String cspAccountCode;

    @Schema(title = "活动类型编码")
    private String activityTypeCode;

    @Schema(title = "连锁编码")
    private String chainCode;

    @Schema(title = "预算部门编码")
    private String budgetOwnerCode;

    @Schema(title = "项目预算编码")
    private String budgetTypeCode;

    @Schema(title = "承诺项目编码")
    private String commitmentItem;

    @Schema(title = "活动明细行号")
    private String activityItemCode;

    @Schema(title = "结案编码")
    private String closureCode;

    @Schema(title = "结案条款code")
    private String closureItemCode;
    @Schema(title = "客户系统code")
    private String accountGroupCode;
    @Schema(title = "客户系统name")
    private String accountGroupName;
    @Schema(title = "售达方code")
    private String soldToCode;
    @Schema(title = "售达方name")
    private String soldToName;
    @Schema(title = "供应商code")
    private String vendorCode;
    @Schema(title = "供应商name")
    private String vendorName;
    @Schema(title = "费用科目code")
    private String expenseTypeCode;
    @Schema(title = "费用科目name")
    private String expenseTypeName;
    @Schema(title = "核销方式code")
    private String paymentMethodCode;
    @Schema(title = "核销方式name")
    private String paymentMethodName;
    @Schema(title = "成本中心code")
    private String costCenterCode;
    @Schema(title = "成本中心name")
    private String costCenterName;
    @Schema(title = "渠道code")
    private String channelCode;
    @Schema(title = "渠道name")
    private String channelName;
    /**
     * Nothing in this class derives either amount from this rate; all three values are stored
     * exactly as they are set.
     */
    @Schema(title = "税率")
    private BigDecimal taxRate;
    @Schema(title = "组织code")
    private String hierarchyCode;
    /**
     * BigDecimal keeps exact decimal digits, but its equals treats 1.0 and 1.00 as different, and
     * so does this entity's generated equals, so compare amounts with compareTo.
     */
    @Schema(title = "可核销金额(含税)")
    private BigDecimal paymentTaxAmount;
    @Schema(title = "可核销金额(未税)")
    private BigDecimal paymentWithoutTaxAmount;

}
