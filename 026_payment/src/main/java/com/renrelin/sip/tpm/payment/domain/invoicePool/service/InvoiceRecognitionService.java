/*
 * Declares invoice recognition from uploaded file ids and batch saving of invoice data, each
 * returning a list of view objects.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.service;

import com.renrelin.sip.tpm.payment.dto.InvoiceInfoDTO;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;
import com.renrelin.sip.tpm.payment.vo.InvoiceRecognitionVO;

import java.util.List;

public interface InvoiceRecognitionService {

    List<InvoiceRecognitionVO> invoiceRecognition(List<Long> fileId);

    List<InvoiceInfoVO> saveBatch(List<InvoiceInfoDTO> invoiceInfoDTOList);
}
