/*
 * Monthly split rows of activities: a physical delete per activity and a grouped read.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动按月拆分 Mapper 接口
 */
public interface ActivitySplitTsMapper extends MyBaseMapper<ActivitySplitTs> {

    /**
     * Physically removes every monthly split row of the activity.
     */
    void realDeleteByActivityId(@Param("activityId") Long activityId);

    /**
     * 活动的按月拆分，按规则与月份汇总
     */
    List<ActivitySplitTs> selectGroupByList(@Param("activityId") Long activityId);
}
