/*
 * Exposes SFA execution results under /exec/result/client: lookup by ids, lookup by a query body,
 * and batch save. The two reads call the ActivityClientApi bean in this service and the save calls
 * the execution-result application service, each wrapped in a success Result. Unlike the other
 * client controllers it does not extend the base controller and has no tag.
 */
package com.renrelin.sip.tpm.activity.interfaces.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.application.ExecResultSfaApiService;
import com.renrelin.sip.tpm.activity.dto.ExecResultSfaSaveDTO;
import com.renrelin.sip.tpm.activity.dto.query.ExecResultSfaQuery;
import com.renrelin.sip.tpm.activity.feign.api.ActivityClientApi;
import com.renrelin.sip.tpm.activity.vo.ExecResultSfaVO;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 活动执行结果（SFA）client层（结案服务经 Feign ActivityClient 调用）
 */
@RestController
@RequestMapping("/exec/result/client")
public class ExecResultSfaClientController {

    /**
     * Handles both read endpoints.
     */
    @Resource
    private ActivityClientApi activityClientApi;

    /**
     * Handles only the batch save.
     */
    @Resource
    private ExecResultSfaApiService execResultSfaApiService;

    @Operation(summary = "按id查询SFA执行结果")
    @GetMapping("/getExecResultSfaListByIds")
    public Result<List<ExecResultSfaVO>> getExecResultSfaListByIds(@RequestParam("ids") List<Long> ids) {
        return Result.ofSuccess(activityClientApi.getExecResultSfaListByIds(ids));
    }

    @Operation(summary = "查询SFA执行结果")
    @PostMapping("/queryExecResultSfaList")
    public Result<List<ExecResultSfaVO>> queryExecResultSfaList(@RequestBody ExecResultSfaQuery query) {
        // Filtering is entirely up to the API call; this method passes the query through
        // unchanged.
        return Result.ofSuccess(activityClientApi.queryExecResultSfaList(query));
    }

    @Operation(summary = "批量保存SFA执行结果")
    @PostMapping("/saveBatch")
    public Result<List<ExecResultSfaVO>> batchSaveExecResultSfa(@RequestBody List<ExecResultSfaSaveDTO> saveDTOs) {
        // Returns the saved results as view objects, one list for the whole batch; each DTO's flag
        // is meant to come back on its result.
        return Result.ofSuccess(execResultSfaApiService.saveDtoBatch(saveDTOs));
    }
}
