package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ActivityFinancialPeriodSetting;

/**
 * 活动财年年月设置表 mapper
 */
public interface ActivityFinancialPeriodSettingMapper extends MyBaseMapper<ActivityFinancialPeriodSetting> {
}
