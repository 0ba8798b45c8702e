/*
 * Receives rebate notifications under /api/rebate for delay, account change, invalidation and
 * transfer to payment or cash. Each endpoint takes the raw JSON body as a fastjson JSONObject and
 * passes it unchanged to the create method of its own service. It then returns an empty success
 * Result. This controller does no validation or mapping, so reading the payload is the job of the
 * services. If create throws, the success response is never built.
 */
package com.renrelin.sip.closure.interfaces.web;

import com.alibaba.fastjson.JSONObject;
import com.renrelin.sip.closure.domain.csp.change.service.CspRebateChangeAccountService;
import com.renrelin.sip.closure.domain.csp.delay.service.CspRebateDelayService;
import com.renrelin.sip.closure.domain.csp.invalidate.service.CspRebateInvalidateService;
import com.renrelin.sip.closure.domain.csp.transfer.service.CspRebateTransferApplyService;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * CSP折扣明细Controller
 */
@Tag(name = "CSP折扣明细Controller")
@RestController
@RequestMapping("/api/rebate")
public class CspRebateDetailController {

    /**
     * These four services are injected into fields through jakarta Resource, not through the
     * base-class service map that the other closure controllers use.
     */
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
    public Result<?> delay(@RequestBody JSONObject request){
        // The success result is built only after create returns normally, and nothing create
        // produces is sent back to the caller.
        cspRebateDelayService.create(request);
        return Result.ofSuccess();
    }

    @Operation(summary = "折扣单-折扣改户头通知接口")
    @PostMapping("/changeAccount")
    public Result<?> changeAccount(@RequestBody JSONObject request){
        // The body is passed on unchanged, so the change-account service alone decides which JSON
        // fields it needs.
        cspRebateChangeAccountService.create(request);
        return Result.ofSuccess();
    }

    @Operation(summary = "折扣单-作废通知接口")
    @PostMapping("/invalidate")
    public Result<?> invalidate(@RequestBody JSONObject request){
        // As with the other notifications, the caller receives an empty success Result, which
        // confirms receipt and carries no outcome data.
        cspRebateInvalidateService.create(request);
        return Result.ofSuccess();
    }

    @Operation(summary = "折扣转货款/转现金申请接口")
    @PostMapping("/transfer")
    public Result<?> transfer(@RequestBody JSONObject request){
        // This endpoint follows the same pass-through pattern; the transfer apply service handles
        // both payment and cash requests from the same untyped body.
        cspRebateTransferApplyService.create(request);
        return Result.ofSuccess();
    }

}
