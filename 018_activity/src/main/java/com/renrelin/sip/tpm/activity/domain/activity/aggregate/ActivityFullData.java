/*
 * Carries an activity's main record, its extend record, its items and its item stores together so
 * they can be passed as one value. It is a plain Lombok data holder with no logic.
 */
package com.renrelin.sip.tpm.activity.domain.activity.aggregate;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfoExtend;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemStore;

import java.util.List;

import lombok.Data;

/**
 * 活动全量数据：活动、扩展信息、活动规则及门店
 */
@Data
public class ActivityFullData {
    private ActivityInfo activityInfo;
    private ActivityInfoExtend activityInfoExtend;
    private List<ActivityItem> activityItems;
    private List<ActivityItemStore> activityItemStores;
}
