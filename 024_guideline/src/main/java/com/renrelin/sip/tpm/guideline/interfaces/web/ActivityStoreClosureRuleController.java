/*
 * Manages store closure rules under /activityStoreClosureRule through endpoints to list, view,
 * save, submit, copy, delete and expire. Each POST handler passes its id or JSON body directly to
 * the service from the inherited getBaseService() and returns the outcome wrapped by
 * Result.ofSuccess. This class does no checking or transformation itself.
 */
package com.renrelin.sip.tpm.guideline.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.guideline.application.ActivityStoreClosureRuleApiService;
import com.renrelin.sip.tpm.guideline.dto.ActivityStoreClosureRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityStoreClosureRuleListQuery;
import com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityStoreClosureRuleVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 活动门店结案规则 Controller
 */
@Tag(name = "活动门店结案规则")
@RestController
@RequestMapping(value = "/activityStoreClosureRule")
public class ActivityStoreClosureRuleController extends MyBaseController<ActivityStoreClosureRuleApiService> {

    /**
     * Spring supplies every ActivityStoreClosureRuleApiService bean in a map keyed by bean name,
     * and the map is passed to MyBaseController unchanged.
     */
    public ActivityStoreClosureRuleController(Map<String, ActivityStoreClosureRuleApiService> serviceImplMap) {
        super(serviceImplMap);
    }


    @Operation(summary = "列表")
    @PostMapping("/pageList")
    public Result<PageResult<ActivityStoreClosureRuleListVO>> pageList(@RequestBody ActivityStoreClosureRuleListQuery query){
        // List filters and paging travel in the POST body, and the PageResult from the service is
        // returned as is.
        return Result.ofSuccess(getBaseService().pageList(query));
    }

    @Operation(summary = "详情")
    @PostMapping("/info/{id}")
    public Result<ActivityStoreClosureRuleVO> info(@PathVariable("id") Long id){
        return Result.ofSuccess(getBaseService().info(id));
    }

    @Operation(summary = "保存")
    @PostMapping("/save")
    public Result<ActivityStoreClosureRuleVO> save(@RequestBody ActivityStoreClosureRuleDTO dto){
        // The returned VO is whatever the service produces after saving the DTO. No input checks
        // are made in this layer.
        return Result.ofSuccess(getBaseService().save(dto));
    }

    @Operation(summary = "提交")
    @PostMapping("/submit/{id}")
    public Result<Boolean> submit(@PathVariable("id") Long id){
        // The Boolean from the service is wrapped as success, so a false outcome must be read from
        // the payload.
        return Result.ofSuccess(getBaseService().submit(id));
    }

    @Operation(summary = "复制")
    @PostMapping("/copy/{id}")
    public Result<ActivityStoreClosureRuleVO> copy(@PathVariable("id") Long id){
        // Returns the copied rule as a VO, matching the price rule controller but not the fee rule
        // one, which returns a Long.
        return Result.ofSuccess(getBaseService().copy(id));
    }

    @Operation(summary = "删除")
    @PostMapping("/delete/{id}")
    public Result<Boolean> delete(@PathVariable("id") Long id){
        // Success wrapping applies even when the service reports false.
        return Result.ofSuccess(getBaseService().delete(id));
    }

    @Operation(summary = "失效")
    @PostMapping("/expire/{id}")
    public Result<Boolean> expire(@PathVariable("id") Long id){
        // Like delete and submit, the Boolean payload carries the real outcome.
        return Result.ofSuccess(getBaseService().expire(id));
    }

}
