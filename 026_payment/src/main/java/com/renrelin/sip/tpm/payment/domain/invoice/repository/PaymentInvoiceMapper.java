/*
 * Mapper for payment invoice rows, adding a delete keyed by the owning payment record id.
 */
package com.renrelin.sip.tpm.payment.domain.invoice.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.invoice.entity.PaymentInvoice;

public interface PaymentInvoiceMapper extends MyBaseMapper<PaymentInvoice> {
    int deleteByPaymentInfoId(Long paymentInfoId);
}
