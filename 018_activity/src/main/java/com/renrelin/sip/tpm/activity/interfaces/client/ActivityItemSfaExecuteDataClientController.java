/*
 * Exposes query, create and upsert operations for activity item SFA execution data under
 * /client/activity/itemSfaExecuteData. Spring passes all ActivityItemSfaExecuteDataApiService
 * beans to the constructor as a map keyed by bean name, which is handed to MyBaseController. Each
 * endpoint obtains its service through getBaseService() and wraps the result in Result.ofSuccess.
 */
package com.renrelin.sip.tpm.activity.interfaces.client;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.application.ActivityItemSfaExecuteDataApiService;
import com.renrelin.sip.tpm.activity.dto.ActivityItemSfaExecuteDataDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityItemSfaExecuteDataQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityItemSfaExecuteDataVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 活动明细SFA执行数据Controller
 */
@Tag(name = "活动明细SFA执行数据Client")
@RestController
@Slf4j
@RequestMapping("/client/activity/itemSfaExecuteData")
public class ActivityItemSfaExecuteDataClientController extends MyBaseController<ActivityItemSfaExecuteDataApiService> {
    public ActivityItemSfaExecuteDataClientController(Map<String, ActivityItemSfaExecuteDataApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "分页查询活动明细SFA执行数据")
    @PostMapping(value = "/pageList")
    public Result<PageResult<ActivityItemSfaExecuteDataVO>> pageList(@RequestBody ActivityItemSfaExecuteDataQueryDTO query){
        // Delegates paging to the service's pageList with the bound query body.
        return Result.ofSuccess(getBaseService().pageList(query));
    }

    @Operation(summary = "查询全部活动明细SFA执行数据")
    @PostMapping(value = "/list")
    public Result<List<ActivityItemSfaExecuteDataVO>> list(){
        // Takes no filter, so it returns every row that the service's list() yields.
        return Result.ofSuccess(getBaseService().list());
    }

    @Operation(summary = "新增活动明细SFA执行数据")
    @PostMapping(value = "/create")
    public Result<Boolean> create(@RequestBody ActivityItemSfaExecuteDataDTO dto){
        // No @Valid here, so unlike the upsert endpoints the DTO reaches the service without bean
        // validation at this layer.
        return Result.ofSuccess(getBaseService().create(dto));
    }

    @Operation(summary = "新增或更新活动明细SFA执行数据")
    @PostMapping(value = "/upsert")
    public Result<Boolean> upsert(@Valid @RequestBody ActivityItemSfaExecuteDataDTO dto) {
        // @Valid runs bean validation on the DTO first; a violation makes Spring reject the
        // request before the service is called.
        return Result.ofSuccess(getBaseService().upsert(dto));
    }

    @Operation(summary = "批量新增或更新活动明细SFA执行数据")
    @PostMapping(value = "/upsertBatch")
    public Result<Boolean> upsertBatch(@Valid @RequestBody List<@Valid ActivityItemSfaExecuteDataDTO> list) {
        // @Valid is placed on both the list and its element type, so each DTO in the batch is
        // marked for validation.
        return Result.ofSuccess(getBaseService().upsertBatch(list));
    }
}
