/*
 * Declares a Feign client that maps each method to an HTTP POST on the activity service under
 * /client/activity/detailItem, with every response wrapped in Result. Callers can fetch paged or
 * full lists of detail-item views, and create or upsert a single item sent as the JSON body.
 */
package com.renrelin.sip.tpm.activity.feign.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.dto.ActivityDetailItemDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityDetailItemQueryDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityDetailItemVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 活动详情
 *
 */
@FeignClient(value = "activity", contextId = "activityDetailItemClient", path = "/client/activity/detailItem")
public interface ActivityDetailItemClient {

    /**
     * 分页查询活动详情 明细
     */
    @PostMapping("/pageList")
    Result<PageResult<ActivityDetailItemVO>> pageList(@RequestBody ActivityDetailItemQueryDTO queryDTO);

    /**
     * Takes no arguments and sends no body, so no filter goes with this request.
     */
    @PostMapping("/list")
    Result<List<ActivityDetailItemVO>> list();

    /**
     * Sends the DTO as the JSON body and returns a Boolean inside Result.
     */
    @PostMapping("/create")
    Result<Boolean> create(@RequestBody ActivityDetailItemDTO activityDetailItemDTO);

    /**
     * Posts the same DTO type as create, but to /upsert.
     */
    @PostMapping("/upsert")
    Result<Boolean> upsert(@RequestBody ActivityDetailItemDTO activityDetailItemDTO);

}
