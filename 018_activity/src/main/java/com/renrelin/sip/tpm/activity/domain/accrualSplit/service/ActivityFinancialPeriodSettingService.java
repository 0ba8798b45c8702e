package com.renrelin.sip.tpm.activity.domain.accrualSplit.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialPeriodSetting;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;

/**
 * 活动相关期间设置业务层
 */
public interface ActivityFinancialPeriodSettingService extends IService<ActivityFinancialPeriodSetting> {

    /**
     * 保存
     * @param activityFinancialPeriodSetting
     * @return
     */
    Boolean saveData(ActivityFinancialPeriodSetting activityFinancialPeriodSetting);

    /**
     * 获取活动期间
     * @return
     */
    Integer getActivityFinancialPeriod();

    /**
     * 详情
     * @return
     */
    ActivityFinancialPeriodSettingVO info();

    /**
     * 选择框期间
     *
     * @return
     */
    ActivityFinancialPeriodSettingVO infoForWeb();

}
