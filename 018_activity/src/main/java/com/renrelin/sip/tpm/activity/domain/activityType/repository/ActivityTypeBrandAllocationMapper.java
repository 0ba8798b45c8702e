package com.renrelin.sip.tpm.activity.domain.activityType.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityTypeBrandAllocation;

/**
 * 活动类型-品牌分配比例表 Mapper
 *
 */
public interface ActivityTypeBrandAllocationMapper extends MyBaseMapper<ActivityTypeBrandAllocation> {
}
