/*
 * Offers one endpoint, POST /client/closure/expediting, which passes a business key to the closure
 * service's email expediting call and returns its map in a success Result.
 */
package com.renrelin.sip.closure.interfaces.client;

import com.renrelin.sip.closure.domain.closure.service.ActivityClosureService;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Tag(name = "结案相关")
@RestController
@RequestMapping("/client/closure")
public class ClosureClientController {
    @Resource
    private ActivityClosureService activityClosureService;

    @Operation(summary = "邮件催办")
    @PostMapping("expediting")
    Result<Map<String,Object>> closureExpediting(@RequestParam("businessKey") Long businessKey){
        return Result.ofSuccess(activityClosureService.closureExpediting(businessKey));
    }
}
