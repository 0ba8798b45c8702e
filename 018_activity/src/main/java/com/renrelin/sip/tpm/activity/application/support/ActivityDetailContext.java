/*
 * Holds one activity's main record together with its item, item-extend, series-split and budget
 * lists. ActivityDetailSupport.queryDetailContext fills it, and the build methods there read it
 * back. Those build methods treat a null list as empty.
 */
package com.renrelin.sip.tpm.activity.application.support;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemExtend;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSeriesSplit;

import java.util.List;

import lombok.Data;

/**
 * 活动详情上下文：一次查出的活动主信息及其明细、扩展、品牌拆分与预算信息。
 */
@Data
public class ActivityDetailContext {

    private ActivityInfo activityInfo;

    private List<ActivityItem> activityItemList;

    private List<ActivityItemExtend> itemExtendList;

    private List<ActivityItemSeriesSplit> seriesSplitList;

    private List<ActivityBudgetInfo> budgetInfoList;
}
