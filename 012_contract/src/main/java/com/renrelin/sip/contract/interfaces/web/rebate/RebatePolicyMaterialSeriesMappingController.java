/*
 * Exposes the contract-policy to product-series relations over HTTP under
 * /rebatePolicyMaterialSeriesMapping. Requests are bound by Spring, handed without change to the
 * service from getBaseService(), and answered with Result.ofSuccess around the service's result.
 * Nothing is cached or shared in the controller, so the order of calls between routes does not
 * matter here.
 */
package com.renrelin.sip.contract.interfaces.web.rebate;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.domain.rebate.service.RebatePolicyMaterialSeriesMappingService;
import com.renrelin.sip.contract.dto.RebatePolicyMaterialSeriesMappingDTO;
import com.renrelin.sip.contract.dto.query.RebatePolicyMaterialSeriesMappingQueryDTO;
import com.renrelin.sip.contract.vo.RebatePolicyMaterialSeriesMappingVO;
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
 * 合同政策产品系列关系 Controller
 * </p>
 */
@Tag(name = "合同政策产品系列关系")
@RestController
@RequestMapping("rebatePolicyMaterialSeriesMapping")
@Slf4j
public class RebatePolicyMaterialSeriesMappingController extends MyBaseController<RebatePolicyMaterialSeriesMappingService> {

    /**
     * Gets every RebatePolicyMaterialSeriesMappingService bean keyed by bean name; the base class
     * keeps the map and getBaseService() picks from it.
     */
    public RebatePolicyMaterialSeriesMappingController(Map<String, RebatePolicyMaterialSeriesMappingService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * One route serves both insert and update; the DTO comes from a required JSON body.
     */
    @Operation(summary = "保存或更新合同政策产品系列关系")
    @PostMapping("/saveOrUpdate")
    public Result<RebatePolicyMaterialSeriesMappingVO> saveOrUpdate(@RequestBody RebatePolicyMaterialSeriesMappingDTO dto){
        return Result.ofSuccess(getBaseService().saveOrUpdate(dto));
    }

    /**
     * Example: POST /rebatePolicyMaterialSeriesMapping/pageList with the query DTO as JSON; the
     * service's PageResult is returned unchanged.
     */
    @Operation(summary = "分页查询合同政策产品系列关系")
    @PostMapping("/pageList")
    public Result<PageResult<RebatePolicyMaterialSeriesMappingVO>> pageList(@RequestBody RebatePolicyMaterialSeriesMappingQueryDTO dto){
        return Result.ofSuccess(getBaseService().pageList(dto));
    }

    /**
     * Looks up one relation by the required id query parameter, e.g. GET .../detail?id=40.
     */
    @Operation(summary = "合同政策产品系列关系详情")
    @GetMapping("/detail")
    public Result<RebatePolicyMaterialSeriesMappingVO> detail(@RequestParam Long id){
        return Result.ofSuccess(getBaseService().detail(id));
    }

    /**
     * A POST with the id as a request parameter; the service's Boolean comes back inside the
     * Result.
     */
    @Operation(summary = "删除合同政策产品系列关系")
    @PostMapping("/delete")
    public Result<Boolean> delete(@RequestParam Long id){
        return Result.ofSuccess(getBaseService().delete(id));
    }

    /**
     * Both status and id are required; status must match a BaseStatus constant name such as
     * ENABLED, otherwise Spring rejects the request and the service is not reached.
     */
    @Operation(summary = "启用或禁用合同政策产品系列关系 ENABLED or DISABLED")
    @PostMapping("/isEnable")
    public Result<Boolean> isEnable(@RequestParam BaseStatus status, @RequestParam Long id){
        return Result.ofSuccess(getBaseService().isEnable(status, id));
    }

}
