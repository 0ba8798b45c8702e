/*
 * Provides display-store access by passing calls to its mapper and the base service's batch save,
 * returning or skipping early on empty input.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemDisplayStore;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemDisplayStoreMapper;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ActivityItemDisplayStoreServiceImpl extends MyBaseService<ActivityItemDisplayStoreMapper, ActivityItemDisplayStore> implements ActivityItemDisplayStoreService {


    @Override
    public List<ActivityItemDisplayStore> selectByActivityId(Long activityId) {
        return baseMapper.selectByActivityId(activityId);
    }

    @Override
    public List<ActivityItemDisplayStore> selectByActivityItemIds(List<Long> activityItemIds) {
        // A null or empty id list returns an immutable empty list without querying.
        if (CollUtil.isEmpty(activityItemIds)) return Collections.emptyList();

        return baseMapper.selectByActivityItemIds(activityItemIds);
    }

    @Override
    public void batchInsert(List<ActivityItemDisplayStore> list) {
        // A null or empty list writes nothing; otherwise all rows go through saveBatch.
        if (CollUtil.isNotEmpty(list)) {
            this.saveBatch(list);
        }
    }

    @Override
    public void deleteByActivityId(Long activityId) {
        // Deletes through the mapper's realDeleteByActivityId for the given activity id.
        baseMapper.realDeleteByActivityId(activityId);
    }
}
