/*
 * Extension rows of activity rules, with a read of all rows of one activity.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemExtend;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动规则扩展信息 Mapper 接口
 */
public interface ActivityItemExtendMapper extends MyBaseMapper<ActivityItemExtend> {

    /**
     * All rule extension rows of one activity.
     */
    List<ActivityItemExtend> selectByActivityId(@Param("activityId") Long activityId);
}
