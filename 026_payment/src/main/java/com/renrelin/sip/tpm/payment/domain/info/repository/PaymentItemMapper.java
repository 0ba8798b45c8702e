/*
 * MyBatis mapper for payment application detail rows, adding a paged in-advance query and a lookup
 * of header ids by hierarchy codes.
 */
package com.renrelin.sip.tpm.payment.domain.info.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentItem;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInAdvanceQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentInAdvanceVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 财务付款申请-明细表 Mapper 接口
 * </p>
 */
public interface PaymentItemMapper extends MyBaseMapper<PaymentItem> {
	/**
	 * The page is typed by the item entity while the result pages in-advance view objects; two
	 * separate status lists are bound, effectiveStatusList and approvedList.
	 */
	IPage<PaymentInAdvanceVO> getInAdvance(IPage<PaymentItem> page,
										   @Param("query") PaymentInAdvanceQuery query,
										   @Param("effectiveStatusList") List<String> effectiveStatusList,
										   @Param("approvedList") List<String> approvedList);

	/**
	 * Returns header ids, not items, for the given hierarchy codes.
	 */
	List<Long> queryPaymentInfoIdByHierarchyCode(@Param("hierarchyCodeList") List<String> hierarchyCodeList);
}
