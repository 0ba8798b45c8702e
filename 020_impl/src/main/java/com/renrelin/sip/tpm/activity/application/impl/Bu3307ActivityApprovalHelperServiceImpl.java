/*
 * Overrides the approval helper's adjusted-cost list lookup only to log a fixed marker at info
 * level. It then returns the page the parent produces for the same query, unchanged.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.activity.dto.query.ActivityAdjustLogQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityAdjustLogVO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
class Bu3307ActivityApprovalHelperServiceImpl extends ActivityApprovalHelperServiceImpl {
    /**
     * 获取活动调整费用列表。
     *
     * @param logQuery 查询条件。
     */
    @Override
    public IPage<ActivityAdjustLogVO> getActivityChangeValueList(ActivityAdjustLogQuery logQuery) {
        log.info("Bu3307ActivityApprovalHelperServiceImpl====================================实现");
        return super.getActivityChangeValueList(logQuery);
    }
}
