/*
 * Maps the rebate indicator change-log endpoints under /rebateIndicatorChangeLog onto the service
 * obtained from getBaseService(), wrapping each service return value with Result.ofSuccess. It
 * offers save, paged query, detail and delete only, with no route for switching status.
 */
package com.renrelin.sip.contract.interfaces.web.rebate;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.domain.rebate.service.RebateIndicatorChangeLogService;
import com.renrelin.sip.contract.dto.RebateIndicatorChangeLogDTO;
import com.renrelin.sip.contract.dto.query.RebateIndicatorChangeLogQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorChangeLogVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 返利指标变更日志 Controller
 * </p>
 */
@Tag(name = "返利指标变更日志")
@RestController
@RequestMapping("rebateIndicatorChangeLog")
@Slf4j
public class RebateIndicatorChangeLogController extends MyBaseController<RebateIndicatorChangeLogService> {

    /**
     * Receives all RebateIndicatorChangeLogService beans keyed by bean name; which one handles a
     * call is decided by getBaseService().
     */
    public RebateIndicatorChangeLogController(Map<String, RebateIndicatorChangeLogService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * Creating and updating share this one route; which of the two happens is up to the service,
     * and the JSON body must be present.
     */
    @Operation(summary = "保存或更新返利指标变更日志")
    @PostMapping("/saveOrUpdate")
    public Result<RebateIndicatorChangeLogVO> saveOrUpdate(@RequestBody RebateIndicatorChangeLogDTO dto){
        return Result.ofSuccess(getBaseService().saveOrUpdate(dto));
    }

    /**
     * The query criteria are read from the JSON body, so this listing is a POST, e.g. POST
     * /rebateIndicatorChangeLog/pageList.
     */
    @Operation(summary = "分页查询返利指标变更日志")
    @PostMapping("/pageList")
    public Result<PageResult<RebateIndicatorChangeLogVO>> pageList(@RequestBody RebateIndicatorChangeLogQueryDTO dto){
        return Result.ofSuccess(getBaseService().pageList(dto));
    }

    /**
     * A GET with a required id query parameter, such as ?id=12; a request without id ends in a
     * binding error rather than a lookup with null.
     */
    @Operation(summary = "返利指标变更日志详情")
    @GetMapping("/detail")
    public Result<RebateIndicatorChangeLogVO> detail(@RequestParam Long id){
        return Result.ofSuccess(getBaseService().detail(id));
    }

    /**
     * Removal is a POST carrying the id as a request parameter; the Boolean the service returns is
     * passed back unchanged inside the Result.
     */
    @Operation(summary = "删除返利指标变更日志")
    @PostMapping("/delete")
    public Result<Boolean> delete(@RequestParam Long id){
        return Result.ofSuccess(getBaseService().delete(id));
    }

}
