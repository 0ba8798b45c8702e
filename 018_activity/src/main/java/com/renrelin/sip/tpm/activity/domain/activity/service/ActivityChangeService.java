/*
 * Records and queries field-level change logs of activities.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.dto.query.ActivityAdjustLogQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityAdjustLogVO;

public interface ActivityChangeService {

    IPage<ActivityAdjustLogVO> getActivityChangeValueList(ActivityAdjustLogQuery query);

    /**
     * Compares a changed activity with its previous version and writes the differences as
     * adjustment log entries.
     */
    void compareInfo(ActivityInfo newInfo, ActivityInfo oldInfo);

    /**
     * Removes the adjustment log of the activity id.
     */
    void deleteAdjustLog(Long activityId);
}
