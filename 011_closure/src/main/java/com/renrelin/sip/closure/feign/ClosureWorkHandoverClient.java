/*
 * Spring Cloud OpenFeign proxy for work handover calls on the closure service: one endpoint pages
 * through handover records and another submits a handover, each sending its DTO as the JSON
 * request body.
 */
package com.renrelin.sip.closure.feign;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.vo.PageResult;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Third client bound to "closure"; its own contextId keeps it apart from the other closure clients.
 */
@FeignClient(value = "closure", contextId = "closureWorkHandoverClient")
public interface ClosureWorkHandoverClient {
    /**
     * Paging criteria travel inside the query DTO, and the page comes back wrapped in PageResult
     * inside Result.
     */
    @PostMapping("/client/closure/workHandover/queryList")
    Result<PageResult<WorkHandoverListVO>> closureWorkHandoverQueryList(@RequestBody WorkHandoverListQueryDTO workHandoverListQueryDTO);

    @PostMapping(value = "/client/closure/workHandover")
    Result<Boolean> closureWorkHandover(@RequestBody WorkHandoverDTO workHandover);
}
