/*
 * Converts payment invoice entities into view objects by copying the properties whose names match.
 */
package com.renrelin.sip.tpm.payment.domain.invoice.transition;

import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.tpm.payment.domain.invoice.entity.PaymentInvoice;
import com.renrelin.sip.tpm.payment.vo.PaymentInvoiceVO;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component
public class PaymentInvoiceTransition {
    public PaymentInvoiceVO toVO(PaymentInvoice paymentInvoice) {
        // A null entity yields null, so callers mapping a list may get null elements.
        if (ObjectUtil.isEmpty(paymentInvoice)) {
            return null;
        }
        PaymentInvoiceVO vo = new PaymentInvoiceVO();
        BeanUtils.copyProperties(paymentInvoice, vo);
        return vo;
    }
}
