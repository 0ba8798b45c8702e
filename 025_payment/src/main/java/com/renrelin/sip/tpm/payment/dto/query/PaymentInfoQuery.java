/*
 * Holds the criteria for looking up payment records; besides the no-args constructor and the
 * all-args one (six fields in declaration order), three constructors fill only the fields one
 * lookup needs and leave the rest null.
 */
package com.renrelin.sip.tpm.payment.dto.query;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PaymentInfoQuery {

    /** 付款类型 */
    private String paymentType;

    /** 审批状态 */
    private String approvalStatus;

    /** 原付款单号 */
    private String originalPaymentCode;

    /** 申请人编码 */
    private String applicantCode;

    /** 创建用户 */
    private Long createdUserId;

    /** 付款单ID列表 */
    private List<Long> idList;

    /**
     * Sets payment type, approval status and ID list; the other three fields stay null.
     */
    public PaymentInfoQuery(String paymentType, String approvalStatus, List<Long> idList) {
        this.paymentType = paymentType;
        this.approvalStatus = approvalStatus;
        this.idList = idList;
    }

    /**
     * A literal null as the second argument needs a cast to choose between this and the (String,
     * Long) constructor.
     */
    public PaymentInfoQuery(String originalPaymentCode, String approvalStatus) {
        this.originalPaymentCode = originalPaymentCode;
        this.approvalStatus = approvalStatus;
    }

    public PaymentInfoQuery(String applicantCode, Long createdUserId) {
        this.applicantCode = applicantCode;
        this.createdUserId = createdUserId;
    }
}
