/*
 * Implements payment-data writes over InvoicePaymentDataMapper. Status updates and removals target
 * every row that shares a payment code, and each method returns a Boolean taken from the mapper or
 * base-class result.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.service;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.payment.domain.invoicePool.entity.InvoicePaymentData;
import com.renrelin.sip.tpm.payment.domain.invoicePool.repository.InvoicePaymentDataMapper;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class InvoicePaymentDataServiceImpl extends MyBaseService<InvoicePaymentDataMapper, InvoicePaymentData> implements InvoicePaymentDataService {

    @Override
    public Boolean updatePaymentDataStatus(String paymentCode, String status) {
        // Passing null as the entity means only the status set in the wrapper is written, for each
        // row with this payment code, and the result is true when at least one row changed.
        int update = baseMapper.update(null, Wrappers.<InvoicePaymentData>lambdaUpdate()
                .eq(InvoicePaymentData::getPaymentCode,paymentCode)
                .set(InvoicePaymentData::getStatus, status));
        return update > 0;
    }

    @Override
    public Boolean realDelPaymentData(String paymentCode) {
        // Hands the payment-code condition to the base class's realDelete and returns its result
        // unchanged.
        return realDelete(Wrappers.<InvoicePaymentData>lambdaQuery()
                .eq(InvoicePaymentData::getPaymentCode,paymentCode));
    }

    @Override
    public Boolean saveList(List<InvoicePaymentData> list) {
        // Returns true when the mapper reports at least one inserted row.
        return getBaseMapper().batchInsertInvoicePaymentData(list) > 0;
    }

}
