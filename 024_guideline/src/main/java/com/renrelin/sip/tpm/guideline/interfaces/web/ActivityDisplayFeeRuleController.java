/*
 * Manages display fee rules under /activityDisplayFeeRule through endpoints to list, view, save,
 * submit, copy, delete and expire. Each handler hands its path id or request body straight to the
 * service from the inherited getBaseService() and wraps the reply with Result.ofSuccess. Nothing
 * is validated or branched on here. Every endpoint is POST, including the read-only list and
 * detail calls.
 */
package com.renrelin.sip.tpm.guideline.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.guideline.application.ActivityDisplayFeeRuleApiService;
import com.renrelin.sip.tpm.guideline.dto.ActivityDisplayFeeRuleDTO;
import com.renrelin.sip.tpm.guideline.dto.query.ActivityDisplayFeeRuleListQuery;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayFeeRuleListVO;
import com.renrelin.sip.tpm.guideline.vo.ActivityDisplayFeeRuleVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 单店陈列费标准 Controller
 */
@Slf4j
@Tag(name = "单店陈列费标准")
@RestController
@RequestMapping(value = "/activityDisplayFeeRule")
public class ActivityDisplayFeeRuleController extends MyBaseController<ActivityDisplayFeeRuleApiService> {

    /**
     * Spring injects every ActivityDisplayFeeRuleApiService bean as a map keyed by bean name. This
     * constructor only passes that map on to MyBaseController.
     */
    public ActivityDisplayFeeRuleController(Map<String, ActivityDisplayFeeRuleApiService> serviceImplMap) {
        super(serviceImplMap);
    }


    @Operation(summary = "列表")
    @PostMapping("/pageList")
    public Result<PageResult<ActivityDisplayFeeRuleListVO>> pageList(@RequestBody ActivityDisplayFeeRuleListQuery query){
        // Paging and filter fields come in the JSON body, and the service's PageResult is returned
        // unchanged inside the success wrapper.
        return Result.ofSuccess(getBaseService().pageList(query));
    }

    @Operation(summary = "详情")
    @PostMapping("/info/{id}")
    public Result<ActivityDisplayFeeRuleVO> info(@PathVariable("id") Long id){
        return Result.ofSuccess(getBaseService().info(id));
    }

    @Operation(summary = "保存")
    @PostMapping("/save")
    public Result<ActivityDisplayFeeRuleVO> save(@RequestBody ActivityDisplayFeeRuleDTO dto){
        return Result.ofSuccess(getBaseService().save(dto));
    }

    @Operation(summary = "提交")
    @PostMapping("/submit/{id}")
    public Result<Boolean> submit(@PathVariable("id") Long id){
        return Result.ofSuccess(getBaseService().submit(id));
    }

    @Operation(summary = "复制")
    @PostMapping("/copy/{id}")
    public Result<Long> copy(@PathVariable("id") Long id){
        // The service returns a Long here. The copy endpoints of the price and closure rule
        // controllers return a full VO instead.
        return Result.ofSuccess(getBaseService().copy(id));
    }

    @Operation(summary = "删除")
    @PostMapping("/delete/{id}")
    public Result<Boolean> delete(@PathVariable("id") Long id){
        // A false returned by the service is still wrapped with Result.ofSuccess, so callers must
        // read the Boolean rather than the envelope.
        return Result.ofSuccess(getBaseService().delete(id));
    }

    @Operation(summary = "失效")
    @PostMapping("/expire/{id}")
    public Result<Boolean> expire(@PathVariable("id") Long id){
        // As with submit and delete, the Boolean passes through as is, and false still arrives
        // inside a success Result.
        return Result.ofSuccess(getBaseService().expire(id));
    }

}
