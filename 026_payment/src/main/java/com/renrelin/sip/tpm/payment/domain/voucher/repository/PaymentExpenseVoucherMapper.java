package com.renrelin.sip.tpm.payment.domain.voucher.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.voucher.entity.PaymentExpenseVoucher;

/**
 * 支付记录项目凭证数据库访问类
 *
 */
public interface PaymentExpenseVoucherMapper extends MyBaseMapper<PaymentExpenseVoucher> {

}
