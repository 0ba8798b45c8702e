package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetInfo;

/**
 * 活动预算信息 Mapper 接口
 */
public interface ActivityBudgetInfoMapper extends MyBaseMapper<ActivityBudgetInfo> {
}
