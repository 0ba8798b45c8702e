/*
 * Stores ActivitySplitTs rows in bulk and reads them back per activity, through the MyBatis-Plus
 * base service and its mapper.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivitySplitTsMapper;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ActivitySplitTsServiceImpl extends MyBaseService<ActivitySplitTsMapper, ActivitySplitTs> implements ActivitySplitTsService {

    @Override
    public void batchSave(List<ActivitySplitTs> list) {
        // A null or empty list does nothing, so callers can pass a split result without checking
        // it first.
        if (CollUtil.isNotEmpty(list)) {
            this.saveBatch(list);
        }
    }

    @Override
    public List<ActivitySplitTs> selectByActivityId(Long activityId) {
        // This query matches on activity ID alone and has no condition on a deleted flag.
        return baseMapper.selectList(Wrappers.<ActivitySplitTs>lambdaQuery()
                .eq(ActivitySplitTs::getActivityId, activityId));
    }
}
