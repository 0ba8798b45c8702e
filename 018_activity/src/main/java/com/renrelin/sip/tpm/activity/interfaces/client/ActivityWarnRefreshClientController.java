/*
 * Exposes two endpoints under /client/activity/warnRefresh: one stores over-budget warning refresh
 * keys, given per budget control dimension, and one triggers the activity warning refresh. Both
 * delegate to the warn-refresh service chosen by the base controller and wrap its boolean in a
 * success Result. The first passes the keys on; the second takes no input.
 */
package com.renrelin.sip.tpm.activity.interfaces.client;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.application.ActivityWarnRefreshApiService;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;
import java.util.List;
import java.util.Map;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 活动预警刷新client层（预算服务经 Feign ActivityClient 调用）
 */
@Tag(name = "活动预警刷新Client")
@RestController
@RequestMapping("/client/activity/warnRefresh")
public class ActivityWarnRefreshClientController extends MyBaseController<ActivityWarnRefreshApiService> {

    /**
     * Receives all ActivityWarnRefreshApiService beans by bean name and passes them to the base
     * controller.
     */
    public ActivityWarnRefreshClientController(Map<String, ActivityWarnRefreshApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "保存超预算预警的刷新key（预算控制维度）")
    @PostMapping("/saveActivityWarnRefreshKey")
    public Result<Boolean> saveActivityWarnRefreshKey(@RequestParam("refreshKey") List<String> refreshKey) {
        // The service method is the budget-warn save; only the endpoint name says activity.
        return Result.ofSuccess(getBaseService().saveBudgetWarnRefreshData(refreshKey));
    }

    @Operation(summary = "刷新活动预警")
    @GetMapping("/refreshActivityWarn")
    public Result<Boolean> refreshActivityWarn() {
        // Takes no parameters and returns the service's boolean as is.
        return Result.ofSuccess(getBaseService().refreshActivityWarn());
    }
}
