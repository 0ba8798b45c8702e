/*
 * Declares the HTTP calls made to the payment service. Every method is a POST, with scalar and
 * list arguments sent as query parameters and objects sent as JSON bodies. All but one return the
 * service's Result wrapper, which PaymentClientApiFeignImpl unwraps. The export call instead
 * returns the raw Feign response.
 */
package com.renrelin.sip.tpm.payment.feign.client;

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
import com.renrelin.sip.tpm.payment.vo.ActivityClosedVO;
import com.renrelin.sip.tpm.payment.vo.ActivityPaymentListVO;
import com.renrelin.sip.tpm.payment.vo.ApprovalResultCallbackVO;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoPageVO;
import com.renrelin.sip.vo.PageResult;

import feign.Response;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Feign proxy for the service registered as "payment"; each method maps one endpoint of the
 * payment service's client/payment controller, with the same paths and parameter names.
 */
@FeignClient(name = "payment", contextId = "paymentClient", path = "/client/payment")
public interface PaymentClient {

    /**
     * The wire name is rowNumList, not the activityDetailCodeList name used by PaymentClientApi;
     * the list goes in the query string as a repeated parameter.
     */
    @PostMapping("/queryPaymentList")
    Result<List<ActivityPaymentListVO>> queryPaymentList(@RequestParam("rowNumList") List<String> rowNumList);

    /**
     * The whole list travels as one JSON array in the request body.
     */
    @PostMapping("/saveExpensePool")
    Result<Boolean> saveExpensePool(@RequestBody List<PaymentExpensePoolDTO> expensePoolList);

    @PostMapping("/selectCanPaymentPageList")
    Result<PageResult<PaymentBusinessDetailVO>> selectCanPaymentPageList(@RequestBody PaymentBusinessDetailQuery paymentBusinessDetailQuery);

    @PostMapping("/selectEffectivePaymentList")
    Result<PageResult<PaymentInfoPageVO>> selectEffectivePaymentList(@RequestBody PaymentInfoPageQuery paymentInfoPageQuery);

    /**
     * The endpoint writes the file straight into the HTTP response, so the raw response is
     * returned for the caller to stream on.
     */
    @PostMapping("/exportCanPaymentList")
    Response exportCanPaymentList(@RequestBody PaymentBusinessDetailQuery paymentBusinessDetailQuery);

    @PostMapping("/savePaymentBusinessDetail")
    Result<Boolean> savePaymentBusinessDetail(@RequestBody List<PaymentBusinessDetailDTO> list);

    /**
     * Both values go in the query string rather than the body, and both are required by the
     * annotation defaults.
     */
    @PostMapping("/updatePaymentDataStatus")
    Result<Boolean> updatePaymentDataStatus(@RequestParam("paymentCode") String paymentCode, @RequestParam("status") String status);

    @PostMapping("/realDelPaymentData")
    Result<Boolean> realDelPaymentData(@RequestParam("paymentCode") String paymentCode);

    /**
     * These are the only parameters in this interface marked required = false, so a call may
     * supply either one without the other.
     */
    @PostMapping("/queryActivityPaymentList")
    Result<List<PaymentActivityPaidDetailVO>> queryActivityPaymentList(
            @RequestParam(value = "paymentCode", required = false) String paymentCode,
            @RequestParam(value = "activityItemCodes", required = false) List<String> activityItemCodes);

    /**
     * The required list is sent as repeated query parameters, so a long list of item codes
     * lengthens the request URL.
     */
    @PostMapping("/closeActivity")
    Result<List<ActivityClosedVO>> closeActivity(@RequestParam("activityItemCodes") List<String> activityItemCodes);

    @PostMapping("/expediting")
    Result<Map<String, Object>> expediting(@RequestParam("businessKey") Long businessKey);

    /**
     * Paths here nest under the client's base path, so this call resolves to
     * /client/payment/workHandover/queryList.
     */
    @PostMapping("/workHandover/queryList")
    Result<PageResult<WorkHandoverListVO>> paymentWorkHandoverQueryList(@RequestBody WorkHandoverListQueryDTO workHandoverListQueryDTO);

    @PostMapping("/workHandover")
    Result<Boolean> paymentWorkHandover(@RequestBody WorkHandoverDTO workHandoverDTO);

    /**
     * The three workflow calls share the /workflow prefix; for example, this one posts to
     * /client/payment/workflow/transfer.
     */
    @PostMapping("/workflow/transfer")
    Result<Boolean> transferWorkflow(@RequestBody PaymentWorkflowTransferDTO dto);

    @PostMapping("/workflow/approvalResult")
    Result<ApprovalResultCallbackVO> approvalResult(@RequestBody ApprovalResultCallbackDto dto);

    @PostMapping("/workflow/revoke")
    Result<Boolean> revokeWorkflow(@RequestBody ApprovalRevokeCallbackDto dto);
}
