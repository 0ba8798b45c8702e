/*
 * Application-layer facade for display-fee rules that passes each argument unchanged to the domain
 * service and returns its result. Only the paged listing adds a step. It reads the current token
 * user, hands it with the current time to the async status updater, and then runs the query. The
 * updater's return is not checked and nothing here waits on it. The order only guarantees that the
 * refresh is requested before the page is read.
 */
package com.renrelin.sip.tpm.guideline.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.application.ActivityDisplayFeeRuleApiService;
import com.renrelin.sip.tpm.guideline.domain.displayFee.service.ActivityDisplayFeeRuleService;
import com.renrelin.sip.tpm.guideline.dto.ActivityDisplayFeeRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayFeeRuleListQuery;
import com.renrelin.sip.tpm.guideline.infrastructure.async.ActivityDisplayFeeRuleAsyncStatusUpdater;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayFeeRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayFeeRuleVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 陈列费规则 Service 实现
 * </p>
 */
@Slf4j
@Service
public class ActivityDisplayFeeRuleApiServiceImpl extends BaseApplicationService implements ActivityDisplayFeeRuleApiService {

    @Resource
    private ActivityDisplayFeeRuleService activityDisplayFeeRuleService;
    /**
     * Used only by pageList; no other method here touches status refresh.
     */
    @Resource
    private ActivityDisplayFeeRuleAsyncStatusUpdater activityDisplayFeeRuleAsyncStatusUpdater;

    @Override
    public PageResult<ActivityDisplayFeeRuleListVO> pageList(ActivityDisplayFeeRuleListQuery query) {
        // Read on the request thread and passed to the updater explicitly, together with the
        // timestamp.
        TokenUser tokenUser = getTokenUser();
        activityDisplayFeeRuleAsyncStatusUpdater.tryRefreshAsync(LocalDateTime.now(), tokenUser);
        return activityDisplayFeeRuleService.pageList(query);
    }

    @Override
    public ActivityDisplayFeeRuleVO info(Long id) {
        return activityDisplayFeeRuleService.info(id);
    }

    @Override
    public ActivityDisplayFeeRuleVO save(ActivityDisplayFeeRuleDTO dto) {
        return activityDisplayFeeRuleService.save(dto);
    }

    @Override
    public Boolean submit(Long id) {
        return activityDisplayFeeRuleService.submit(id);
    }

    @Override
    public Long copy(Long id) {
        return activityDisplayFeeRuleService.copy(id);
    }

    @Override
    public Boolean delete(Long id) {
        return activityDisplayFeeRuleService.delete(id);
    }

    @Override
    public Boolean expire(Long id) {
        return activityDisplayFeeRuleService.expire(id);
    }
}
