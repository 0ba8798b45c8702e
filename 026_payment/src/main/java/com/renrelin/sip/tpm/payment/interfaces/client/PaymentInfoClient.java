/*
 * Exposes payment operations over HTTP under client/payment for other services to call, and does
 * no work of its own: every handler forwards its decoded request parameters or JSON body to the
 * injected PaymentClientApi and returns what it gets back. All handlers except the export wrap the
 * returned value in Result.ofSuccess, so a normal return always reaches the caller inside a
 * success wrapper. Any exception thrown by PaymentClientApi propagates to Spring's error handling
 * instead. The handlers share no state besides the injected API, so they need no call order among
 * themselves.
 */
package com.renrelin.sip.tpm.payment.interfaces.client;

import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.payment.dto.ApprovalResultCallbackDto;
import com.renrelin.sip.tpm.payment.dto.ApprovalRevokeCallbackDto;
import com.renrelin.sip.tpm.payment.dto.PaymentBusinessDetailDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentExpensePoolDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentWorkflowTransferDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentBusinessDetailQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoPageQuery;
import com.renrelin.sip.tpm.payment.feign.api.PaymentClientApi;
import com.renrelin.sip.tpm.payment.vo.ActivityClosedVO;
import com.renrelin.sip.tpm.payment.vo.ActivityPaymentListVO;
import com.renrelin.sip.tpm.payment.vo.ApprovalResultCallbackVO;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoPageVO;
import com.renrelin.sip.vo.PageResult;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Tag(name = "paymentClient")
@RestController
@RequestMapping(value = "client/payment")
public class PaymentInfoClient {

    @Resource
    private PaymentClientApi paymentClientApi;

    @Operation(summary = "查询核销金额")
    @PostMapping("/queryPaymentList")
    public Result<List<ActivityPaymentListVO>> queryPaymentList(@RequestParam("rowNumList") List<String> rowNumList) {
        // rowNumList is a required request parameter, so a missing one is rejected with 400 before
        // this runs; Spring binds it from repeated parameters or a comma-separated value, e.g.
        // rowNumList=A1,B2 gives [A1, B2].
        return Result.ofSuccess(paymentClientApi.queryPaymentList(rowNumList));
    }

    @Operation(summary = "保存费用池")
    @PostMapping("/saveExpensePool")
    public Result<Boolean> saveExpensePool(@RequestBody List<PaymentExpensePoolDTO> expensePoolList) {
        // The JSON array body becomes the list handed to the API as received; an empty array still
        // reaches the API.
        return Result.ofSuccess(paymentClientApi.saveExpensePool(expensePoolList));
    }

    @Operation(summary = "可核销明细")
    @PostMapping("/selectCanPaymentPageList")
    public Result<PageResult<PaymentBusinessDetailVO>> selectCanPaymentPageList(@RequestBody PaymentBusinessDetailQuery paymentBusinessDetailQuery) {
        // The query object carries paging and filters; the page the API returns is wrapped without
        // change.
        return Result.ofSuccess(paymentClientApi.selectCanPaymentPageList(paymentBusinessDetailQuery));
    }

    @Operation(summary = "查询有效状态的核销列表")
    @PostMapping("/selectEffectivePaymentList")
    public Result<PageResult<PaymentInfoPageVO>> selectEffectivePaymentList(@RequestBody PaymentInfoPageQuery paymentInfoPageQuery) {
        return Result.ofSuccess(paymentClientApi.selectEffectivePaymentList(paymentInfoPageQuery));
    }

    @Operation(summary = "导出合同可核销列表")
    @PostMapping("/exportCanPaymentList")
    void exportCanPaymentList(@RequestBody PaymentBusinessDetailQuery paymentBusinessDetailQuery, HttpServletResponse response) {
        // Returns nothing because the API writes the export into the servlet response itself, so
        // no Result wrapper is produced for this endpoint.
        paymentClientApi.exportCanPaymentList(paymentBusinessDetailQuery, response);
    }

    @Operation(summary = "保存可核销明细(包含合同与活动)")
    @PostMapping("/savePaymentBusinessDetail")
    public Result<Boolean> savePaymentBusinessDetail(@RequestBody List<PaymentBusinessDetailDTO> list) {
        return Result.ofSuccess(paymentClientApi.savePaymentBusinessDetail(list));
    }

    @Operation(summary = "可核销明细(包含合同与活动)通过核销单号修改状态")
    @PostMapping("/updatePaymentDataStatus")
    public Result<Boolean> updatePaymentDataStatus(@RequestParam("paymentCode") String paymentCode,@RequestParam("status") String status) {
        // Both parameters are required and passed on as raw strings; this handler does not check
        // status against any set of allowed values.
        return Result.ofSuccess(paymentClientApi.updatePaymentDataStatus(paymentCode,status));
    }


    @Operation(summary = "删除核销明细(物理删除)")
    @PostMapping("/realDelPaymentData")
    public Result<Boolean> realDelPaymentData(@RequestParam("paymentCode") String paymentCode) {
        // Physical deletion of the detail rows for paymentCode; the Boolean result is whatever the
        // API reports.
        return Result.ofSuccess(paymentClientApi.realDelPaymentData(paymentCode));
    }

    @Operation(summary = "通过核销单号和明细行号查询活动核销记录")
    @PostMapping("/queryActivityPaymentList")
    public Result<List<PaymentActivityPaidDetailVO>> queryActivityPaymentList(
            @RequestParam(value = "paymentCode",required = false) String paymentCode,
            @RequestParam(value="activityItemCodes",required = false) List<String> activityItemCodes) {
        // Both parameters are optional, so either may reach the API as null when omitted; how a
        // null narrows the lookup is decided by the API.
        return Result.ofSuccess(paymentClientApi.queryActivityPaymentList(paymentCode, activityItemCodes));
    }
    @Operation(summary = "活动关闭")
    @PostMapping("/closeActivity")
    public Result<List<ActivityClosedVO>> closeActivity(@RequestParam("activityItemCodes") List<String> activityItemCodes){
        // The item code list is required here, unlike the optional one above; the API returns one
        // list of closing results for the codes given.
        return Result.ofSuccess(paymentClientApi.closeActivity(activityItemCodes));
    }
    @PostMapping(value = "/expediting")
    Result<Map<String,Object>> expediting(@RequestParam("businessKey") Long businessKey) {
        // businessKey must parse as a Long, otherwise Spring rejects the request before the call;
        // the map is returned exactly as the API builds it.
        return Result.ofSuccess(paymentClientApi.expediting(businessKey));
    }

    @PostMapping(value = "/workHandover/queryList")
    Result<PageResult<WorkHandoverListVO>> paymentWorkHandoverQueryList(@RequestBody WorkHandoverListQueryDTO workHandoverListQueryDTO) {
        // The work-handover endpoints share the /workHandover prefix: this one pages through
        // handover records, the next applies a WorkHandoverDTO and reports success as a Boolean.
        return Result.ofSuccess(paymentClientApi.paymentWorkHandoverQueryList(workHandoverListQueryDTO));
    }
    @PostMapping(value = "/workHandover")
    Result<Boolean> paymentWorkHandover(@RequestBody WorkHandoverDTO workHandoverDTO) {
        return Result.ofSuccess(paymentClientApi.paymentWorkHandover(workHandoverDTO));
    }

    @Operation(summary = "核销审批流转办")
    @PostMapping(value = "/workflow/transfer")
    Result<Boolean> transferWorkflow(@RequestBody PaymentWorkflowTransferDTO dto) {
        // The transfer, approval-result and revoke endpoints under /workflow serve the approval
        // flow; each passes its DTO body straight to the API with no checks here.
        return Result.ofSuccess(paymentClientApi.transferWorkflow(dto));
    }

    @Operation(summary = "核销审批结果回调")
    @PostMapping(value = "/workflow/approvalResult")
    Result<ApprovalResultCallbackVO> approvalResult(@RequestBody ApprovalResultCallbackDto dto) {
        // Unlike its neighbours, this callback returns the API's ApprovalResultCallbackVO rather
        // than a Boolean.
        return Result.ofSuccess(paymentClientApi.approvalResult(dto));
    }

    @Operation(summary = "核销审批撤回回调")
    @PostMapping(value = "/workflow/revoke")
    Result<Boolean> revokeWorkflow(@RequestBody ApprovalRevokeCallbackDto dto) {
        return Result.ofSuccess(paymentClientApi.revokeWorkflow(dto));
    }

}
