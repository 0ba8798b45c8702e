package com.renrelin.sip.tpm.payment.domain.voucher.service;

import com.renrelin.sip.tpm.payment.domain.voucher.entity.PaymentExpenseVoucher;

import java.util.List;

/**
 * 支付记录项目凭证服务接口
 *
 */
public interface PaymentExpenseVoucherService {

    /**
     * 查询支付记录项目凭证列表
     *
     * @param paymentInfoId 支付记录id
     */
    List<PaymentExpenseVoucher> listByPaymentInfoId(Long paymentInfoId);

    /**
     * 物理删除支付记录项目凭证列表
     *
     * @param paymentInfoId 支付记录id
     */
    long deleteByPaymentInfoId(Long paymentInfoId);
}
