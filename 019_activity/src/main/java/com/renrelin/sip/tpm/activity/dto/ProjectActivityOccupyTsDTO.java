/*
 * Holds one planned amount (planTs) of a project activity, with the period, channel, customer,
 * budget, expense and product codes it is booked against; Lombok generates the accessors,
 * equality, and the empty and all-fields constructors.
 */
package com.renrelin.sip.tpm.activity.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * equals and hashCode cover every field, and BigDecimal equality compares scale, so planTs values
 * of 1.0 and 1.00 make two instances unequal.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public  class ProjectActivityOccupyTsDTO {
    private Long projectSpecialFundId;

    private String activityCode;

    private String projectCode;
    /**
     * 活动明细序号
     */
    private String activityItemRowNum;
    /**
     * 渠道
     */
    private String hierarchyCode;
    /**
     * 子渠道
     */
    private String channelCode;
    /**
     * 客户
     */
    private String distributorCode;
    /**
     * 客户集团
     */
    private String accountGroupCode;

    private Integer expenseYear;

    private Integer expenseMonth;

    private Integer financialYear;

    private Integer financialMonth;
    /**
     * 预算类型
     */
    private String budgetTypeCode;
    /**
     * 费用类型
     */
    private String expenseTypeCode;
    /**
     * 费用条件
     */
    private String expenseConditionCode;
    /**
     * 物料系列
     */
    private String materialSeriesCode;
    /**
     * 物料品类
     */
    private String categoryCode;
    /**
     * 品牌
     */
    private String brandCode;

    private BigDecimal planTs;

    private String status;

    /**
     * Sets only these seven fields and leaves planTs, status and the rest null; projectCode comes
     * before activityCode here, unlike the field order.
     */
    public ProjectActivityOccupyTsDTO(String projectCode, String activityCode, Integer financialYear, Integer financialMonth, String hierarchyCode, String budgetTypeCode, String materialSeriesCode){
        this.projectCode = projectCode;
        this.activityCode = activityCode;
        this.financialYear = financialYear;
        this.financialMonth = financialMonth;
        this.hierarchyCode = hierarchyCode;
        this.budgetTypeCode = budgetTypeCode;
        this.materialSeriesCode = materialSeriesCode;
    }
}
