package com.renrelin.sip.tpm.activity.domain.accrualSplit.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialMonthlyLog;

/**
 * 活动财务月日志持久层
 */
public interface ActivityFinancialMonthlyLogMapper extends MyBaseMapper<ActivityFinancialMonthlyLog> {
}
