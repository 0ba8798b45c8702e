/*
 * Mapper for the invoice-to-payment link table that batch-inserts link rows and looks up payment
 * view data by invoice number.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoicePaymentData;
import com.renrelin.sip.tpm.payment.vo.InvoicePaymentDataVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 发票与付款单中间表
 */
public interface InvoicePaymentDataMapper extends MyBaseMapper<InvoicePaymentData> {

    int batchInsertInvoicePaymentData(@Param("list") List<InvoicePaymentData> list);

    List<InvoicePaymentDataVO> queryPaymentData(@Param("invoiceNum") String invoiceNum);
}
