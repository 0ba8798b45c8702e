/*
 * Service contract for payment approvals, combining the inherited generic CRUD operations with one
 * paged listing of approval view objects.
 */
package com.renrelin.sip.tpm.payment.domain.approval.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.sip.tpm.payment.domain.approval.entity.PaymentApproval;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoApprovalPageQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoApprovalPageVO;

/**
 * 核销单审批信息表
 *
 */
public interface PaymentApprovalService extends IService<PaymentApproval> {
    /**
     * Paging values and filters both come from this one query object.
     */
    IPage<PaymentInfoApprovalPageVO> pageList(PaymentInfoApprovalPageQuery paymentInfoApprovalPageQuery);
}
