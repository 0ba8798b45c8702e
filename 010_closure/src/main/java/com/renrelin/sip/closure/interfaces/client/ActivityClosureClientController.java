/*
 * Exposes activity closure lookups under /client/activityClosure/. Each endpoint passes its inputs
 * unchanged to the service returned by the base controller and wraps the answer in a success
 * Result. The three queries are the closure log for an activity or its items, the amounts that
 * close through the expense pool, and closure amounts keyed by string.
 */
package com.renrelin.sip.closure.interfaces.client;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.closure.domain.closure.service.ActivityClosureService;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Tag(name = "活动结案相关client")
@RestController
@RequestMapping("/client/activityClosure/")
public class ActivityClosureClientController extends MyBaseController<ActivityClosureService> {

    /**
     * Spring fills this map with each ActivityClosureService bean, keyed by bean name, and hands
     * it to the base controller.
     */
    public ActivityClosureClientController(Map<String, ActivityClosureService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "活动详情查询结案日志")
    @GetMapping("/getActivityClosureLog")
    public Result<List<ActivityClosureListVO>> getActivityClosureLog(@RequestParam(value = "activityCode", required = false) String activityCode,
                                                                    @RequestParam(value = "activityItemCodes", required = false) List<String> activityItemCodes) {
        return Result.ofSuccess(getBaseService().getActivityClosureLog(activityCode, activityItemCodes));
    }

    @Operation(summary = "查询活动结案走费用池的金额")
    @PostMapping("/getExpensePoolClosure")
    public Result<List<ActivityClosureListVO>> getExpensePoolClosure(@RequestBody List<String> activityItemCodes) {
        return Result.ofSuccess(getBaseService().getExpensePoolClosure(activityItemCodes));
    }

    @Operation(summary = "查询结案金额")
    @PostMapping("/queryClosureTs")
    public Result<Map<String,BigDecimal>> queryClosureTs(@RequestBody List<String> activityItemCodes) {
        return Result.ofSuccess(getBaseService().queryClosureTs(activityItemCodes));
    }

}
