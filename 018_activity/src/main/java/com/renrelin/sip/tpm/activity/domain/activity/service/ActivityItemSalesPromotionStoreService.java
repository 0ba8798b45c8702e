/*
 * Batch insert and lookup by rule ids for sales-promotion stores of activity rules.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSalesPromotionStore;

import java.util.List;

public interface ActivityItemSalesPromotionStoreService {

    void batchInsert(List<ActivityItemSalesPromotionStore> list);

    List<ActivityItemSalesPromotionStore> selectByActivityItemIds(List<Long> activityItemIds);
}
