package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSfaExecuteData;

/**
 * 活动明细SFA执行数据 Mapper 接口
 */
public interface ActivityItemSfaExecuteDataMapper extends MyBaseMapper<ActivityItemSfaExecuteData> {
}
