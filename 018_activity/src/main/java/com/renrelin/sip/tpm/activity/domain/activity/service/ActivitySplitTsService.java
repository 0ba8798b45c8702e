/*
 * Declares batch saving of ActivitySplitTs rows and looking them up by activity ID.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;

import java.util.List;

public interface ActivitySplitTsService {

    void batchSave(List<ActivitySplitTs> list);

    List<ActivitySplitTs> selectByActivityId(Long activityId);
}
