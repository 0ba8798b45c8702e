package com.renrelin.sip.tpm.payment.domain.voucher.service;

import com.renrelin.sip.tpm.payment.domain.voucher.entity.PaymentExpenseVoucherEntry;

import java.util.List;

/**
 * 支付记录项目分录服务接口
 *
 */
public interface PaymentExpenseVoucherEntryService {

    /**
     * 查询支付记录项目分录列表
     *
     * @param voucherId 凭证id
     */
    List<PaymentExpenseVoucherEntry> listByVoucherId(Long voucherId);

    /**
     * 物理删除支付记录项目分录列表
     *
     * @param voucherId 凭证id
     */
    long deleteByVoucherId(Long voucherId);
}
