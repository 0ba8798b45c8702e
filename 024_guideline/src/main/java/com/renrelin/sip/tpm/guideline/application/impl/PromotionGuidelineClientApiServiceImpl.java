/*
 * Implements the Feign-facing guideline API that other services call. It checks one or many
 * activities against guidelines, triggers a warning refresh after a workflow step for a given
 * activity code, and reads an activity's warnings. The warning read reuses the paged query of the
 * warning-info service with paging turned off, then copies each row into the client-side VO.
 */
package com.renrelin.sip.tpm.guideline.application.impl;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.activity.vo.ActivityCheckWarnVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.guideline.domain.activityWarnInfo.service.ActivityWarnInfoService;
import com.renrelin.sip.tpm.guideline.domain.activityWarnRefresh.service.ActivityWarnRefreshService;
import com.renrelin.sip.tpm.guideline.domain.guideline.service.PromotionGuidelineWarnService;
import com.renrelin.sip.tpm.guideline.dto.query.PromotionGuidelineWarnInfoQuery;
import com.renrelin.sip.tpm.guideline.feign.api.PromotionGuidelineClientApi;
import com.renrelin.sip.tpm.guideline.vo.ActivityWarnInfoVO;
import com.renrelin.sip.tpm.guideline.vo.PromotionGuidelineWarnInfoListVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class PromotionGuidelineClientApiServiceImpl extends BaseApplicationService implements PromotionGuidelineClientApi {
	
	@Resource
	private PromotionGuidelineWarnService promotionGuidelineWarnService;

	@Resource
	private ActivityWarnRefreshService warnRefreshService;

	@Resource
	private ActivityWarnInfoService activityWarnInfoService;
	
	/**
	 * Passes one activity straight to the warning service and returns its check result.
	 */
	@Override
	public ActivityCheckWarnVO checkGuideline(ActivityVO activityVO) {
		return promotionGuidelineWarnService.checkGuideline(activityVO);
	}

	/**
	 * Batch form of checkGuideline; the list is handed over whole, so ordering and handling of
	 * empty input are up to the warning service.
	 */
	@Override
	public List<ActivityCheckWarnVO> batchCheckGuideline(List<ActivityVO> activityList) {
		return promotionGuidelineWarnService.batchCheckGuideline(activityList);
	}

	/**
	 * Passes the activity code to the refresh service; nothing is returned to the caller.
	 */
	@Override
	public void toDealWorkFlowRefreshData(String activityCode) {
		warnRefreshService.toDealWorkFlowRefreshData(activityCode);
	}

	/**
	 * Builds a query keyed only by activity code so the same warning-info lookup used by the
	 * screens can serve this client call.
	 */
	@Override
	public List<ActivityWarnInfoVO> selectWarnInfoByCode(String activityCode) {
		PromotionGuidelineWarnInfoQuery query = new PromotionGuidelineWarnInfoQuery();
		query.setActivityCode(activityCode);
		// Marks the query as non-paginated before the lookup, so the call is not limited to one
		// page of results.
		query.nonPagination();
		PageResult<PromotionGuidelineWarnInfoListVO> warnInfo = activityWarnInfoService.getWarnInfo(query);
		// The page result itself is used without a null check; only its data list is checked, and
		// a null or empty list falls through to the empty return.
		if(CollUtil.isNotEmpty(warnInfo.getDatas())) {
			return warnInfo.getDatas().stream().map(x -> {
				ActivityWarnInfoVO activityWarnInfoVO = new ActivityWarnInfoVO();
				// Spring's copyProperties copies readable properties onto writable ones with the
				// same name and an assignable type; target fields with no match keep their
				// defaults.
				BeanUtils.copyProperties(x, activityWarnInfoVO);
				return activityWarnInfoVO;
			}).collect(Collectors.toList());
		}
		// Returns an immutable empty list, so callers must not add to it.
		return List.of();
	}
}
