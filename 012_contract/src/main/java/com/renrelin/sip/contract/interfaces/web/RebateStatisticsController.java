/*
 * Exposes REST endpoints under rebateStatistics for dealer rebate statistics: paged query,
 * template export, Excel import and query-based data export. Each one delegates to the
 * RebateStatisticsService from getBaseService(). The two export methods write into the
 * HttpServletResponse and return nothing.
 */
package com.renrelin.sip.contract.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.contract.domain.contract.service.RebateStatisticsService;
import com.renrelin.sip.contract.dto.query.RebateStatisticsQueryDto;
import com.renrelin.sip.contract.vo.RebateStatisticsVo;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 返利统计表 前端控制器
 */
@RestController
@RequestMapping("rebateStatistics")
@Tag(name = "经销商返利统计")
public class RebateStatisticsController extends MyBaseController<RebateStatisticsService> {
    /**
     * The Spring-injected map of RebateStatisticsService beans, keyed by bean name, is handed to
     * MyBaseController.
     */
    public RebateStatisticsController(Map<String, RebateStatisticsService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "分页查询")
    @PostMapping("/query")
    public PageResult<RebateStatisticsVo> queryByPage(@RequestBody RebateStatisticsQueryDto dto) {
        // The service's PageResult becomes the response body directly, with no Result wrapper.
        return getBaseService().queryByPage(dto);
    }

    @Operation(summary = "模板导出")
    @PostMapping("/templateExport")
    public void templateExport(HttpServletResponse response) {
        getBaseService().templateExport(response);
    }

    @Operation(summary = "导入")
    @PostMapping("/excelImport")
    public Result<Boolean> excelImport(@RequestParam MultipartFile file) {
       // The boolean outcome of the import is wrapped in a success Result.
       return Result.ofSuccess(getBaseService().excelImport(file));
    }

    @Operation(summary = "导出")
    @PostMapping("/dataExport")
    public void dataExport(@RequestBody RebateStatisticsQueryDto dto, HttpServletResponse response) {
        // Takes the same query DTO as queryByPage and passes it, together with the response, to
        // the service.
        getBaseService().dataExport(dto, response);
    }
}
