/*
 * Service contract for invoice info that takes incoming DTOs for a given token user and serves
 * invoices back as view objects, pages, an export written to the HTTP response, or raw entities by
 * id.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoiceInfo;
import com.renrelin.sip.tpm.payment.dto.InvoiceInfoDTO;
import com.renrelin.sip.tpm.payment.dto.query.InvoiceInfoQuery;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * 发票清单
 */
public interface InvoiceInfoService {
    List<InvoiceInfoVO> saveBatch(List<InvoiceInfoDTO> dto, TokenUser tokenUser);

    IPage<InvoiceInfoVO> pageList(InvoiceInfoQuery query);

    Boolean delete(Long id);

    /**
     * Returns nothing because the export goes straight into the given response.
     */
    void export(InvoiceInfoQuery query, HttpServletResponse response);

    InvoiceInfoVO info(Long id);

    List<InvoiceInfo> selectInvoiceByIds(List<Long> ids);

}
