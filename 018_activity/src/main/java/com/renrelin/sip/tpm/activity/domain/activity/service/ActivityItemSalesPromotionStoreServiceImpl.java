/*
 * Inserts sales-promotion store rows of activity rules in batch and reads them by rule ids through
 * a lambda query, returning early on empty input.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSalesPromotionStore;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemSalesPromotionStoreMapper;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ActivityItemSalesPromotionStoreServiceImpl extends MyBaseService<ActivityItemSalesPromotionStoreMapper, ActivityItemSalesPromotionStore> implements ActivityItemSalesPromotionStoreService {

    @Override
    public void batchInsert(List<ActivityItemSalesPromotionStore> list) {
        // A null or empty list is a no-op, so saveBatch never runs without rows.
        if (CollUtil.isNotEmpty(list)) {
            this.saveBatch(list);
        }
    }

    @Override
    public List<ActivityItemSalesPromotionStore> selectByActivityItemIds(List<Long> activityItemIds) {
        // Returns an empty list for null or empty ids, so the IN clause below is never built from
        // an empty list.
        if (CollUtil.isEmpty(activityItemIds)) return Collections.emptyList();

        // One query over all given rule ids; duplicate ids in the list simply repeat inside the IN
        // clause.
        return baseMapper.selectList(Wrappers.<ActivityItemSalesPromotionStore>lambdaQuery()
                .in(ActivityItemSalesPromotionStore::getActivityItemId, activityItemIds));
    }
}
