/*
 * Drives the closure approval workflow over HTTP under /closure-wf. Its endpoints submit a
 * closure, batch-approve closures, list pending approvals, total their amounts, revoke a closure
 * and export the pending list. Each endpoint forwards its input to the ContractClosureService
 * chosen through the inherited getBaseService() and adds no logic of its own. Submit and batch
 * approval return the service's boolean as the bare body, and the approval page returns a bare
 * PageResult. Revoke and the totals endpoint wrap their results in Result, so clients must read
 * the two shapes differently.
 */
package com.renrelin.sip.closure.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.closure.domain.closure.service.ContractClosureService;
import com.renrelin.sip.closure.dto.ContractClosureApprovalDto;
import com.renrelin.sip.closure.dto.query.ContractClosureApprovalQuery;
import com.renrelin.sip.closure.vo.ContractClosureApprovalRespDtoVo;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 申请结案 Controller
 *

 */
@Tag(name = "结案-流程相关")
@RestController
@RequestMapping("/closure-wf")
public class ContractClosureWfController extends MyBaseController<ContractClosureService> {

    private ContractClosureService contractClosureService;

    /**
     * Spring injects every ContractClosureService bean keyed by bean name; MyBaseController
     * decides which one getBaseService() returns.
     */
    public ContractClosureWfController(Map<String, ContractClosureService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "提交-可以接")
    @PostMapping("/submit/{id}")
    @SysLog(title = "结案提交审批")
    public boolean contractInfoSubmit(@PathVariable("id") Long id ){
        // The id is taken from the path, and the service's boolean is returned unwrapped rather
        // than inside Result.
        return getBaseService().contractInfoSubmit(id);
    }

    @Operation(summary = "批量审批")
    @PostMapping("/approvalIds")
    @SysLog(title = "结案批量审批")
    public boolean paymentApprovalIds(@RequestBody ContractClosureApprovalDto dto) {
        // The whole batch arrives in one ContractClosureApprovalDto and is handled by a single
        // updateStatusIds call; its boolean is returned unwrapped.
        return getBaseService().updateStatusIds(dto);
    }

    @Operation(summary = "结案审批列表")
    @PostMapping("/approvalPage")
    @SysLog(title = "结案查询审批列表")
    public PageResult<ContractClosureApprovalRespDtoVo>  approvalPage(@RequestBody ContractClosureApprovalQuery dto) {
        // The service's PageResult is returned directly and not inside Result, unlike the closure
        // list in ClosureInfoController.
        return getBaseService().approvalPage(dto);
    }

    @Operation(summary = "撤销")
    @GetMapping("/revoke")
    @SysLog(title = "结案撤销")
    public Result<Boolean> revoke(@RequestParam Long id) {
        // Spring treats id as a required query parameter by default, so it rejects a request
        // without id before the service runs.
        return Result.ofSuccess(getBaseService().revoke(id));

    }

    @Operation(summary = "结案待审批页金额总和")
    @PostMapping("/approvalListTotalAmount")
    public Result<Map<String, BigDecimal>> approvalListTotalAmount(@RequestBody ContractClosureApprovalQuery dto) {
        // This endpoint takes the same query type as approvalPage; the keys and amounts in the map
        // come entirely from the service.
        return Result.ofSuccess(getBaseService().approvalListTotalAmount(dto));
    }

    @Operation(summary = "结案待审批列表批量导出")
    @PostMapping("/exportApprovalList")
    public void exportApprovalList(@RequestBody ContractClosureApprovalQuery dto, HttpServletResponse response) {
        // Nothing is returned here: the service receives the raw HttpServletResponse and must
        // write the exported content to it itself.
        getBaseService().exportApprovalList(dto,response);
    }




}
