/*
 * MyBatis mapper for payment application headers. It adds paged list and write-off queries,
 * invoice usage lookups, activity payment details, a workflow callback update and a batch update
 * to the inherited base mapper. Each multi-argument method names its arguments with @Param, and
 * the mapped SQL must use those names.
 */
package com.renrelin.sip.tpm.payment.domain.info.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoPageQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentWriteOffPageQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentActivityPaidDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentWriteOffActivityTypeVO;
import com.renrelin.sip.tpm.payment.vo.PaymentWriteOffPageVO;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 财务付款申请表头表 Mapper 接口
 * </p>
 */
public interface PaymentInfoMapper extends MyBaseMapper<PaymentInfo> {
	/**
	 * The page object is passed first and unnamed, and the filter is bound as dto.
	 */
	IPage<PaymentInfo> selectPageList(IPage<PaymentInfo> page, @Param("dto") PaymentInfoPageQuery dto);

	/**
	 * Same page-plus-dto shape as selectPageList, but the result rows are write-off view objects
	 * instead of entities.
	 */
	IPage<PaymentWriteOffPageVO> selectWriteOffPageList(IPage<PaymentWriteOffPageVO> page, @Param("dto") PaymentWriteOffPageQuery dto);

	List<PaymentWriteOffActivityTypeVO> selectWriteOffActivityTypes(@Param("paymentInfoIds") List<Long> paymentInfoIds);

	/**
	 * Declared with a Long id and an int row count as its result.
	 */
	int deleteById(Long id);

	/**
	 * Each result is a String/Long pair; statusList is passed alongside the invoice numbers so the
	 * SQL can limit which applications are considered.
	 */
	List<ImmutablePair<String, Long>> selectInvoiceUsedNum(@Param("invoiceNumList") List<String> invoiceNumList, @Param("statusList") List<String> statusList);

	/**
	 * Of the four named arguments, only activityItemCodes and effectiveStatusList are lists.
	 */
	List<PaymentActivityPaidDetailVO> queryActivityPaymentList(@Param("paymentCode") String paymentCode,
															   @Param("activityItemCodes") List<String> activityItemCodes,
															   @Param("type") String type,
															   @Param("effectiveStatusList") List<String> effectiveStatusList);

	PaymentInfo selectInfoById(@Param("id") Long id);

	/**
	 * Returns a boxed Integer row count for the single named paymentInfo argument.
	 */
	Integer updateWorkFlowCallback(@Param("paymentInfo") PaymentInfo paymentInfo);

	List<Map<String, String>> queryPaymentInvoice(@Param("invoiceNumList") List<String> invoiceNumList, @Param("statusList") List<String> statusList);

	/**
	 * The whole list is bound under the name list, so the SQL iterates it in one statement call.
	 */
	int batchUpdate(@Param("list") List<PaymentInfo> list);
}
