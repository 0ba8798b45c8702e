package com.renrelin.sip.tpm.payment.domain.budget.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.budget.entity.PaymentBudgetOccupyDetail;

/**
 * 付款详情快照 Mapper
 */
public interface PaymentBudgetOccupyDetailMapper extends MyBaseMapper<PaymentBudgetOccupyDetail> {
}
