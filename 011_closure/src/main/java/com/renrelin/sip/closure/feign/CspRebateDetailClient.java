/*
 * Feign proxy that posts discount-slip notifications to the closure service: a delay, an account
 * change, an invalidation, and a request to turn a discount into payment or cash. Each call sends
 * a free-form fastjson JSONObject as the body, so its field names are not checked at compile time.
 */
package com.renrelin.sip.closure.feign;

import com.alibaba.fastjson.JSONObject;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
* @description  客户端接口
*/
@FeignClient(value = "closure", contextId = "cspRebateDetailClient")
public interface CspRebateDetailClient {

    /**
     * Result<?> gives callers only the status wrapper, with no typed payload.
     */
    @PostMapping(value = "/client/cspRebateDetail/delay")
    @Operation(summary = "折扣单-折扣延迟通知接口")
    Result<?> delay(@RequestBody JSONObject params);

    @PostMapping(value = "/client/cspRebateDetail/changeAccount")
    @Operation(summary = "折扣单-折扣改户头通知接口")
    Result<?> changeAccount(@RequestBody JSONObject params);

    @PostMapping(value = "/client/cspRebateDetail/invalidate")
    @Operation(summary = "折扣单-作废通知接口")
    public Result<?> invalidate(@RequestBody JSONObject params);

    @PostMapping(value = "/client/cspRebateDetail/transfer")
    @Operation(summary = "折扣转货款/转现金申请接口")
    Result<?> transfer(@RequestBody JSONObject params);
}
