/*
 * Exposes REST endpoints under rebateIndicators to create or update, list, view, delete and enable
 * or disable rebate indicators. Each handler forwards its input to the RebateIndicatorsService
 * from getBaseService() and wraps the outcome in a success Result. The controller holds no state
 * beyond the service map passed to its base class.
 */
package com.renrelin.sip.contract.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.domain.contract.service.RebateIndicatorsService;
import com.renrelin.sip.contract.dto.RebateIndicatorsDTO;
import com.renrelin.sip.contract.dto.query.RebateIndicatorsQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorsDetailVO;
import com.renrelin.sip.contract.vo.RebateIndicatorsVO;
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
 *  返利指标相关 前端控制器
 * </p>
 *
 */
@Tag(name = "返利指标相关")
@Slf4j
@RestController
@RequestMapping("rebateIndicators")
public class RebateIndicatorsController extends MyBaseController<RebateIndicatorsService> {

    /**
     * The Spring-injected map of RebateIndicatorsService beans, keyed by bean name, is handed to
     * MyBaseController.
     */
    public RebateIndicatorsController(Map<String, RebateIndicatorsService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "保存或更新")
    @PostMapping("/saveOrUpdate")
    public Result<RebateIndicatorsDetailVO> saveOrUpdate(@RequestBody RebateIndicatorsDTO dto) {
        // One endpoint serves both create and update, and it returns the detail view that the
        // service produces.
        return Result.ofSuccess(getBaseService().saveOrUpdate(dto));
    }

    @Operation(summary = "列表")
    @PostMapping("/pageList")
    public Result<PageResult<RebateIndicatorsVO>> pageList(@RequestBody RebateIndicatorsQueryDTO dto) {
        // The service already returns a PageResult, so no restPage conversion is applied here,
        // unlike the adjustment and sales-target lists.
        return Result.ofSuccess(getBaseService().pageList(dto));
    }

    @Operation(summary = "详情")
    @GetMapping("/detail")
    public Result<RebateIndicatorsDetailVO> detail(@RequestParam Long id) {
        return Result.ofSuccess(getBaseService().detail(id));
    }

    @Operation(summary = "删除")
    @PostMapping("/delete")
    public Result<Boolean> delete(@RequestParam Long id) {
        return Result.ofSuccess(getBaseService().delete(id));
    }

    @Operation(summary = "启用或者禁用 ENABLED or DISABLED")
    @PostMapping("/isEnable")
    public Result<Boolean> isEnable(@RequestParam String status, @RequestParam Long id) {
        // The status arrives as free text. The operation summary names ENABLED and DISABLED, but
        // nothing here checks the value before passing it on.
        return Result.ofSuccess(getBaseService().isEnable(status, id));
    }
}
