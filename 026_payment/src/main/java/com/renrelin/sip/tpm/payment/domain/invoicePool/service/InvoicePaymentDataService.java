/*
 * Declares payment-data operations keyed by payment code: changing status, removing rows and
 * inserting a list of rows.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.service;

import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoicePaymentData;

import java.util.List;

public interface InvoicePaymentDataService {

    Boolean updatePaymentDataStatus(String paymentCode,String status);

    Boolean realDelPaymentData(String paymentCode);

    Boolean saveList(List<InvoicePaymentData> list);

}
