/*
 * Declares a service contract for invoice operation logs that has no methods.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.service;

public interface InvoiceOperationLogService {
}
