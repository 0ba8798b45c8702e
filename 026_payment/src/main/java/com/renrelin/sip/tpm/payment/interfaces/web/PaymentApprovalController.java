/*
 * Serves payment approvals under /payment-approval: a paged list of items awaiting approval and
 * its amount totals, a permission check, single and batch approval, revoke and resend. Each
 * handler forwards to the PaymentApprovalApiService obtained from getBaseService(). The list and
 * total endpoints take the same query type, so one filter object serves both. The permission
 * check, approval, revoke and resend handlers return a bare boolean instead of a Result wrapper.
 */
package com.renrelin.sip.tpm.payment.interfaces.web;

import com.renrelin.sip.annotation.SysLog;
import com.renrelin.sip.base.controller.MyBaseController;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.tpm.payment.application.PaymentApprovalApiService;
import com.renrelin.sip.tpm.payment.dto.PaymentApprovalBatchDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentApprovalDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoApprovalPageQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoApprovalPageVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.math.BigDecimal;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName PaymentApprovalController
 * @description: 付款审批信息
 */

@Slf4j
@Tag(name = "付款审批信息API")
@RestController
@RequestMapping("/payment-approval")
public class PaymentApprovalController extends MyBaseController<PaymentApprovalApiService> {


    /**
     * Spring supplies every PaymentApprovalApiService bean keyed by bean name; the base class
     * keeps the map for getBaseService().
     */
    public PaymentApprovalController(Map<String, PaymentApprovalApiService> serviceImplMap) {
        super(serviceImplMap);
    }

    @Operation(summary = "核销审批列表")
    @PostMapping(value = "/approvalPage")
    public Result<PageResult<PaymentInfoApprovalPageVO>> approvalPage(@RequestBody PaymentInfoApprovalPageQuery dto) {
        return Result.ofSuccess(getBaseService().approvalPage(dto));
    }

    @Operation(summary = "审批操作-校验权限")
    @PostMapping(value = "/approval/checkPermission")
    @SysLog(title = "审批操作-校验权限")
    public boolean paymentApprovalCheckPermission(@RequestBody PaymentApprovalDTO dto) {
        // Calls checkPermission rather than updateStatus, although both endpoints take the same
        // PaymentApprovalDTO; the boolean is serialized directly as the response body.
        return getBaseService().checkPermission(dto);
    }

    @Operation(summary = "付款审批操作")
    @PostMapping(value = "/approval")
    @SysLog(title = "付款审批操作")
    public boolean paymentApproval(@RequestBody PaymentApprovalDTO dto) {
        // Applies the approval decision through updateStatus and returns the service's boolean
        // without a Result wrapper.
        return getBaseService().updateStatus(dto);
    }

    @Operation(summary = "批量审批")
    @PostMapping(value = "/approvalIds")
    @SysLog(title = "批量付款审批")
    public boolean paymentApprovalIds(@RequestBody PaymentApprovalBatchDTO dto) {
        // Batch form of the single approval: the whole DTO goes to updateStatusIds in one call.
        return getBaseService().updateStatusIds(dto);
    }

    @Operation(summary = "撤销")
    @PostMapping(value = "/revoke/{id}")
    @SysLog(title = "撤销付款审批")
    public boolean paymentStatusRevoke(@PathVariable("id") Long id) {
        // id comes from the path, e.g. POST /payment-approval/revoke/7 revokes record 7.
        return getBaseService().changeStatusRevoke(id);
    }

    @Operation(summary = "重新发送付款审批")
    @PostMapping(value = "/resend/{id}")
    @SysLog(title = "重新发送付款审批")
    public boolean paymentStatusResend(@PathVariable("id") Long id) {
        // Same path pattern as revoke, e.g. POST /payment-approval/resend/7 resends record 7
        // through changeStatusResend.
        return getBaseService().changeStatusResend(id);
    }

    @Operation(summary = "核销待审批页金额总和")
    @PostMapping(value = "/approvalListTotalAmount")
    public Result<Map<String,BigDecimal>> approvalListTotalAmount(@RequestBody PaymentInfoApprovalPageQuery dto) {
        // Each map key names a total and each value holds the BigDecimal sum the service computes
        // for the same query type that approvalPage takes.
        return Result.ofSuccess(getBaseService().approvalListTotalAmount(dto));
    }
}
