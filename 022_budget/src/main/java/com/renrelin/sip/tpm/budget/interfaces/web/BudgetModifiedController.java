/*
 * Handles budget adjustments under /budgetModified: saving an adjustment and reading its details.
 * Saving is routed by the DTO's status. A suspended budget goes to a separately injected
 * BudgetSuspendApiService, which only updates attachment files, and every other status uses the
 * base service's full save. Details always come from the base service.
 */
package com.renrelin.sip.tpm.budget.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.budget.application.BudgetModifiedApiService;
import com.renrelin.sip.tpm.budget.application.BudgetSuspendApiService;
import com.renrelin.sip.tpm.budget.dto.BudgetModifiedSaveDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetModifiedInfoVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 预算调整
 */
@Tag(name = "预算调整")
@RestController
@RequestMapping("/budgetModified")
@Slf4j
public class BudgetModifiedController extends MyBaseController<BudgetModifiedApiService> {
    /**
     * Injected by field, separate from the constructor map, because it is used only for the
     * suspended-status branch of save.
     */
    @Resource
    private BudgetSuspendApiService budgetSuspendApiService;

    public BudgetModifiedController(Map<String, BudgetModifiedApiService> apiServiceImplMap) {
        super( apiServiceImplMap);
    }

    /**
     * 预算调整保存，暂停状态时只更新附件
     */
    @Operation(summary = "保存")
    @PostMapping("/save")
    @SysLog(title = "预算调整保存")
    public Result<Long> save(@RequestBody @Validated BudgetModifiedSaveDTO dto) {
        // The comparison ignores case and accepts null, so any casing of the SUSPEND code takes
        // the attachment-only branch, while a null or different status falls through to the full
        // save.
        if (StringUtils.equalsIgnoreCase(dto.getStatus(), BudgetStatusEnum.SUSPEND.getCode())) {
            return Result.ofSuccess(this.budgetSuspendApiService.updateAttachmentFile(dto));
        }
        return Result.ofSuccess(this.getBaseService().save(dto));
    }

    /**
     * 预算调整详情
     */
    @Operation(summary = "详细")
    @GetMapping("/info/{id}")
    public Result<BudgetModifiedInfoVO> info(@PathVariable("id") Long id) {
        // The id comes from the path, for example GET /budgetModified/info/5 loads adjustment 5.
        return Result.ofSuccess(this.getBaseService().info(id));
    }

}
