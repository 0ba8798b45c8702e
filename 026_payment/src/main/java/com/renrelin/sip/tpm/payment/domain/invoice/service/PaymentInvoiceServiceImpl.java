/*
 * Implements the payment invoice service on the shared base mapper. Lookups filter by payment
 * record id and list the newest invoice date first. Saving replaces a payment's whole invoice set,
 * and the tax rate lookup reduces the invoices to one code per payment.
 */
package com.renrelin.sip.tpm.payment.domain.invoice.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.domain.invoice.entity.PaymentInvoice;
import com.renrelin.sip.tpm.payment.domain.invoice.repository.PaymentInvoiceMapper;
import com.renrelin.sip.tpm.payment.domain.invoice.transition.PaymentInvoiceTransition;
import com.renrelin.sip.tpm.payment.dto.PaymentInvoiceDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInvoiceQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentInvoiceVO;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class PaymentInvoiceServiceImpl extends MyBaseService<PaymentInvoiceMapper, PaymentInvoice> implements PaymentInvoiceService {

    @Resource
    private PaymentInvoiceTransition transition;

    @Override
    public List<PaymentInvoice> queryList(PaymentInvoiceQuery query) {
        // The payment id condition is added only when that id is non-null, so a query without one
        // returns every invoice row.
        return this.getBaseMapper().selectList(
                Wrappers.<PaymentInvoice>lambdaQuery()
                        .eq(ObjectUtil.isNotNull(query.getPaymentInfoId()), PaymentInvoice::getPaymentInfoId, query.getPaymentInfoId())
                        .orderByDesc(PaymentInvoice::getInvoiceDate)
        );
    }

    @Override
    public List<PaymentInvoiceVO> getVOList(Long paymentInfoId) {
        List<PaymentInvoice> paymentInvoices = this.queryList(new PaymentInvoiceQuery(paymentInfoId));
        if (CollUtil.isNotEmpty(paymentInvoices)) {
            return paymentInvoices
                    .stream().map(transition::toVO).collect(Collectors.toList());
        }
        // Returns an empty, unmodifiable list instead of null when the payment has no invoices.
        return List.of();
    }

    @Override
    public Integer deleteByPaymentInfoId(Long paymentInfoId) {
        // Uses the mapper's standard delete, unlike saveInvoice, which uses realDelete; returns
        // the affected row count.
        return this.getBaseMapper().delete(Wrappers
                .<PaymentInvoice>lambdaQuery()
                .eq(PaymentInvoice::getPaymentInfoId, paymentInfoId));
    }

    @Override
    public void saveInvoice(List<PaymentInvoiceDTO> invoiceList, PaymentInfo paymentInfo) {
        // physically remove the existing invoices of this payment before re-inserting
        this.getBaseMapper().realDelete("payment_invoice",
                Wrappers
                        .<PaymentInvoice>lambdaQuery()
                        .eq(PaymentInvoice::getPaymentInfoId, paymentInfo.getId()));
        // A null or empty list still leaves the payment with no invoices, because the delete above
        // has already run.
        if (CollUtil.isNotEmpty(invoiceList)) {
            // The user is fetched once before the loop and passed to each new row.
            TokenUser tokenUser = getTokenUser();
            for (PaymentInvoiceDTO invoiceDTO : invoiceList) {
                PaymentInvoice paymentInvoice = new PaymentInvoice();
                BeanUtils.copyProperties(invoiceDTO, paymentInvoice);
                // The id is set after the copy so the owning payment id always overrides any id
                // carried in the DTO.
                paymentInvoice.setPaymentInfoId(paymentInfo.getId());
                paymentInvoice.setOperationUser(tokenUser);
                this.getBaseMapper().insert(paymentInvoice);

            }
        }
    }

    @Override
    public Map<Long, BigDecimal> selectPaymentTaxRate(List<Long> paymentIdList) {
        // Null codes are filtered out, which also keeps Collectors.toMap from throwing on null
        // values. For a payment with several coded invoices the first row returned wins, so codes
        // 13 then 6 for payment 7 give 7 mapped to 13. Payments without a coded invoice get no
        // entry.
        return this.getBaseMapper().selectList(new LambdaQueryWrapper<PaymentInvoice>()
                .in(PaymentInvoice::getPaymentInfoId, paymentIdList)
        ).stream().filter(invoice -> ObjectUtil.isNotNull(invoice.getTaxRateCode()))
                .collect(Collectors.toMap(PaymentInvoice::getPaymentInfoId, PaymentInvoice::getTaxRateCode, (v1, v2) -> v1));
    }

}
