/*
 * Batch insertion of activity budget info rows.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetInfo;

import java.util.List;

public interface ActivityBudgetInfoService {

    void batchInsert(List<ActivityBudgetInfo> list);
}
