/*
 * Inserts rule extension rows in batch through the base service, skipping empty input.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItemExtend;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemExtendMapper;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ActivityItemExtendServiceImpl extends MyBaseService<ActivityItemExtendMapper, ActivityItemExtend> implements ActivityItemExtendService {

    @Override
    public void batchInsert(List<ActivityItemExtend> list) {
        // A null or empty list is a no-op, so saveBatch never runs without rows.
        if (CollUtil.isNotEmpty(list)) {
            this.saveBatch(list);
        }
    }
}
