package com.renrelin.sip.closure.feign;

import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Feign proxy for the "closure" service; several interfaces here share that service name, so each
 * has its own contextId.
 */
@FeignClient(value = "closure", contextId = "closureClient")
public interface ClosureClient {
    /**
     * The business key goes as a query parameter, not a body, and the call needs a non-null key.
     */
    @PostMapping(value = "/client/closure/expediting")
    @Operation(summary = "邮件催办")
    Result<Map<String, Object>> closureExpediting(@RequestParam("businessKey") Long businessKey);
}
