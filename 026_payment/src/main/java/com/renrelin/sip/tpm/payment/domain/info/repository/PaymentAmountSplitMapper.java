/*
 * MyBatis mapper for amount split rows; on top of the inherited base mapper it adds two list
 * queries, one filtered by status and original payment item codes, the other keyed by activity
 * item codes.
 */
package com.renrelin.sip.tpm.payment.domain.info.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentAmountSplit;
import com.renrelin.sip.tpm.payment.vo.PaymentAmountSplitVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 返利拆分表 Mapper 接口
 * </p>
 */
public interface PaymentAmountSplitMapper extends MyBaseMapper<PaymentAmountSplit> {

	List<PaymentAmountSplit> selectSplitListBySearch(@Param("statusList") List<String> statusList,
			@Param("originalPaymentItemCodes") List<String> originalPaymentItemCodes);

	List<PaymentAmountSplitVO> queryPaymentAmountSplitByActivityItemCodes(List<String> activityItemCodes);
}
