/*
 * Batch insert and per-activity read of brand split details of activity rules.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSeriesSplit;

import java.util.List;

public interface ActivityItemSeriesSplitService {

    void batchInsert(List<ActivityItemSeriesSplit> list);

    List<ActivityItemSeriesSplit> selectByActivityId(Long activityId);
}
