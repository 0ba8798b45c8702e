/*
 * Exposes invoice-pool operations by forwarding each call to InvoiceInfoService. Only the batch
 * save adds work here: it checks every incoming invoice before the service runs, then passes the
 * current token user along with the list.
 */
package com.renrelin.sip.tpm.payment.application.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.payment.application.InvoiceApiService;
import com.renrelin.sip.tpm.payment.domain.invoicePool.service.InvoiceInfoService;
import com.renrelin.sip.tpm.payment.dto.InvoiceInfoDTO;
import com.renrelin.sip.tpm.payment.dto.query.InvoiceInfoQuery;
import com.renrelin.sip.tpm.payment.vo.InvoiceInfoVO;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class InvoiceApiServiceImpl extends BaseApplicationService implements InvoiceApiService {

    @Resource
    private InvoiceInfoService invoiceService;

    @Override
    public IPage<InvoiceInfoVO> pageList(InvoiceInfoQuery dto) {
        return invoiceService.pageList(dto);
    }

    @Override
    public List<InvoiceInfoVO> saveBatch(List<InvoiceInfoDTO> dto) {
        // A date later than today's server date rejects the whole batch, while today's date
        // passes. An empty list passes both checks.
        Asserts.fail(dto.stream().anyMatch(item -> item.getInvoiceDate().isAfter(LocalDate.now())), "发票日期不能超过当前日期");
        // compareTo is used instead of equals, so 0, 0.00 and 0.000 are all rejected. Negative
        // amounts pass, and a null amount throws before the service is called.
        Asserts.fail(dto.stream().anyMatch(item -> BigDecimal.ZERO.compareTo(item.getWithoutTaxAmount()) == 0), "不含税金额不能为零");
        return invoiceService.saveBatch(dto, getTokenUser());
    }

    @Override
    public Boolean delete(Long id) {
        return invoiceService.delete(id);
    }

    @Override
    public void export(InvoiceInfoQuery dto, HttpServletResponse response) {
        invoiceService.export(dto, response);
    }

    @Override
    public InvoiceInfoVO info(Long id) {
        return invoiceService.info(id);
    }
}
