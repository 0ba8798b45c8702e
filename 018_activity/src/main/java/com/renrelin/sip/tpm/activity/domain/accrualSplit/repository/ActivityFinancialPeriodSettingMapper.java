package com.renrelin.sip.tpm.activity.domain.accrualSplit.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialPeriodSetting;

/**
 * 活动财务期间设置持久层
 */
public interface ActivityFinancialPeriodSettingMapper extends MyBaseMapper<ActivityFinancialPeriodSetting> {
}
