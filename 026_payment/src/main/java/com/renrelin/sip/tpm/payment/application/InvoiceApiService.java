/*
 * Declares invoice operations: batch save, paged query, delete by id, export and lookup by id,
 * with results returned as view objects instead of the input DTOs.
 */
package com.renrelin.sip.tpm.payment.application;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.payment.dto.InvoiceInfoDTO;
import com.renrelin.sip.tpm.payment.dto.query.InvoiceInfoQuery;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * 发票 API 服务
 */
public interface InvoiceApiService {

    List<InvoiceInfoVO> saveBatch(List<InvoiceInfoDTO> invoiceInfoList);

    IPage<InvoiceInfoVO> pageList(InvoiceInfoQuery query);

    Boolean delete(Long id);

    /**
     * Returns nothing, so any exported content has to reach the caller through the given servlet
     * response.
     */
    void export(InvoiceInfoQuery query, HttpServletResponse response);

    /**
     * 根据id查询发票信息
     * @param id 发票ID
     * @return 发票信息
     */
    InvoiceInfoVO info(Long id);

}
