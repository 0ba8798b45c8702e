/*
 * Store rows of activity rules: batch insert, physical delete per activity and read per activity.
 */
package com.renrelin.sip.tpm.activity.domain.activity.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 活动规则门店 Mapper 接口
 */
public interface ActivityItemStoreMapper extends MyBaseMapper<ActivityItemStore> {

    /**
     * Inserts every store row of the list in one batch statement.
     */
    void batchInsert(@Param("list") List<ActivityItemStore> list);

    /**
     * Physically removes all store rows of the activity.
     */
    void realDeleteByActivityId(@Param("activityId") Long activityId);

    /**
     * All store rows of one activity.
     */
    List<ActivityItemStore> selectByActivityId(@Param("activityId") Long activityId);
}
