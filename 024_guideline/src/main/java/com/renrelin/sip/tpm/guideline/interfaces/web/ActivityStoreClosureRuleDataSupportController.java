/*
 * Provides the store type dropdown for the store closure rule screens through one GET endpoint.
 * The endpoint returns the CommonVO list from the service obtained via getBaseService(), wrapped
 * as a success.
 */
package com.renrelin.sip.tpm.guideline.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.guideline.application.ActivityStoreClosureRuleDataSupportApiService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 活动门店结案规则数据源 Controller
 */
@Tag(name = "活动门店结案规则数据源")
@RestController
@RequestMapping(value = "/activityStoreClosureRule/dataSupport")
public class ActivityStoreClosureRuleDataSupportController extends MyBaseController<ActivityStoreClosureRuleDataSupportApiService> {

    /**
     * Passes the bean-name-keyed map of ActivityStoreClosureRuleDataSupportApiService beans to the
     * base controller.
     */
    public ActivityStoreClosureRuleDataSupportController(Map<String, ActivityStoreClosureRuleDataSupportApiService> serviceImplMap) {
        super(serviceImplMap);
    }


    @Operation(summary = "门店类型列表")
    @GetMapping("/storeTypeList")
    public Result<List<CommonVO>> storeTypeList(){
        // Takes no input and returns the service's store type options unchanged.
        return Result.ofSuccess(getBaseService().storeTypeList());
    }


}
