/*
 * Declares expense pool reads: a summary page, a detail page and an application flow page, plus
 * export. Every method takes the same query type, so one filter set serves all four.
 */
package com.renrelin.sip.tpm.payment.application;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.payment.dto.query.PaymentExpensePoolQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentExpensePoolDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentExpensePoolVO;

import jakarta.servlet.http.HttpServletResponse;

public interface PaymentExpensePoolApiService {

	IPage<PaymentExpensePoolVO> pageList(PaymentExpensePoolQuery paymentExpensePoolQuery);

	IPage<PaymentExpensePoolVO> pageDetailList(PaymentExpensePoolQuery paymentExpensePoolQuery);

	/**
	 * Unlike the two pool pages, these rows are detail view objects.
	 */
	IPage<PaymentExpensePoolDetailVO> applicationFlowPageList(PaymentExpensePoolQuery paymentExpensePoolQuery);

	void export(PaymentExpensePoolQuery query, HttpServletResponse response);

}
