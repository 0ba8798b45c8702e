/*
 * Adapts the Feign client to PaymentClientApi so callers receive plain values instead of the
 * Result wrapper. Each method forwards its arguments unchanged to the same-named PaymentClient
 * method and passes the returned Result through FeignUtil.data. Whatever FeignUtil.data does with
 * an unsuccessful Result therefore applies to every one of those calls. The export is the
 * exception: it has no Result and relays the remote status, two headers and the body into the
 * caller's servlet response.
 */
package com.renrelin.sip.tpm.payment.feign.impl;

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
import com.renrelin.sip.tpm.payment.feign.client.PaymentClient;
import com.renrelin.sip.tpm.payment.vo.ActivityClosedVO;
import com.renrelin.sip.tpm.payment.vo.ActivityPaymentListVO;
import com.renrelin.sip.tpm.payment.vo.ApprovalResultCallbackVO;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoPageVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import feign.Response;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpHeaders;

/**
 * PaymentClientApi over the payment service's Feign client: each call unwraps the Result with
 * FeignUtil.data.
 */
public class PaymentClientApiFeignImpl implements PaymentClientApi {

    /**
     * Set once in the constructor; this is the only state, and every method reads just this field.
     */
    private final PaymentClient paymentClient;

    public PaymentClientApiFeignImpl(PaymentClient paymentClient) {
        this.paymentClient = paymentClient;
    }

    @Override
    public List<ActivityPaymentListVO> queryPaymentList(List<String> activityDetailCodeList) {
        return FeignUtil.data(paymentClient.queryPaymentList(activityDetailCodeList));
    }

    @Override
    public Boolean saveExpensePool(List<PaymentExpensePoolDTO> list) {
        return FeignUtil.data(paymentClient.saveExpensePool(list));
    }

    @Override
    public PageResult<PaymentBusinessDetailVO> selectCanPaymentPageList(PaymentBusinessDetailQuery query) {
        return FeignUtil.data(paymentClient.selectCanPaymentPageList(query));
    }

    @Override
    public PageResult<PaymentInfoPageVO> selectEffectivePaymentList(PaymentInfoPageQuery dto) {
        return FeignUtil.data(paymentClient.selectEffectivePaymentList(dto));
    }

    /**
     * Copies the remote file (status, content type, file name and body) into the caller's
     * response.
     */
    @Override
    public void exportCanPaymentList(PaymentBusinessDetailQuery query, HttpServletResponse response) {
        // try-with-resources closes the Feign response, releasing its body, even when the copy
        // fails partway.
        try (Response remote = paymentClient.exportCanPaymentList(query)) {
            // The status is set before any body bytes are written, because a servlet response
            // commits its status and headers once output starts.
            response.setStatus(remote.status());
            // Only the content type and disposition are relayed, and the disposition carries the
            // download file name; every other remote header is dropped.
            copyHeader(remote, response, HttpHeaders.CONTENT_TYPE);
            copyHeader(remote, response, HttpHeaders.CONTENT_DISPOSITION);
            // A response without a body still receives its status and headers and is then flushed
            // with no content.
            if (remote.body() != null) {
                // The inner try closes the stream, and transferTo copies it through a buffer
                // without holding the whole file in memory.
                try (InputStream in = remote.body().asInputStream()) {
                    in.transferTo(response.getOutputStream());
                }
            }
            // Commits the response even when no body was written, so the status and headers still
            // reach the client.
            response.flushBuffer();
        } catch (IOException e) {
            // Rethrown unchecked because the interface method declares no checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Matches the header name regardless of case, so content-type and Content-Type both match. The
     * first entry with a non-empty value list wins, and its values are joined with commas. For
     * example, a Content-Type key holding ["application/octet-stream"] yields
     * setHeader("Content-Type", "application/octet-stream"), while a key with an empty list is
     * skipped and the header stays unset.
     */
    private static void copyHeader(Response remote, HttpServletResponse response, String name) {
        remote.headers().entrySet().stream()
                .filter(entry -> name.equalsIgnoreCase(entry.getKey()))
                .map(Map.Entry::getValue)
                .filter(values -> values != null && !values.isEmpty())
                .findFirst()
                .ifPresent((Collection<String> values) -> response.setHeader(name, String.join(",", values)));
    }

    @Override
    public Boolean savePaymentBusinessDetail(List<PaymentBusinessDetailDTO> list) {
        return FeignUtil.data(paymentClient.savePaymentBusinessDetail(list));
    }

    @Override
    public Boolean updatePaymentDataStatus(String paymentCode, String status) {
        return FeignUtil.data(paymentClient.updatePaymentDataStatus(paymentCode, status));
    }

    @Override
    public Boolean realDelPaymentData(String paymentCode) {
        return FeignUtil.data(paymentClient.realDelPaymentData(paymentCode));
    }

    @Override
    public List<PaymentActivityPaidDetailVO> queryActivityPaymentList(String paymentCode, List<String> activityItemCodes) {
        // Either argument may be null; both are forwarded as they are, and the client declares
        // them optional.
        return FeignUtil.data(paymentClient.queryActivityPaymentList(paymentCode, activityItemCodes));
    }

    @Override
    public List<ActivityClosedVO> closeActivity(List<String> activityItemCodes) {
        return FeignUtil.data(paymentClient.closeActivity(activityItemCodes));
    }

    @Override
    public Map<String, Object> expediting(Long businessKey) {
        return FeignUtil.data(paymentClient.expediting(businessKey));
    }

    @Override
    public PageResult<WorkHandoverListVO> paymentWorkHandoverQueryList(WorkHandoverListQueryDTO workHandoverListQueryDTO) {
        return FeignUtil.data(paymentClient.paymentWorkHandoverQueryList(workHandoverListQueryDTO));
    }

    @Override
    public Boolean paymentWorkHandover(WorkHandoverDTO workHandoverDTO) {
        return FeignUtil.data(paymentClient.paymentWorkHandover(workHandoverDTO));
    }

    @Override
    public Boolean transferWorkflow(PaymentWorkflowTransferDTO dto) {
        return FeignUtil.data(paymentClient.transferWorkflow(dto));
    }

    @Override
    public ApprovalResultCallbackVO approvalResult(ApprovalResultCallbackDto dto) {
        return FeignUtil.data(paymentClient.approvalResult(dto));
    }

    @Override
    public Boolean revokeWorkflow(ApprovalRevokeCallbackDto dto) {
        // As in every delegate here, the result is exactly FeignUtil.data of the client's Result,
        // with no argument checks or retries added in this class.
        return FeignUtil.data(paymentClient.revokeWorkflow(dto));
    }
}
