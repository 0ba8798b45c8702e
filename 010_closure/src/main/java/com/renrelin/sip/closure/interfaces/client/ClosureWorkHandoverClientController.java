/*
 * Handles closure work handover at /client/closure/workHandover. One endpoint returns a page of
 * handover entries for a query, and the other carries out a handover and returns the service's
 * boolean. Both delegate to the service from the base controller and wrap the result in a success
 * Result.
 */
package com.renrelin.sip.closure.interfaces.client;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.closure.domain.closure.service.ClosureWorkHandoverService;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Tag(name = "结案工作交接client")
@RestController
public class ClosureWorkHandoverClientController extends MyBaseController<ClosureWorkHandoverService> {

    /**
     * Hands every ClosureWorkHandoverService bean, keyed by bean name, to the base controller.
     */
    public ClosureWorkHandoverClientController(Map<String, ClosureWorkHandoverService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * The class has no class-level request mapping, so each method declares its full path.
     */
    @PostMapping("/client/closure/workHandover/queryList")
    Result<PageResult<WorkHandoverListVO>> closureWorkHandoverQueryList(@RequestBody WorkHandoverListQueryDTO workHandoverListQueryDTO){
        return Result.ofSuccess(getBaseService().closureWorkHandoverQueryList(workHandoverListQueryDTO));
    }

    @PostMapping("/client/closure/workHandover")
    Result<Boolean> closureWorkHandover(@RequestBody WorkHandoverDTO workHandoverDTO){
        return Result.ofSuccess(getBaseService().closureWorkHandover(workHandoverDTO));
    }
}
