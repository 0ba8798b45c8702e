/*
 * Holds payment approval lookup criteria. Besides the empty and all-field constructors, three
 * shortcut constructors set only the payment ID, the ID with a status, or the approver, and leave
 * the other fields null.
 */
package com.renrelin.sip.tpm.payment.dto.query;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PaymentApprovalQuery {

    private Long paymentInfoId;

    private String approvalUser;

    private String approvalStatus;

    public PaymentApprovalQuery(Long paymentInfoId) {
        this.paymentInfoId = paymentInfoId;
    }

    public PaymentApprovalQuery(Long paymentInfoId, String approvalStatus) {
        this.paymentInfoId = paymentInfoId;
        this.approvalStatus = approvalStatus;
    }

    public PaymentApprovalQuery(String approvalUser) {
        this.approvalUser = approvalUser;
    }

}
