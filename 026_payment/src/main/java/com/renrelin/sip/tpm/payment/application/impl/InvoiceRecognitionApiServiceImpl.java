/*
 * Forwards invoice recognition requests unchanged to InvoiceRecognitionService. One call turns
 * file ids into recognition results, and the other saves a batch of invoice records.
 */
package com.renrelin.sip.tpm.payment.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.payment.application.InvoiceRecognitionApiService;
import com.renrelin.sip.tpm.payment.domain.invoicePool.service.InvoiceRecognitionService;
import com.renrelin.sip.tpm.payment.dto.InvoiceInfoDTO;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;
import com.renrelin.sip.tpm.payment.vo.InvoiceRecognitionVO;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class InvoiceRecognitionApiServiceImpl extends BaseApplicationService implements InvoiceRecognitionApiService {

    @Resource
    private InvoiceRecognitionService invoiceRecognitionService;

    @Override
    public List<InvoiceRecognitionVO> invoiceRecognition(List<Long> fileIds) {
        return invoiceRecognitionService.invoiceRecognition(fileIds);
    }

    @Override
    public List<InvoiceInfoVO> saveBatch(List<InvoiceInfoDTO> invoiceInfoDTOS) {
        // Unlike the invoice-pool batch save, this path applies no date or amount checks and
        // passes no token user before the service call.
        return invoiceRecognitionService.saveBatch(invoiceInfoDTOS);
    }
}
