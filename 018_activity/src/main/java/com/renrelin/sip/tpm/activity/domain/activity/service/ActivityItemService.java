/*
 * Activity rule operations: the paged list of rules needing closure, batch insert, per-activity
 * read and effective master data by rule codes.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.dto.query.NeedClosureActivityItemQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityItemMasterDataVO;
import com.renrelin.sip.tpm.activity.vo.activity.ActivityClosureItemDetailVO;
import com.renrelin.sip.vo.PageResult;
import java.util.List;

public interface ActivityItemService {

    /**
     * Rules that need closure, wrapped in a page result built from the query.
     */
    PageResult<ActivityClosureItemDetailVO> queryNeedClosureActivityItem(NeedClosureActivityItemQuery query);

    void batchInsert(List<ActivityItem> list);

    List<ActivityItem> selectByActivityId(Long activityId);

    List<ActivityItemMasterDataVO> selectEffectiveMasterDataByItemCodes(List<String> activityItemCodes);
}
