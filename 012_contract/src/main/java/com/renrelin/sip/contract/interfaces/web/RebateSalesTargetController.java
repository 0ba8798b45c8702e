/*
 * Exposes REST endpoints under /rebateSalesTarget for dealer sales targets: paged listing,
 * template download, export by query and template-based import. Each handler delegates to the
 * RebateSalesTargetApiService from getBaseService(). Both export methods hand the
 * HttpServletResponse to the service to write the file and return nothing, and the import endpoint
 * returns no body.
 */
package com.renrelin.sip.contract.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.application.RebateSalesTargetApiService;
import com.renrelin.sip.contract.dto.query.RebateSalesTargetQuery;
import com.renrelin.sip.contract.vo.RebateSalesTargetVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 经销商目标管理
 */
@Tag(name = "经销商目标维护")
@RestController
@RequestMapping("/rebateSalesTarget")
@Slf4j
public class RebateSalesTargetController extends MyBaseController<RebateSalesTargetApiService> {
    /**
     * The Spring-injected map of RebateSalesTargetApiService beans, keyed by bean name, goes
     * straight to MyBaseController.
     */
    public RebateSalesTargetController(Map<String, RebateSalesTargetApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * 分页查询经销商返利目标列表
     *
     * @param query 查询条件
     * @return 经销商目标列表
     */
    @Operation(summary = "分页查询列表")
    @PostMapping("/pageList")
    public Result<PageResult<RebateSalesTargetVO>> pageList(@RequestBody RebateSalesTargetQuery query) {
        // The service result passes through PageResult.restPage before it is wrapped, as in the
        // adjustment list.
        return Result.ofSuccess(PageResult.restPage(getBaseService().pageList(query)));
    }

    @Operation(summary = "模板下载")
    @PostMapping("/export")
    public void exportRebateSalesTarget(HttpServletResponse response) {
        // No query is taken, so the service writes the template from nothing but the response.
        getBaseService().exportRebateSalesTarget(response);
    }

    @Operation(summary = "模板下载")
    @PostMapping("/exportALL")
    public void exportRebateSalesTargetALl(@RequestBody RebateSalesTargetQuery query, HttpServletResponse response) {
        // Accepts the same query type as pageList and passes it with the response to the service,
        // which writes the export.
        getBaseService().exportRebateSalesTargetALl(query, response);
    }

    @Operation(summary = "根据模板导入数据")
    @PostMapping("/import")
    public void importRebateSalesTarget(@RequestParam MultipartFile file) {
        // With a void return, a failed import can reach the client only as an exception thrown by
        // the service.
        getBaseService().importRebateSalesTarget(file);
    }

}
