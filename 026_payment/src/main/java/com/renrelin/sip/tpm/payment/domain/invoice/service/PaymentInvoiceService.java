/*
 * Contract for reading, converting, replacing and deleting the invoices attached to a payment
 * record, plus a lookup of each payment's tax rate code.
 */
package com.renrelin.sip.tpm.payment.domain.invoice.service;

import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.domain.invoice.entity.PaymentInvoice;
import com.renrelin.sip.tpm.payment.dto.PaymentInvoiceDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInvoiceQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentInvoiceVO;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface PaymentInvoiceService{

    List<PaymentInvoice> queryList(PaymentInvoiceQuery query);


    List<PaymentInvoiceVO> getVOList(Long paymentInfoId);

    Integer deleteByPaymentInfoId(Long paymentInfoId);

    void saveInvoice(List<PaymentInvoiceDTO> invoiceList, PaymentInfo paymentInfo);

    /**
     * The result is keyed by payment record id, and the argument lists the payment ids to look up.
     */
    Map<Long, BigDecimal> selectPaymentTaxRate(List<Long> collect);
}
