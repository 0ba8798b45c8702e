package com.renrelin.sip.tpm.activity.domain.activityType.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityTypeBrandRel;

/**
 * 活动类型-品牌关联表 Mapper
 *
 */
public interface ActivityTypeBrandRelMapper extends MyBaseMapper<ActivityTypeBrandRel> {
}
