/*
 * Exposes POST /client/payment/getActivityItem for other services to page through activity items
 * that can be written off. The request body goes to the payment service chosen by the base
 * controller from the injected beans, and the page it returns is converted into a PageResult
 * wrapped in a success Result.
 */
package com.renrelin.sip.tpm.activity.interfaces.client;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.application.ActivityPaymentApiService;
import com.renrelin.sip.tpm.activity.dto.query.ActivityPaymentQuery;
import com.renrelin.sip.tpm.activity.vo.ActivityPaymentItemVO;
import com.renrelin.sip.vo.PageResult;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;
import java.util.Map;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 活动付款client层（核销服务经 Feign ActivityClient 调用）
 */
@Tag(name = "活动付款Client")
@RestController
@RequestMapping("/client/payment")
public class ActivityPaymentClientController extends MyBaseController<ActivityPaymentApiService> {

    /**
     * Spring supplies every ActivityPaymentApiService bean keyed by bean name; the base controller
     * keeps this map and getBaseService reads from it.
     */
    public ActivityPaymentClientController(Map<String, ActivityPaymentApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "分页查询可核销的活动明细")
    @PostMapping("/getActivityItem")
    public Result<PageResult<ActivityPaymentItemVO>> getActivityItem(@RequestBody ActivityPaymentQuery query) {
        // restPage reshapes the service's page into the PageResult form the client expects.
        return Result.ofSuccess(PageResult.restPage(getBaseService().getActivityItem(query)));
    }
}
