/*
 * Maps the financial period settings used by the monthly close to
 * activity_financial_period_setting. There are three integer periods: activity effective, payment
 * confirmation and accrual. toVO copies them into a view object.
 */
package com.renrelin.sip.tpm.activity.domain.accrualSplit.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动月结财务账期设置
 */
@TableName("activity_financial_period_setting")
@EqualsAndHashCode(callSuper = true)
@Data
public class ActivityFinancialPeriodSetting extends BaseEntity {

    /**
     * 活动生效期
     */
    private Integer activityFinancialPeriod;
    /**
     * 结算确认期
     */
    private Integer paymentFinancialPeriod;
    /**
     * 返利计提期
     */
    private Integer accrualFinancialPeriod;

    /**
     * Copies only the three period values. No BaseEntity field, the id included, reaches the VO.
     */
    public ActivityFinancialPeriodSettingVO toVO() {
        ActivityFinancialPeriodSettingVO activityFinancialPeriodSettingVO = new ActivityFinancialPeriodSettingVO();
        activityFinancialPeriodSettingVO.setAccrualFinancialPeriod(this.accrualFinancialPeriod);
        activityFinancialPeriodSettingVO.setActivityFinancialPeriod(this.activityFinancialPeriod);
        activityFinancialPeriodSettingVO.setPaymentFinancialPeriod(this.paymentFinancialPeriod);
        return activityFinancialPeriodSettingVO;
    }
}
