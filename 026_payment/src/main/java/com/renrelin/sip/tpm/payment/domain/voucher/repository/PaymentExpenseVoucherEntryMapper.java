package com.renrelin.sip.tpm.payment.domain.voucher.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.voucher.entity.PaymentExpenseVoucherEntry;

/**
 * 支付记录项目分录数据库访问类
 *
 */
public interface PaymentExpenseVoucherEntryMapper extends MyBaseMapper<PaymentExpenseVoucherEntry> {

}
