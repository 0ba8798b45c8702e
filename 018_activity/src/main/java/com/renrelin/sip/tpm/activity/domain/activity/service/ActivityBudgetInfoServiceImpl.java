/*
 * Inserts activity budget info rows in batch through the base service, skipping empty input.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetInfo;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityBudgetInfoMapper;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ActivityBudgetInfoServiceImpl extends MyBaseService<ActivityBudgetInfoMapper, ActivityBudgetInfo> implements ActivityBudgetInfoService {

    @Override
    public void batchInsert(List<ActivityBudgetInfo> list) {
        // A null or empty list is a no-op, so saveBatch never runs without rows.
        if (CollUtil.isNotEmpty(list)) {
            this.saveBatch(list);
        }
    }
}
