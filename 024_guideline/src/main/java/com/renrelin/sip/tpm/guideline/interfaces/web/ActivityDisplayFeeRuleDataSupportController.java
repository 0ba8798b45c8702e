/*
 * Supplies city dropdown data for the display fee rule screens through a single GET endpoint. The
 * endpoint passes an optional name to the service obtained from getBaseService() and wraps the
 * CommonVO list it returns.
 */
package com.renrelin.sip.tpm.guideline.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.guideline.application.ActivityDisplayFeeRuleDataSupportApiService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 单店陈列费标准 数据源 Controller
 */
@Slf4j
@Tag(name = "单店陈列费标准数据源")
@RestController
@RequestMapping(value = "/activityDisplayFeeRule/dataSupport")
public class ActivityDisplayFeeRuleDataSupportController extends MyBaseController<ActivityDisplayFeeRuleDataSupportApiService> {

    /**
     * Receives all ActivityDisplayFeeRuleDataSupportApiService beans keyed by bean name and hands
     * them to the base controller.
     */
    public ActivityDisplayFeeRuleDataSupportController(Map<String, ActivityDisplayFeeRuleDataSupportApiService> serviceImplMap) {
        super(serviceImplMap);
    }


    @Operation(summary = "城市下拉")
    @GetMapping("/cityList")
    public Result<List<CommonVO>> cityList(@RequestParam(value = "name",required = false) String name){
        // Because the name parameter is optional, the service receives null when it is omitted.
        return Result.ofSuccess(getBaseService().cityList(name));
    }

}
