/*
 * Exposes expense pool operations by forwarding each call unchanged to PaymentExpensePoolService.
 * The calls cover a summary page, a detail page, a page of application flow records and an export.
 */
package com.renrelin.sip.tpm.payment.application.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.tpm.payment.application.PaymentExpensePoolApiService;
import com.renrelin.sip.tpm.payment.domain.expensePool.service.PaymentExpensePoolService;
import com.renrelin.sip.tpm.payment.dto.query.PaymentExpensePoolQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentExpensePoolDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentExpensePoolVO;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Service;

/**
 * 费用池
 */
@Service
public class PaymentExpensePoolApiServiceImpl extends BaseApplicationService implements PaymentExpensePoolApiService {

    @Resource
    private PaymentExpensePoolService paymentExpensePoolService;

    @Override
    public IPage<PaymentExpensePoolVO> pageList(PaymentExpensePoolQuery dto) {
        return paymentExpensePoolService.pageList(dto);
    }

    @Override
    public IPage<PaymentExpensePoolVO> pageDetailList(PaymentExpensePoolQuery dto) {
        return paymentExpensePoolService.pageDetailList(dto);
    }

    @Override
    public IPage<PaymentExpensePoolDetailVO> applicationFlowPageList(PaymentExpensePoolQuery dto) {
        return paymentExpensePoolService.applicationFlowPageList(dto);
    }

    @Override
    public void export(PaymentExpensePoolQuery dto, HttpServletResponse response) {
        // The export result goes out through the HttpServletResponse passed in, since the method
        // returns nothing.
        paymentExpensePoolService.export(dto, response);
    }
}
