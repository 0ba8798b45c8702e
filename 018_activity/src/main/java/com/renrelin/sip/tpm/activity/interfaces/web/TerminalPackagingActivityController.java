/*
 * Exposes the terminal packaging activity lifecycle under /terminalPackagingActivity. It covers
 * getting a code, saving, viewing details, checking and saving modifications, and submitting, plus
 * an endpoint that computes the apply amount. Each handler delegates to the service from
 * getBaseService() and wraps the result with Result.ofSuccess. Bodies marked @Valid are validated
 * before the service runs.
 */
package com.renrelin.sip.tpm.activity.interfaces.web;

import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.activity.application.TerminalPackagingActivityApiService;
import com.renrelin.sip.tpm.activity.dto.CommonActivityApplyDTO;
import com.renrelin.sip.tpm.activity.dto.CommonActivityDetailDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingActivityDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingActivityModifyDTO;
import com.renrelin.sip.tpm.activity.dto.TerminalPackagingApplyAmountCalculateDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyCheckVO;
import com.renrelin.sip.tpm.activity.vo.ActivityModifyResultVO;
import com.renrelin.sip.tpm.activity.vo.TerminalPackagingActivityDetailVO;
import com.renrelin.sip.tpm.activity.vo.TerminalPackagingApplyAmountCalculateVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 终端包装活动Controller
 */
@Tag(name = "终端包装活动相关")
@RestController
@Slf4j
@RequestMapping("/terminalPackagingActivity")
public class TerminalPackagingActivityController extends MyBaseController<TerminalPackagingActivityApiService> {

    public TerminalPackagingActivityController(Map<String, TerminalPackagingActivityApiService> serviceImplMap) {
        // Spring injects all TerminalPackagingActivityApiService beans keyed by bean name, and the
        // base class receives the map.
        super(serviceImplMap);
    }

    @Operation(summary = "获取终端包装活动编码")
    @GetMapping("/getActivityCode")
    public Result<String> getActivityCode() {
        // A GET with no parameters; the string is whatever the service generates.
        return Result.ofSuccess(this.getBaseService().getActivityCode());
    }

    @Operation(summary = "保存终端包装活动")
    @PostMapping("/save")
    public Result<Long> save(@Valid @RequestBody TerminalPackagingActivityDTO dto) {
        // A bean-validation failure on the DTO ends the request before save runs; on success the
        // service's Long is returned unchanged.
        return Result.ofSuccess(this.getBaseService().save(dto));
    }

    @Operation(summary = "计算终端包装申请金额")
    @PostMapping("/calculateApplyAmount")
    public Result<TerminalPackagingApplyAmountCalculateVO> calculateApplyAmount(
            @RequestBody TerminalPackagingApplyAmountCalculateDTO dto
    ) {
        // This is the only body in this controller without @Valid, so its fields reach
        // calculateApplyAmount without constraint checks.
        return Result.ofSuccess(this.getBaseService().calculateApplyAmount(dto));
    }

    @Operation(summary = "查询终端包装活动详情")
    @PostMapping("/detail")
    public Result<TerminalPackagingActivityDetailVO> detail(@Valid @RequestBody CommonActivityDetailDTO dto) {
        // Shares CommonActivityDetailDTO with the modify check.
        return Result.ofSuccess(this.getBaseService().detail(dto));
    }

    @Operation(summary = "校验终端包装活动是否允许修改")
    @PostMapping("/modify/check")
    public Result<ActivityModifyCheckVO> checkModify(@Valid @RequestBody CommonActivityDetailDTO dto) {
        // Lets a client ask whether the activity may be modified before it posts modify/save.
        return Result.ofSuccess(this.getBaseService().checkModify(dto));
    }

    @Operation(summary = "保存终端包装活动修改")
    @PostMapping("/modify/save")
    public Result<ActivityModifyResultVO> modifySave(@Valid @RequestBody TerminalPackagingActivityModifyDTO dto) {
        // The modification body is TerminalPackagingActivityModifyDTO, which is validated like the
        // save DTO.
        return Result.ofSuccess(this.getBaseService().modifySave(dto));
    }

    @Operation(summary = "提交终端包装活动")
    @PostMapping("/apply")
    public Result<Boolean> apply(@Valid @RequestBody CommonActivityApplyDTO dto) {
        // Only the DTO's id and showMessage are passed on to apply; the Boolean result is wrapped
        // as is.
        return Result.ofSuccess(this.getBaseService().apply(dto.getId(), dto.getShowMessage()));
    }
}
