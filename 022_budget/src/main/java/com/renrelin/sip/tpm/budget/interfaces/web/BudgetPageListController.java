/*
 * Lists budgets under /budgetPageList: a paged search, loading one budget's main record by id, and
 * deleting a budget. Each handler forwards its input to the service returned by getBaseService()
 * and wraps the answer in Result, with the page converted through PageResult.restPage.
 */
package com.renrelin.sip.tpm.budget.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.budget.application.BudgetPageListApiService;
import com.renrelin.sip.tpm.budget.dto.query.BudgetPageListQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 预算列表
 *
 */
@Tag(name = "预算列表")
@RestController
@RequestMapping("/budgetPageList")
@Slf4j
public class BudgetPageListController extends MyBaseController<BudgetPageListApiService> {

    public BudgetPageListController(Map<String, BudgetPageListApiService> apiServiceImplMap) {
        super( apiServiceImplMap);
    }

    @Operation(summary = "列表")
    @PostMapping("/page")
    public Result<PageResult<BudgetAllBusinessVO>> page(@RequestBody BudgetPageListQueryDTO queryDTO){
        // The query DTO carries both the filters and the paging, and the service's page is
        // reshaped by restPage before it is returned.
        return Result.ofSuccess(PageResult.restPage(this.getBaseService().page(queryDTO)));
    }

    @Operation(summary = "根据id预算主体信息")
    @PostMapping("/selectInfoById/{id}")
    public Result<BudgetAllBusinessVO> selectInfoById(@PathVariable("id") Long id){
        // Mapped as POST even though the only input is the id in the path.
        return Result.ofSuccess(this.getBaseService().selectInfoById(id));
    }

    @PostMapping("/delete")
    @Operation(summary = "删除")
    @SysLog(title = "预算删除")
    public Result<Boolean> delete(@RequestParam("businessType") String businessType, @RequestParam("id") Long id){
        return Result.ofSuccess(this.getBaseService().delete(businessType,id));
    }

}
