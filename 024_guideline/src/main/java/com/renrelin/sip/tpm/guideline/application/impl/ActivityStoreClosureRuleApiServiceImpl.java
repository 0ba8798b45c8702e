/*
 * Serves the store-closure rule screens by passing listing, detail, save, submit, copy, delete and
 * expire requests to the domain service unchanged. Only the paged listing does extra work: it
 * first hands the current time and the calling user to the async status updater, then runs the
 * query. Nothing here holds state between calls beyond the two injected services.
 */
package com.renrelin.sip.tpm.guideline.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.application.ActivityStoreClosureRuleApiService;
import com.renrelin.sip.tpm.guideline.domain.storeclosure.service.ActivityStoreClosureRuleService;
import com.renrelin.sip.tpm.guideline.dto.ActivityStoreClosureRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityStoreClosureRuleListQuery;
import com.renrelin.sip.tpm.guideline.infrastructure.async.ActivityStoreClosureRuleAsyncStatusUpdater;
import com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

@Service
public class ActivityStoreClosureRuleApiServiceImpl extends BaseApplicationService implements ActivityStoreClosureRuleApiService {

    /**
     * Domain service that does all the real work; every method except the status refresh forwards
     * its argument to it and returns its result as-is.
     */
    @Resource
    private ActivityStoreClosureRuleService activityStoreClosureRuleService;

    @Resource
    private ActivityStoreClosureRuleAsyncStatusUpdater activityStoreClosureRuleAsyncStatusUpdater;

    @Override
    public PageResult<ActivityStoreClosureRuleListVO> pageList(ActivityStoreClosureRuleListQuery query) {
        // The user is read from the base application service here, on the request thread, and
        // passed explicitly so the updater does not have to look it up itself.
        TokenUser operator = getTokenUser();
        // The refresh request is made before the query, but nothing from this call is used and the
        // listing result comes only from the domain service below.
        activityStoreClosureRuleAsyncStatusUpdater.tryRefreshAsync(LocalDateTime.now(), operator);
        return activityStoreClosureRuleService.pageList(query);
    }

    @Override
    public ActivityStoreClosureRuleVO info(Long id) {
        return activityStoreClosureRuleService.info(id);
    }

    @Override
    public ActivityStoreClosureRuleVO save(ActivityStoreClosureRuleDTO dto) {
        return activityStoreClosureRuleService.save(dto);
    }

    @Override
    public Boolean submit(Long id) {
        return activityStoreClosureRuleService.submit(id);
    }

    @Override
    public ActivityStoreClosureRuleVO copy(Long id) {
        return activityStoreClosureRuleService.copy(id);
    }

    @Override
    public Boolean delete(Long id) {
        return activityStoreClosureRuleService.delete(id);
    }

    @Override
    public Boolean expire(Long id) {
        return activityStoreClosureRuleService.expire(id);
    }
}
