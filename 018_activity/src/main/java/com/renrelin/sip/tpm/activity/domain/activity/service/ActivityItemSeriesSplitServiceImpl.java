/*
 * Inserts brand split rows of activity rules in batch and reads all rows of one activity with an
 * equality lambda query.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemSeriesSplit;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemSeriesSplitMapper;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ActivityItemSeriesSplitServiceImpl extends MyBaseService<ActivityItemSeriesSplitMapper, ActivityItemSeriesSplit> implements ActivityItemSeriesSplitService {

    @Override
    public void batchInsert(List<ActivityItemSeriesSplit> list) {
        // A null or empty list is a no-op, so saveBatch never runs without rows.
        if (CollUtil.isNotEmpty(list)) {
            this.saveBatch(list);
        }
    }

    @Override
    public List<ActivityItemSeriesSplit> selectByActivityId(Long activityId) {
        // Unlike the rule-id lookup, this read has no input guard, so the query always runs.
        return baseMapper.selectList(Wrappers.<ActivityItemSeriesSplit>lambdaQuery()
                .eq(ActivityItemSeriesSplit::getActivityId, activityId));
    }
}
