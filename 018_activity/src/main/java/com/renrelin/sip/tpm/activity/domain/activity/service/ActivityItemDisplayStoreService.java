/*
 * Declares reading display-store rows by activity or by item ids, inserting them in batch and
 * deleting all rows of an activity.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemDisplayStore;

import java.util.List;

public interface ActivityItemDisplayStoreService {
    List<ActivityItemDisplayStore> selectByActivityId(Long activityId);

    List<ActivityItemDisplayStore> selectByActivityItemIds(List<Long> activityItemIds);

    void batchInsert(List<ActivityItemDisplayStore> list);

    void deleteByActivityId(Long activityId);
}
