/*
 * Publishes save, query, delete and status-switch routes for the rebate indicator master records
 * under /rebateIndicator. Each handler forwards its arguments to the service returned by
 * getBaseService() and sends back Result.ofSuccess of the service's answer; the controller itself
 * does no checks, conversion or error handling beyond Spring's parameter binding.
 */
package com.renrelin.sip.contract.interfaces.web.rebate;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.domain.rebate.service.RebateIndicatorService;
import com.renrelin.sip.contract.dto.RebateIndicatorDTO;
import com.renrelin.sip.contract.dto.query.RebateIndicatorQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorVO;
import com.renrelin.sip.enums.BaseStatus;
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
 * 返利指标主表 Controller
 * </p>
 */
@Tag(name = "返利指标主表")
@RestController
@RequestMapping("rebateIndicator")
@Slf4j
public class RebateIndicatorController extends MyBaseController<RebateIndicatorService> {

    /**
     * The injected map holds every RebateIndicatorService bean keyed by its bean name and is
     * handed whole to the base class.
     */
    public RebateIndicatorController(Map<String, RebateIndicatorService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * Save and update share this route; the RebateIndicatorVO produced by the service is returned
     * as the payload.
     */
    @Operation(summary = "保存或更新返利指标主表")
    @PostMapping("/saveOrUpdate")
    public Result<RebateIndicatorVO> saveOrUpdate(@RequestBody RebateIndicatorDTO dto){
        return Result.ofSuccess(getBaseService().saveOrUpdate(dto));
    }

    /**
     * Criteria come in the JSON body; the PageResult from the service is returned as it is.
     */
    @Operation(summary = "分页查询返利指标主表")
    @PostMapping("/pageList")
    public Result<PageResult<RebateIndicatorVO>> pageList(@RequestBody RebateIndicatorQueryDTO dto){
        return Result.ofSuccess(getBaseService().pageList(dto));
    }

    @Operation(summary = "返利指标主表详情")
    @GetMapping("/detail")
    public Result<RebateIndicatorVO> detail(@RequestParam Long id){
        return Result.ofSuccess(getBaseService().detail(id));
    }

    /**
     * Example: POST /rebateIndicator/delete?id=3 passes 3 to the service and returns its Boolean.
     */
    @Operation(summary = "删除返利指标主表")
    @PostMapping("/delete")
    public Result<Boolean> delete(@RequestParam Long id){
        return Result.ofSuccess(getBaseService().delete(id));
    }

    /**
     * Example: POST /rebateIndicator/isEnable?status=ENABLED&id=3; both parameters are required
     * and status must spell a BaseStatus constant, or the request fails before the service runs.
     */
    @Operation(summary = "启用或禁用返利指标主表 ENABLED or DISABLED")
    @PostMapping("/isEnable")
    public Result<Boolean> isEnable(@RequestParam BaseStatus status, @RequestParam Long id){
        return Result.ofSuccess(getBaseService().isEnable(status, id));
    }

}
