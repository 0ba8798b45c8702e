/*
 * Declares the payment document lifecycle: paged and write-off listings, save, submit, apply,
 * budget occupation, lookup, delete, prepayments to clear by code, an invoice reuse check and
 * attachment updates. Both save and updateAttachmentFile return the payment id.
 */
package com.renrelin.sip.tpm.payment.application;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.payment.dto.PaymentInfoDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoPageQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentWriteOffPageQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentClearPrepaymentListVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoPageVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoVO;
import com.renrelin.sip.tpm.payment.vo.PaymentWriteOffPageVO;

import java.util.List;

public interface PaymentInfoApiService {

	IPage<PaymentInfoPageVO> pageList(PaymentInfoPageQuery paymentInfoQuery);

	/**
	 * 核销页面分页数据
	 * @param query 查询条件
	 * @return 查询结果集
	 */
	IPage<PaymentWriteOffPageVO> writeOffPageList(PaymentWriteOffPageQuery query);

	/**
	 * Returns the saved payment's id, which the id-based methods below take.
	 */
	Long save(PaymentInfoDTO paymentInfoDTO);

	boolean paymentInfoSubmit(Long id);

	boolean apply(Long id);

	boolean occupyBudget(Long id);

	PaymentInfoVO queryInfoById(Long id);

	boolean delete(Long id);

	List<PaymentClearPrepaymentListVO> selectReversalPageList(String code);

	/**
	 * Takes the full DTO rather than an id, so it does not need a saved payment id.
	 */
	String checkInvoiceUsedMultipleTimes(PaymentInfoDTO paymentInfoDTO);

	/**
	 * 交流附件
	 * @param paymentInfoDTO 付款信息
	 * @return 付款单ID
	 */
	Long updateAttachmentFile(PaymentInfoDTO paymentInfoDTO);

}
