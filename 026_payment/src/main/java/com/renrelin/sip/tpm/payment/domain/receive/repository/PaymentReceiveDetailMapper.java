package com.renrelin.sip.tpm.payment.domain.receive.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.receive.entity.PaymentReceiveDetail;

/**
 * 会计收单详情实体类Mapper
 *
 */
public interface PaymentReceiveDetailMapper extends MyBaseMapper<PaymentReceiveDetail> {
}
