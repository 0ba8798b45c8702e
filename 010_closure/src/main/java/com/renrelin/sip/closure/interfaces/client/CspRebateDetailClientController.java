/*
 * Receives four kinds of rebate-order notices as raw JSON bodies under /client/cspRebateDetail:
 * delay, account change, invalidation and transfer application. Each body goes unchanged to the
 * create method of its own service. Each endpoint returns an empty success Result once create
 * returns and discards any value create gives back, so failures reach the caller only as
 * exceptions.
 */
package com.renrelin.sip.closure.interfaces.client;

import com.alibaba.fastjson.JSONObject;
import com.renrelin.sip.closure.domain.csp.change.service.CspRebateChangeAccountService;
import com.renrelin.sip.closure.domain.csp.delay.service.CspRebateDelayService;
import com.renrelin.sip.closure.domain.csp.invalidate.service.CspRebateInvalidateService;
import com.renrelin.sip.closure.domain.csp.transfer.service.CspRebateTransferApplyService;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Tag(name = "CSP折扣明细client")
@RestController
@RequestMapping("/client/cspRebateDetail")
public class CspRebateDetailClientController {

    @Resource
    private CspRebateDelayService cspRebateDelayService;

    @Resource
    private CspRebateChangeAccountService cspRebateChangeAccountService;

    @Resource
    private CspRebateInvalidateService cspRebateInvalidateService;

    @Resource
    private CspRebateTransferApplyService cspRebateTransferApplyService;

    @Operation(summary = "折扣单-折扣延迟通知接口")
    @PostMapping("/delay")
    public Result<?> delay(@RequestBody JSONObject data){
        // The raw JSON is passed through without checks; validation, if any, happens in the
        // service.
        cspRebateDelayService.create(data);
        return Result.ofSuccess();
    }

    @Operation(summary = "折扣单-折扣改户头通知接口")
    @PostMapping("/changeAccount")
    public Result<?> changeAccount(@RequestBody JSONObject data){
        cspRebateChangeAccountService.create(data);
        return Result.ofSuccess();
    }

    @Operation(summary = "折扣单-作废通知接口")
    @PostMapping("/invalidate")
    public Result<?> invalidate(@RequestBody JSONObject data){
        cspRebateInvalidateService.create(data);
        return Result.ofSuccess();
    }

    @Operation(summary = "折扣转货款/转现金申请接口")
    @PostMapping("/transfer")
    public Result<?> transfer(@RequestBody JSONObject data){
        // The transfer service needs a nested "data" object and writes header and items in one
        // transaction, so an error here means none of them were stored.
        cspRebateTransferApplyService.create(data);
        return Result.ofSuccess();
    }

}
