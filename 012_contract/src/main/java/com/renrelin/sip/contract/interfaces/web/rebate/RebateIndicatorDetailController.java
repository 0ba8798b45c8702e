/*
 * Routes under /rebateIndicatorDetail expose the rebate indicator detail rows for save, paged
 * query, single lookup, deletion and enable or disable. Handlers are thin pass-throughs: arguments
 * bound by Spring go unchanged to the service from getBaseService(), and whatever it returns is
 * wrapped by Result.ofSuccess.
 */
package com.renrelin.sip.contract.interfaces.web.rebate;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.domain.rebate.service.RebateIndicatorDetailService;
import com.renrelin.sip.contract.dto.RebateIndicatorDetailDTO;
import com.renrelin.sip.contract.dto.query.RebateIndicatorDetailQueryDTO;
import com.renrelin.sip.contract.vo.RebateIndicatorDetailVO;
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
 * 返利指标明细 Controller
 * </p>
 */
@Tag(name = "返利指标明细")
@RestController
@RequestMapping("rebateIndicatorDetail")
@Slf4j
public class RebateIndicatorDetailController extends MyBaseController<RebateIndicatorDetailService> {

    /**
     * Constructor injection of a bean-name-to-service map; with several
     * RebateIndicatorDetailService beans present Spring injects them all instead of raising an
     * ambiguity error.
     */
    public RebateIndicatorDetailController(Map<String, RebateIndicatorDetailService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * The request must carry a JSON body that binds to RebateIndicatorDetailDTO; an absent body is
     * refused by Spring.
     */
    @Operation(summary = "保存或更新返利指标明细")
    @PostMapping("/saveOrUpdate")
    public Result<RebateIndicatorDetailVO> saveOrUpdate(@RequestBody RebateIndicatorDetailDTO dto){
        return Result.ofSuccess(getBaseService().saveOrUpdate(dto));
    }

    /**
     * Paging and filter fields are read from the body of this POST.
     */
    @Operation(summary = "分页查询返利指标明细")
    @PostMapping("/pageList")
    public Result<PageResult<RebateIndicatorDetailVO>> pageList(@RequestBody RebateIndicatorDetailQueryDTO dto){
        return Result.ofSuccess(getBaseService().pageList(dto));
    }

    /**
     * id is read from the query string, e.g. ?id=25, and is mandatory.
     */
    @Operation(summary = "返利指标明细详情")
    @GetMapping("/detail")
    public Result<RebateIndicatorDetailVO> detail(@RequestParam Long id){
        return Result.ofSuccess(getBaseService().detail(id));
    }

    @Operation(summary = "删除返利指标明细")
    @PostMapping("/delete")
    public Result<Boolean> delete(@RequestParam Long id){
        return Result.ofSuccess(getBaseService().delete(id));
    }

    /**
     * Passes a status and id pair to the service; e.g. status=DISABLED&id=25 reaches it as
     * BaseStatus.DISABLED and 25.
     */
    @Operation(summary = "启用或禁用返利指标明细 ENABLED or DISABLED")
    @PostMapping("/isEnable")
    public Result<Boolean> isEnable(@RequestParam BaseStatus status, @RequestParam Long id){
        return Result.ofSuccess(getBaseService().isEnable(status, id));
    }

}
