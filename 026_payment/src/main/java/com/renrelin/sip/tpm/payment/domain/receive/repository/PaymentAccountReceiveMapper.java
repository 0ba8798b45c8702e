package com.renrelin.sip.tpm.payment.domain.receive.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.receive.entity.PaymentAccountReceive;

/**
 * 会计收单实体类Mapper
 *
 */
public interface PaymentAccountReceiveMapper extends MyBaseMapper<PaymentAccountReceive> {
}
