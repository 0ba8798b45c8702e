/*
 * Carries one line item of an activity share closure: links to the closure and to the activity
 * sub-item, with that sub-item's JSON; sold-to party, customer, vendor, expense and cost-center
 * codes with their names; and the tax rate, measured and closure amounts and weight. It holds data
 * only, and Lombok generates its accessors.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.model.BaseVO;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok builds getters, setters and toString; callSuper makes equals and hashCode also compare
 * the BaseVO fields, so items differing only there are unequal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityClosureItemListVO extends BaseVO {
    /** 活动份额结案id */
    private Long closureId;

    /** 活动份额结案行号 */
    private String closureRowNum;

    /** 活动子项编码 */
    private String activityItemCode;

    /** 活动份额子项行号 */
    private String activityItemRowNum;

    /** 活动份额子项json */
    private String activityItemJson;

    /** 物料 */
    private String materialList;

    /** 售达方编码 */
    private String soldToCode;

    /** 售达方名称 */
    private String soldToName;

    /** 客户代码 */
    private String accountGroupCode;

    /** 客户 */
    private String accountGroupName;

    /** 远程供应商编码 */
    private String vendorCode;

    /** 远程供应商名称 */
    private String vendorName;

    /** 费用归属编码 */
    private String expenseTypeCode;

    /** 费用归属 */
    private String expenseTypeName;

    /** 成本中心编码 */
    private String costCenterCode;

    /** 成本中心名称 */
    private String costCenterName;

    /** 付款方式 */
    private String paymentMethod;

    /** 计算*NC-税率% */
    private BigDecimal taxRate;

    /**
     * Amount kept as BigDecimal, like the other money fields, so decimal values are stored exactly
     * rather than rounded as with double.
     */
    private BigDecimal salesAmount;

    /** NC-测算金额 */
    private BigDecimal systemCalculateAmount;

    /** NC-结案金额(含税) */
    private BigDecimal closureWithTaxAmount;

    /** NC-结案金额(未税) */
    private BigDecimal closureWithoutTaxAmount;

    /** 计算*NC-结案金额(含税)权重% */
    private BigDecimal weight;

    /** 终版 */
    private Boolean isFinal;

    /** 备注 */
    private String remark;

}
