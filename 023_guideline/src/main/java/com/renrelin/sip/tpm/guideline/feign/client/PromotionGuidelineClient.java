/*
 * Declares a Spring Cloud OpenFeign client bound to the service registered as "guideline". Spring
 * generates its implementation, turning each method into an HTTP POST to the mapped path. Activity
 * objects and lists are serialized into the request body, while activity codes travel as request
 * parameters. Most responses come back wrapped in Result.
 */
package com.renrelin.sip.tpm.guideline.feign.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.vo.ActivityCheckWarnVO;
import com.renrelin.sip.tpm.activity.vo.ActivityVO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayFeeRuleListQuery;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayFeeRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityWarnInfoVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 营销费用guideline对外接口
 */
@FeignClient("guideline")
public interface PromotionGuidelineClient {

    /**
     * 营销费用投前校验guideline
     */
    @PostMapping("/client/guideline/checkGuideline")
    Result<ActivityCheckWarnVO> checkGuideline(@RequestBody ActivityVO activityVO);

    /**
     * 活动审批操作触发guideline刷新数据更新/删除
     */
    @Operation(summary = "活动审批操作触发guideline刷新数据更新/删除")
    @PostMapping(value = "/client/guideline/workFlowRefreshData")
    void toDealWorkFlowRefreshData(@RequestParam("activityCode") String activityCode);

    /**
     * 查询活动guideline预警信息
     */
    @Operation(summary = "活动查询guideline预警信息")
    @PostMapping(value = "/client/guideline/selectWarnInfoByCode")
    Result<List<ActivityWarnInfoVO>> selectWarnInfoByCode(@RequestParam("activityCode") String activityCode);


    /**
     * Sends the whole list in a single request and receives a Result holding a list of check
     * outcomes. How those outcomes pair with the inputs is decided by the remote service.
     */
    @Operation(summary = "活动批量校验商贸政策")
    @PostMapping(value = "/client/guideline/batchCheckGuideline")
    Result<List<ActivityCheckWarnVO>> batchCheckGuideline(@RequestBody List<ActivityVO> activityList);

    /**
     * Unlike the other paths, this one lacks the /client/guideline prefix.
     * PromotionGuidelineClientApi has no matching method, so callers inject this client directly
     * and unwrap the Result themselves.
     */
    @Operation(summary = "分页查询单店陈列费标准")
    @PostMapping(value = "/activityDisplayFeeRule/pageList")
    Result<PageResult<ActivityDisplayFeeRuleListVO>> pageDisplayFeeRuleList(@RequestBody ActivityDisplayFeeRuleListQuery query);


}
