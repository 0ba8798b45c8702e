/*
 * Holds one split row of an activity's expense as a MyBatis-Plus entity on the activity_split_ts
 * table, carrying the dimension codes, the expense month, the taxed and untaxed amounts and the
 * dates. getKey joins the item code and expense month into a text key. toBudgetOccupyTs turns the
 * row into a new budget occupancy record, taking the expense dates from the given item and the
 * status from the given activity.
 */
package com.renrelin.sip.tpm.activity.domain.activity.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.activity.enums.ActivityBudgetOccupyTsEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, both constructors, and equals and hashCode that also include the
 * BaseEntity fields.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper=true)
@TableName("activity_split_ts")
public class ActivitySplitTs extends BaseEntity {
    /**
     * 工单id
     */
    private Long activityId;
    /**
     * 工单项目id
     */
    private Long activityItemId;
    /**
     * code
     */
    private String activityCode;
    /**
     * code
     */
    private String activityItemCode;
    /**
     * 项目ID或访销类型ID
     */
    private String projectCode;
    /**
     * 层级id
     */
    private String hierarchyCode;
    /**
     * 售达方
     */
    private String soldToCode;
    /**
     * 会计科目组
     */
    private String accountGroupCode;
    /**
     * 供应商
     */
    private String vendorCode;
    /**
     * 渠道
     */
    private String channelCode;
    /**
     * 费用类型
     */
    private String expenseTypeCode;
    /**
     * 承诺项目 Commitment Item
     */
    private String commitmentItem;
    /**
     * 预算责任人占位
     */
    private String budgetOwnerVirtualCode;
    /**
     * 预算责任人
     */
    private String budgetOwnerCode;
    /**
     * 预算科目类型编码
     */
    private String budgetTypeCode;
    /**
     * 物料系列id
     */
    private String materialSeriesCode;
    /**
     * 物料id
     */
    private String materialCode;
    /**
     * 费用发生年月
     */
    private Integer expenseYearMonth;
    /**
     * 含税费用
     */
    private BigDecimal amountWithTax;
    /**
     * 税率
     */
    private BigDecimal taxRate;
    /**
     * 不含税费用
     */
    private BigDecimal amountWithoutTax;
    /**
     *品牌侧占比
     */
    private BigDecimal brandSideRadio;
    /**
     *开始日期
     */
    private LocalDate startDate;
    /**
     *结束日期
     */
    private LocalDate endDate;


    /**
     * Any null part is written as the text "null", because Java string concatenation does this.
     */
    public String getKey (){
        // Example: item code "A01" with expenseYearMonth 202403 gives "A01_202403".
        return activityItemCode + "_" + expenseYearMonth;
    }

    /**
     * Builds a fresh occupancy record on each call and leaves this row unchanged; activityId,
     * activityItemId, brandSideRadio, startDate and endDate are not copied.
     */
    public ActivityBudgetOccupyTs toBudgetOccupyTs(ActivityInfo activityInfo, ActivityItem activityItem, Integer activityFiscalPeriod){
        ActivityBudgetOccupyTs activityBudgetOccupyTs = new ActivityBudgetOccupyTs();
        activityBudgetOccupyTs.setActivityCode(getActivityCode());
        activityBudgetOccupyTs.setActivityItemCode(getActivityItemCode());
        activityBudgetOccupyTs.setProjectCode(getProjectCode());
        activityBudgetOccupyTs.setHierarchyCode(getHierarchyCode());
        activityBudgetOccupyTs.setSoldToCode(getSoldToCode());
        activityBudgetOccupyTs.setAccountGroupCode(getAccountGroupCode());
        activityBudgetOccupyTs.setVendorCode(getVendorCode());
        activityBudgetOccupyTs.setChannelCode(getChannelCode());
        activityBudgetOccupyTs.setExpenseTypeCode(getExpenseTypeCode());
        activityBudgetOccupyTs.setCommitmentItem(getCommitmentItem());
        activityBudgetOccupyTs.setMaterialSeriesCode(getMaterialSeriesCode());
        activityBudgetOccupyTs.setMaterialCode(getMaterialCode());
        // The finance month takes the later of the expense month and the fiscal period: with
        // fiscal period 202403, expense 202401 gives 202403 and expense 202405 gives 202405. Both
        // values are unboxed to compare them, so a null in either throws NullPointerException.
        activityBudgetOccupyTs.setExpenseYearMonth(this.getExpenseYearMonth());

        /* 如果费用年月小于本期年月，则将费用数值加到本期月, 否则费用年月为发生月 */
        activityBudgetOccupyTs.setFinanceYearMonth(this.getExpenseYearMonth() > activityFiscalPeriod ? this.getExpenseYearMonth() : activityFiscalPeriod);
        // The expense dates come from activityItem, not from this row's startDate and endDate.
        activityBudgetOccupyTs.setExpenseStartDate(activityItem.getExpenseStartDate());
        activityBudgetOccupyTs.setExpenseEndDate(activityItem.getExpenseEndDate());
        activityBudgetOccupyTs.setAmountWithTax(this.getAmountWithTax());
        activityBudgetOccupyTs.setAmountWithoutTax(this.getAmountWithoutTax());
        activityBudgetOccupyTs.setTaxRate(this.getTaxRate());
        // Only the activity's approved status maps to the approved occupancy code, and every other
        // status becomes pending. A null activity status throws NullPointerException on equals.
        activityBudgetOccupyTs.setStatus(activityInfo.getStatus().equals(ActivityStatusEnum.APPROVED.getCode())? ActivityBudgetOccupyTsEnum.APPROVED.getCode() : ActivityBudgetOccupyTsEnum.PENDING.getCode());
        activityBudgetOccupyTs.setBudgetOwnerVirtualCode(this.getBudgetOwnerVirtualCode());
        activityBudgetOccupyTs.setBudgetOwnerCode(this.getBudgetOwnerCode());
        activityBudgetOccupyTs.setBudgetTypeCode(this.getBudgetTypeCode());
        return activityBudgetOccupyTs;
    }
}
