/*
 * Provides the HTTP routes for rebate pool mapping configuration under /rebatePoolMapping. Every
 * route delegates to the service from getBaseService() with the arguments Spring has bound and
 * returns Result.ofSuccess of what the service gives back, leaving all rules and storage to the
 * service.
 */
package com.renrelin.sip.contract.interfaces.web.rebate;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.domain.rebate.service.RebatePoolMappingService;
import com.renrelin.sip.contract.dto.RebatePoolMappingDTO;
import com.renrelin.sip.contract.dto.query.RebatePoolMappingQueryDTO;
import com.renrelin.sip.contract.vo.RebatePoolMappingVO;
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
 * 返利池映射配置 Controller
 * </p>
 */
@Tag(name = "返利池映射配置")
@RestController
@RequestMapping("rebatePoolMapping")
@Slf4j
public class RebatePoolMappingController extends MyBaseController<RebatePoolMappingService> {

    /**
     * Spring fills the map with each RebatePoolMappingService bean under its bean name; the map is
     * passed on whole to the base class.
     */
    public RebatePoolMappingController(Map<String, RebatePoolMappingService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * A required JSON body is bound to RebatePoolMappingDTO; a missing body is rejected before the
     * service is called.
     */
    @Operation(summary = "保存或更新返利池映射配置")
    @PostMapping("/saveOrUpdate")
    public Result<RebatePoolMappingVO> saveOrUpdate(@RequestBody RebatePoolMappingDTO dto){
        return Result.ofSuccess(getBaseService().saveOrUpdate(dto));
    }

    /**
     * Filters travel in the JSON body, which is why this listing is a POST.
     */
    @Operation(summary = "分页查询返利池映射配置")
    @PostMapping("/pageList")
    public Result<PageResult<RebatePoolMappingVO>> pageList(@RequestBody RebatePoolMappingQueryDTO dto){
        return Result.ofSuccess(getBaseService().pageList(dto));
    }

    /**
     * Example: GET /rebatePoolMapping/detail?id=9; id is required, so its absence fails binding.
     */
    @Operation(summary = "返利池映射配置详情")
    @GetMapping("/detail")
    public Result<RebatePoolMappingVO> detail(@RequestParam Long id){
        return Result.ofSuccess(getBaseService().detail(id));
    }

    /**
     * Deletion is a POST with the id as a request parameter, e.g. POST
     * /rebatePoolMapping/delete?id=9.
     */
    @Operation(summary = "删除返利池映射配置")
    @PostMapping("/delete")
    public Result<Boolean> delete(@RequestParam Long id){
        return Result.ofSuccess(getBaseService().delete(id));
    }

    /**
     * status is bound from its enum constant name, so status=ENABLED&id=9 yields
     * BaseStatus.ENABLED and 9; any other spelling fails conversion.
     */
    @Operation(summary = "启用或禁用返利池映射配置 ENABLED or DISABLED")
    @PostMapping("/isEnable")
    public Result<Boolean> isEnable(@RequestParam BaseStatus status, @RequestParam Long id){
        return Result.ofSuccess(getBaseService().isEnable(status, id));
    }

}
