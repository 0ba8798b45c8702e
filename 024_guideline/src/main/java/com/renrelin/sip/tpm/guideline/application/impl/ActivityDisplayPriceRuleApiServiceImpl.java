/*
 * Delegates display-price rule requests to the domain service and returns its results untouched.
 * Before each paged listing, it takes the current token user and the current time and asks the
 * async status updater to refresh rule statuses. It ignores what that call returns and only then
 * runs the list query. The other six methods are one-line forwards keyed by id or DTO.
 */
package com.renrelin.sip.tpm.guideline.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.guideline.application.ActivityDisplayPriceRuleApiService;
import com.renrelin.sip.tpm.guideline.domain.displayprice.service.ActivityDisplayPriceRuleService;
import com.renrelin.sip.tpm.guideline.dto.ActivityDisplayPriceRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayPriceRuleListQuery;
import com.renrelin.sip.tpm.guideline.infrastructure.async.ActivityDisplayPriceRuleAsyncStatusUpdater;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayPriceRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayPriceRuleVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

/**
 * @Description 陈列价规则接口服务
 */
@Service
public class ActivityDisplayPriceRuleApiServiceImpl extends BaseApplicationService implements ActivityDisplayPriceRuleApiService {

    @Resource
    private ActivityDisplayPriceRuleService activityDisplayPriceRuleService;
    /**
     * Triggered only from pageList, once per list request.
     */
    @Resource
    private ActivityDisplayPriceRuleAsyncStatusUpdater activityDisplayPriceRuleAsyncStatusUpdater;

    @Override
    public PageResult<ActivityDisplayPriceRuleListVO> pageList(ActivityDisplayPriceRuleListQuery query) {
        // The user is captured within the request and passed to the updater along with the
        // timestamp.
        TokenUser tokenUser = getTokenUser();
        activityDisplayPriceRuleAsyncStatusUpdater.tryRefreshAsync(LocalDateTime.now(), tokenUser);
        return activityDisplayPriceRuleService.pageList(query);
    }

    @Override
    public ActivityDisplayPriceRuleVO info(Long id) {
        return activityDisplayPriceRuleService.info(id);
    }

    @Override
    public ActivityDisplayPriceRuleVO save(ActivityDisplayPriceRuleDTO dto) {
        return activityDisplayPriceRuleService.save(dto);
    }

    @Override
    public Boolean submit(Long id) {
        return activityDisplayPriceRuleService.submit(id);
    }

    /**
     * Returns whatever view object the domain copy produces, unlike the fee rule service, which
     * returns a Long.
     */
    @Override
    public ActivityDisplayPriceRuleVO copy(Long id) {
        return activityDisplayPriceRuleService.copy(id);
    }

    @Override
    public Boolean delete(Long id) {
        return activityDisplayPriceRuleService.delete(id);
    }

    @Override
    public Boolean expire(Long id) {
        return activityDisplayPriceRuleService.expire(id);
    }
}
