/*
 * Display-store rows of activity rules, either deleted physically per activity or read per
 * activity or per set of rule ids.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemDisplayStore;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动规则陈列门店 Mapper 接口
 */
public interface ActivityItemDisplayStoreMapper extends MyBaseMapper<ActivityItemDisplayStore> {

    /**
     * Physically removes all display-store rows of the activity instead of flagging them.
     */
    void realDeleteByActivityId(@Param("activityId") Long activityId);

    /**
     * All display-store rows of one activity.
     */
    List<ActivityItemDisplayStore> selectByActivityId(@Param("activityId") Long activityId);

    /**
     * Display-store rows belonging to any of the given rule ids.
     */
    List<ActivityItemDisplayStore> selectByActivityItemIds(@Param("activityItemIds") List<Long> activityItemIds);
}
