package com.renrelin.sip.tpm.payment.application;

import com.renrelin.sip.tpm.payment.dto.InvoiceInfoDTO;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;
import com.renrelin.sip.tpm.payment.vo.InvoiceRecognitionVO;

import java.util.List;

/**
 * 发票识别 应用服务
 */
public interface InvoiceRecognitionApiService {

    /**
     * 发票识别保存入库
     *
     * @param fileIds 文件ID列表
     */
    List<InvoiceRecognitionVO> invoiceRecognition(List<Long> fileIds);

    /**
     * 发票识别信息保存/更新
     *
     * @param invoiceInfoList 发票库列表
     */
    List<InvoiceInfoVO> saveBatch(List<InvoiceInfoDTO> invoiceInfoList);

}
