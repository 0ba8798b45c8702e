/*
 * Saves and shows budget transfer documents under /budgetTransfer, wrapping each service result in
 * Result.ofSuccess. Saving branches on the DTO's status: a suspended document goes to
 * BudgetSuspendApiService, which only updates the uploaded attachments. Every other status goes
 * through the transfer service from getBaseService(). The suspend service is a field-injected bean
 * that sits alongside the constructor-injected service map.
 */
package com.renrelin.sip.tpm.budget.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.budget.application.BudgetSuspendApiService;
import com.renrelin.sip.tpm.budget.application.BudgetTransferApiService;
import com.renrelin.sip.tpm.budget.dto.BudgetTransferSaveDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetTransferInfoVO;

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
 * 调拨单
 */
@Tag(name = "预算调拨")
@RestController
@RequestMapping("/budgetTransfer")
@Slf4j
public class BudgetTransferController extends MyBaseController<BudgetTransferApiService> {

    public BudgetTransferController(Map<String, BudgetTransferApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Resource
    private BudgetSuspendApiService budgetSuspendApiService;

    @Operation(summary = "保存")
    @PostMapping("/save")
    @SysLog(title = "预算调拨保存")
    public Result<Long> save(@RequestBody @Validated BudgetTransferSaveDTO dto) {
        // StringUtils.equalsIgnoreCase compares false for a null status, so a DTO without a status
        // falls through to the normal save. A code that differs from the suspend code only in
        // letter case still counts as suspended.
        if (StringUtils.equalsIgnoreCase(dto.getStatus(), BudgetStatusEnum.SUSPEND.getCode())) {
            //挂起状态只更新上传的附件
            return Result.ofSuccess(budgetSuspendApiService.updateAttachmentFile(dto));
        }
        return Result.ofSuccess(getBaseService().save(dto));
    }

    @Operation(summary = "详细")
    @GetMapping("/info/{id}")
    public Result<BudgetTransferInfoVO> info(@PathVariable("id") Long id) {
        return Result.ofSuccess(getBaseService().info(id));
    }



}
