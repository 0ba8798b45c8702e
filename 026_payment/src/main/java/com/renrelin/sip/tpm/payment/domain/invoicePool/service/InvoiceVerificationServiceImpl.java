package com.renrelin.sip.tpm.payment.domain.invoicePool.service;

import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoiceVerification;
import com.renrelin.sip.tpm.payment.domain.invoicePool.repository.InvoiceVerificationMapper;

import org.springframework.stereotype.Service;

/**
 * @ClassName InvoiceVerificationServiceImpl  发票验真接口
 */
@Service
public class InvoiceVerificationServiceImpl extends MyBaseService<InvoiceVerificationMapper, InvoiceVerification>
        implements InvoiceVerificationService {
}
