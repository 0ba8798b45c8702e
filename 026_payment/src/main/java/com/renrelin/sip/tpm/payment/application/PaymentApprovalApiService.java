/*
 * Declares the approval side of payments: a paged approval list and amount totals under the same
 * query, permission checks, single and batch status changes, and revoke and resend by id.
 */
package com.renrelin.sip.tpm.payment.application;

import com.renrelin.sip.tpm.payment.dto.PaymentApprovalBatchDTO;
import com.renrelin.sip.tpm.payment.dto.PaymentApprovalDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoApprovalPageQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoApprovalPageVO;
import com.renrelin.sip.vo.PageResult;

import java.math.BigDecimal;
import java.util.Map;

public interface PaymentApprovalApiService {

    PageResult<PaymentInfoApprovalPageVO> approvalPage(PaymentInfoApprovalPageQuery approvalPageQuery);


    boolean checkPermission(PaymentApprovalDTO approvalDTO);

    boolean updateStatus(PaymentApprovalDTO approvalDTO);

    boolean updateStatusIds(PaymentApprovalBatchDTO paymentApprovalBatchDTO);

    boolean changeStatusRevoke(Long id);

    boolean changeStatusResend(Long id);

    /**
     * Takes the same query type as approvalPage and maps string keys to BigDecimal totals.
     */
    Map<String, BigDecimal> approvalListTotalAmount(PaymentInfoApprovalPageQuery approvalPageQuery);

}
