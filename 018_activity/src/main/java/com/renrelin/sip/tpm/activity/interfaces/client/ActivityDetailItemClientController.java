/*
 * Exposes detail-item operations as POST endpoints under /client/activity/detailItem, each
 * returning the api service's result inside Result.ofSuccess. The constructor hands
 * MyBaseController the map of ActivityDetailItemApiService beans, which Spring keys by bean name,
 * and every handler works on whatever getBaseService returns. The four endpoints match those of
 * the controller under /activityDetailItem.
 */
package com.renrelin.sip.tpm.activity.interfaces.client;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.application.ActivityDetailItemApiService;
import com.renrelin.sip.tpm.activity.dto.ActivityDetailItemDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityDetailItemQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityDetailItemVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "活动详情明细Client")
@Slf4j
@RestController
@RequestMapping("/client/activity/detailItem")
public class ActivityDetailItemClientController extends MyBaseController<ActivityDetailItemApiService> {

    public ActivityDetailItemClientController(Map<String, ActivityDetailItemApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "分页查询活动详情明细")
    @PostMapping("/pageList")
    public Result<PageResult<ActivityDetailItemVO>> pageList(@RequestBody ActivityDetailItemQueryDTO query) {
        return Result.ofSuccess(getBaseService().pageList(query));
    }

    @Operation(summary = "查询全部活动详情明细")
    @PostMapping("/list")
    public Result<List<ActivityDetailItemVO>> list() {
        // Takes no request body and calls the api service's list method to fetch every detail
        // item.
        return Result.ofSuccess(getBaseService().list());
    }

    @Operation(summary = "新增活动详情明细")
    @PostMapping("/create")
    public Result<Boolean> create(@RequestBody ActivityDetailItemDTO dto) {
        // The Boolean from create is passed as the Result data, and a false value is wrapped the
        // same way as true.
        return Result.ofSuccess(getBaseService().create(dto));
    }

    @Operation(summary = "新增或更新活动详情明细")
    @PostMapping("/upsert")
    public Result<Boolean> upsert(@RequestBody ActivityDetailItemDTO dto) {
        // The api service may update a matching row or insert a new one; the response carries only
        // the Boolean outcome.
        return Result.ofSuccess(getBaseService().upsert(dto));
    }
}
