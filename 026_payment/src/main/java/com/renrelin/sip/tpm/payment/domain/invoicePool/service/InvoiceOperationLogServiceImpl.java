/*
 * Binds the invoice operation log entity and its mapper to the shared base service as a Spring
 * bean, adding no behavior of its own.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.service;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoiceOperationLog;
import com.renrelin.sip.tpm.payment.domain.invoicePool.repository.InvoiceOperationLogMapper;

import org.springframework.stereotype.Service;

@Service
public class InvoiceOperationLogServiceImpl extends MyBaseService<InvoiceOperationLogMapper, InvoiceOperationLog> implements InvoiceOperationLogService {
}
