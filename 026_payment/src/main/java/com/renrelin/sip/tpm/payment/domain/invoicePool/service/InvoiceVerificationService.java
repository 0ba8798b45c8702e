/*
 * Declares no methods; InvoiceVerificationServiceImpl implements it for verification records.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.service;

public interface InvoiceVerificationService {
}
