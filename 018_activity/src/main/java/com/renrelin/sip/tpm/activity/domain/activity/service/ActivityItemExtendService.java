/*
 * Batch insertion of activity rule extension rows.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemExtend;

import java.util.List;

public interface ActivityItemExtendService {

    void batchInsert(List<ActivityItemExtend> list);
}
