/*
 * MyBatis mapper for clear-prepayment rows, adding a lookup by payment code and a query keyed by
 * original payment item codes.
 */
package com.renrelin.sip.tpm.payment.domain.info.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentAmountSplit;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentClearPrepayment;
import com.renrelin.sip.tpm.payment.vo.PaymentClearPrepaymentListVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 财务付款申请-抵冲预付表 Mapper 接口
 * </p>
 */
public interface PaymentClearPrepaymentMapper extends MyBaseMapper<PaymentClearPrepayment> {
	/**
	 * Returns list view objects rather than entities, bound to the single named parameter
	 * paymentCode.
	 */
	List<PaymentClearPrepaymentListVO> selectReversalPageList(@Param("paymentCode") String paymentCode);

	/**
	 * Although it lives in the clear-prepayment mapper, it returns split entities, keyed by the
	 * same originalPaymentItemCodes name that the split mapper's search uses.
	 */
	List<PaymentAmountSplit> selectClearPrepayment(@Param("originalPaymentItemCodes") List<String> originalPaymentItemCodes);
}
