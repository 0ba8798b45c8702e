/*
 * Serves budget-usage reports under /budgetView, by allocation dimension or by control dimension.
 * It also seals control-dimension versions and answers available-amount history and
 * adjustment-process queries. Query endpoints wrap the service result in Result.ofSuccess. The
 * export endpoints return nothing and hand the HttpServletResponse to the service, so any output
 * is produced through that response. Each export first calls nonPagination() on the same DTO type
 * its paged list endpoint uses, then delegates.
 */
package com.renrelin.sip.tpm.budget.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.budget.application.BudgetViewApiService;
import com.renrelin.sip.tpm.budget.dto.AvailableTsHisDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetReportDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsHisInfoVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsHisVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsProcessVO;
import com.renrelin.sip.tpm.budget.vo.BudgetReportVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * 预算报表
 * </pre>
 *
 */
@Tag(name = "预算查看")
@RestController
@RequestMapping("/budgetView")
@Slf4j
public class BudgetViewController extends MyBaseController<BudgetViewApiService> {

    public BudgetViewController(Map<String, BudgetViewApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    /**
     * 预算使用报表列表(分配维度)
     */
    @PostMapping("/allocationPage")
    @Operation(summary = "预算使用报表列表(分配维度)")
    public Result<PageResult<BudgetReportVO>> allocationPage(@RequestBody BudgetReportDTO dto) {
        return Result.ofSuccess(getBaseService().allocationPage(dto));
    }


    /**
     * 预算使用报表列表(控制维度)
     */
    @PostMapping("/controlPage")
    @Operation(summary = "预算使用报表列表(控制维度)")
    public Result<PageResult<BudgetReportVO>> controlPage(@RequestBody BudgetReportDTO dto) {
        return Result.ofSuccess(getBaseService().controlPage(dto));
    }

    @GetMapping("/controlVersion")
    @Operation(summary = "控制维度封版版本号")
    public Result<List<BudgetSelectorVO>> controlVersion() {
        // Takes no input; the list of version selectors comes straight from the service.
        return Result.ofSuccess(getBaseService().controlVersion());
    }

    @PostMapping("/controlBackUp")
    @SysLog(title = "预算控制报表封板")
    @Operation(summary = "控制维度封版")
    public Result<Boolean> controlBackUp(@RequestParam(value = "budgetYear",required = false) String budgetYear) {
        // 未传年度时默认当前年度
        if (StringUtils.isBlank(budgetYear)) {
            // The fallback year comes from the server clock in its default time zone, so a request
            // near the turn of the year gets whichever year the server sees.
            budgetYear = Integer.toString(LocalDate.now().getYear());
        }
        return Result.ofSuccess(getBaseService().controlBackUp(budgetYear));
    }

    /**
     * 预算使用报告(分配维度)导出
     */
    @PostMapping("/allocationReportExport")
    @Operation(summary = "预算使用报告(分配维度)导出")
    public void allocationReportExport(@RequestBody BudgetReportDTO dto, HttpServletResponse response) {
        // Called before the export so the DTO leaves its page-query form before the service reads
        // it; the paged allocationPage endpoint passes the same type through without this call.
        dto.nonPagination();
        getBaseService().allocationReportExport(dto, response);
    }

    /**
     * 预算使用报告(控制维度)导出
     */
    @PostMapping("/controlReportExport")
    @Operation(summary = "预算使用报告(控制维度)导出")
    public void controlReportExport(@RequestBody BudgetReportDTO dto, HttpServletResponse response) {
        // Same step as in the allocation export, so both report exports prepare their DTO the same
        // way.
        dto.nonPagination();
        getBaseService().controlReportExport(dto, response);
    }


    @PostMapping("/availableTsHisList")
    @Operation(summary = "预算历史记录")
    public Result<PageResult<BudgetAvailableTsHisVO>> availableTsHisList(@RequestBody AvailableTsHisDTO dto) {
        return Result.ofSuccess(getBaseService().availableTsHisList(dto));
    }
    @PostMapping("/availableTsHisTotalAmount")
    @Operation(summary = "预算历史记录合计金额")
    public Result<BudgetAvailableTsHisVO> availableTsHisTotalAmount(@RequestBody AvailableTsHisDTO dto) {
        // Takes the same AvailableTsHisDTO filters as the history list but returns a single
        // BudgetAvailableTsHisVO instead of a page.
        return Result.ofSuccess(getBaseService().availableTsHisTotalAmount(dto));
    }

    @PostMapping("/availableTsHisInfo")
    @Operation(summary = "预算历史操作记录")
    public Result<List<BudgetAvailableTsHisInfoVO>> availableTsHisInfo(@RequestParam(value="allocationDimensionId") Long allocationDimensionId) {
        return Result.ofSuccess(getBaseService().availableTsHisInfo(allocationDimensionId));
    }

    @PostMapping("/availableTsProcessList")
    @Operation(summary = "预算调整过程")
    public Result<PageResult<BudgetAvailableTsProcessVO>> availableTsProcessList(@RequestBody AvailableTsHisDTO dto) {
        return Result.ofSuccess(getBaseService().availableTsProcessList(dto));
    }

    @PostMapping("/exportAvailableTsProcessList")
    @Operation(summary = "预算调整过程导出")
    public void availableTsProcessList(@RequestBody AvailableTsHisDTO dto, HttpServletResponse response) {
        dto.nonPagination();
        getBaseService().availableTsProcessListExport(dto, response);
    }
}
