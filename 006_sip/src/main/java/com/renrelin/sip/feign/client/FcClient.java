/*
 * Declares the HTTP calls made to the fc-server service through a Spring Cloud OpenFeign client
 * looked up by that service name. Each method maps to one workflow or file endpoint and returns a
 * Result wrapper. Spring generates the implementation when Feign client scanning of this package
 * is switched on, so callers only inject the interface.
 */
package com.renrelin.sip.feign.client;

import com.renrelin.mp.flow.api.task.dto.FlowTaskDuePageDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoPageDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.model.Result;

import io.swagger.v3.oas.annotations.Operation;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * description: 调用fc的服务
 */
@FeignClient("fc-server")
public interface FcClient {

    /**
     * The node keys go as a repeated query parameter rather than a request body, even though the
     * call is a POST.
     */
    @Operation(summary = "根据节点key查询节点name")
    @PostMapping("workflow/node/queryNodeName")
    Result<Map<String,String>> queryNodeName(@RequestParam ("nodeKeys")List<String> nodeKeys);

    /**
     * All four filters are sent as query parameters of a GET, and status is passed as a plain
     * string.
     */
    @Operation(summary = "根据申请人查询已通过或者已拒绝的流程")
    @GetMapping("workflow/getInstanceTaskByUserId")
    Result<List<FlowTaskInfoVo>> getInstanceTaskByUserId(@RequestParam(value = "userId") Long userId,
                                                         @RequestParam(value = "status") String status,
                                                         @RequestParam(value = "startTime") LocalDateTime startTime,
                                                         @RequestParam(value = "endTime") LocalDateTime endTime);

    /**
     * Posts the same page DTO that getPendingBusinessExts uses, as a JSON body, but gets back a
     * string-keyed map of amounts instead of rows.
     */
    @Operation(summary = "从扩展字段获取待审批总金额")
    @PostMapping("workflow/approvalListTotalAmount")
    Result<Map<String, BigDecimal>> approvalListTotalAmount(@RequestBody FlowTaskInfoPageDto flowTaskInfoPageDto);

    /**
     * Shares the request body type with approvalListTotalAmount, so the same filter object can
     * drive both calls.
     */
    @Operation(summary = "从fc获取待审批单据")
    @PostMapping("workflow/getPendingBusinessExts")
    Result<List<FlowTaskDuePageDto>> getPendingBusinessExts(@RequestBody FlowTaskInfoPageDto flowTaskInfoPageDto);

    /**
     * The file ids are posted as a JSON array, and the reply is a string-to-string map.
     */
    @Operation(summary = "文件批量转换")
    @PostMapping("/file/convert")
    Result<Map<String,String>> convert(@RequestBody List<String> fileIds);

}
