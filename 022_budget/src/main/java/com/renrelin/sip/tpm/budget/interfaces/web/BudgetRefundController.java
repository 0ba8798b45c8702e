/*
 * Backs the 多退少补 (over-refund / under-top-up) screen under /refund: an export plus the option
 * lists its filters use, namely years, an organisation tree and dimension values. Every handler
 * delegates to the service from getBaseService() and, apart from export, wraps the list in Result.
 */
package com.renrelin.sip.tpm.budget.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.dataCenter.vo.CommonTree;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.budget.application.BudgetRefundApiService;
import com.renrelin.sip.tpm.budget.dto.BudgetRefundExportDTO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 多退少补
 *
 */
@Tag(name = "多退少补")
@RestController
@RequestMapping("/refund")
public class BudgetRefundController extends MyBaseController<BudgetRefundApiService> {

    /**
     * Receives every BudgetRefundApiService bean keyed by name; the base controller picks the one
     * that getBaseService() returns.
     */
    public BudgetRefundController(Map<String, BudgetRefundApiService> apiServiceImplMap) {
        super( apiServiceImplMap);
    }

    /**
     * 多退少补导出
     */
    @Operation(summary = "多退少补导出")
    @PostMapping("/export")
    public void export(@RequestBody BudgetRefundExportDTO dto) {
        // No HttpServletResponse is taken here, so producing and delivering the export is left
        // entirely to the service, and the client gets no body from this method.
        this.getBaseService().export(dto);
    }

    /**
     * 年
     */
    @Operation(summary = "年")
    @GetMapping("/year")
    public Result<List<CommonVO>> year() {
        return Result.ofSuccess(this.getBaseService().year());
    }

    /**
     * 组织
     */
    @Operation(summary = "组织")
    @GetMapping("/hierarchy")
    public Result<List<CommonTree>> hierarchy() {
        // Returns CommonTree nodes rather than the flat CommonVO lists used by the other option
        // endpoints.
        return Result.ofSuccess(this.getBaseService().hierarchy());
    }

    /**
     * 维度
     */
    @Operation(summary = "维度")
    @GetMapping("/dimension/{type}")
    public Result<List<CommonVO>> dimension(@PathVariable String type) {
        // The path segment, for example /refund/dimension/X, is passed unchanged as type to select
        // which dimension's values are listed.
        return Result.ofSuccess(this.getBaseService().dimension(type));
    }

}
