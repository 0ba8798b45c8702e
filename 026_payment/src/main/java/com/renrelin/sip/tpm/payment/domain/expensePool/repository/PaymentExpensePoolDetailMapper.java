package com.renrelin.sip.tpm.payment.domain.expensePool.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.expensePool.entity.PaymentExpensePoolDetail;

/**
 * 费用池明细 数据库访问类
 */
public interface PaymentExpensePoolDetailMapper extends MyBaseMapper<PaymentExpensePoolDetail> {

}
