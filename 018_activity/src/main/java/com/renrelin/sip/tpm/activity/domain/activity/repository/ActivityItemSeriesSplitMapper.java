package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSeriesSplit;

/**
 * 活动规则品牌拆分明细 Mapper 接口
 */
public interface ActivityItemSeriesSplitMapper extends MyBaseMapper<ActivityItemSeriesSplit> {
}
