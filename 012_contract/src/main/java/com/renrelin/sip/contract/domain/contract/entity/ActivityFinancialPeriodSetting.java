/*
 * Persistent record of three financial period settings for activities, mapped to a database table
 * through MyBatis-Plus, with a conversion that copies those periods into a view object for
 * callers.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.contract.vo.ActivityFinancialPeriodSettingVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok's generated equals and hashCode also compare the inherited base-entity fields, because
 * callSuper is true.
 */
@TableName("activity_financial_period_setting")
@EqualsAndHashCode(callSuper = true)
@Data
public class ActivityFinancialPeriodSetting extends BaseEntity{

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
     * Copies only the three period values, nulls included; inherited base-entity fields are not
     * carried into the view object.
     */
    public ActivityFinancialPeriodSettingVO toVO(){
        ActivityFinancialPeriodSettingVO activityFinancialPeriodSettingVO = new ActivityFinancialPeriodSettingVO();
        activityFinancialPeriodSettingVO.setAccrualFinancialPeriod(this.accrualFinancialPeriod);
        activityFinancialPeriodSettingVO.setActivityFinancialPeriod(this.activityFinancialPeriod);
        activityFinancialPeriodSettingVO.setPaymentFinancialPeriod(this.paymentFinancialPeriod);
        return activityFinancialPeriodSettingVO;
    }


}
