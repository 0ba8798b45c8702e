/*
 * Serves the fund-policy mapping configuration as HTTP routes under /rebateFundPolicyMapping.
 * Every handler passes its bound arguments straight to the service from getBaseService() and
 * returns that service's result through Result.ofSuccess, so this class keeps no state and makes
 * no decisions of its own.
 */
package com.renrelin.sip.contract.interfaces.web.rebate;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.domain.rebate.service.RebateFundPolicyMappingService;
import com.renrelin.sip.contract.dto.RebateFundPolicyMappingDTO;
import com.renrelin.sip.contract.dto.query.RebateFundPolicyMappingQueryDTO;
import com.renrelin.sip.contract.vo.RebateFundPolicyMappingVO;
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
 * 动销映射配置 Controller
 * </p>
 */
@Tag(name = "动销映射配置")
@RestController
@RequestMapping("rebateFundPolicyMapping")
@Slf4j
public class RebateFundPolicyMappingController extends MyBaseController<RebateFundPolicyMappingService> {

    /**
     * Spring supplies every RebateFundPolicyMappingService bean here, keyed by bean name, and the
     * whole map goes to the base class.
     */
    public RebateFundPolicyMappingController(Map<String, RebateFundPolicyMappingService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * The JSON body is required by default, so a request without one is rejected before the
     * service is reached.
     */
    @Operation(summary = "保存或更新动销映射配置")
    @PostMapping("/saveOrUpdate")
    public Result<RebateFundPolicyMappingVO> saveOrUpdate(@RequestBody RebateFundPolicyMappingDTO dto){
        return Result.ofSuccess(getBaseService().saveOrUpdate(dto));
    }

    @Operation(summary = "分页查询动销映射配置")
    @PostMapping("/pageList")
    public Result<PageResult<RebateFundPolicyMappingVO>> pageList(@RequestBody RebateFundPolicyMappingQueryDTO dto){
        return Result.ofSuccess(getBaseService().pageList(dto));
    }

    /**
     * Example: GET /rebateFundPolicyMapping/detail?id=7; the id parameter is required, so omitting
     * it fails binding and the service is never called.
     */
    @Operation(summary = "动销映射配置详情")
    @GetMapping("/detail")
    public Result<RebateFundPolicyMappingVO> detail(@RequestParam Long id){
        return Result.ofSuccess(getBaseService().detail(id));
    }

    /**
     * Deletion goes through POST with the id as a request parameter, e.g. POST
     * /rebateFundPolicyMapping/delete?id=7, not through an HTTP DELETE.
     */
    @Operation(summary = "删除动销映射配置")
    @PostMapping("/delete")
    public Result<Boolean> delete(@RequestParam Long id){
        return Result.ofSuccess(getBaseService().delete(id));
    }

    /**
     * status binds by enum constant name, so status=DISABLED&id=7 yields BaseStatus.DISABLED; an
     * unknown name fails conversion and the service is not called.
     */
    @Operation(summary = "启用或禁用动销映射配置 ENABLED or DISABLED")
    @PostMapping("/isEnable")
    public Result<Boolean> isEnable(@RequestParam BaseStatus status, @RequestParam Long id){
        return Result.ofSuccess(getBaseService().isEnable(status, id));
    }

}
