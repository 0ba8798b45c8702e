/*
 * MyBatis mapper for payment business detail rows. The base CRUD comes from MyBaseMapper, and the
 * custom methods run mapped statements bound to their names. The paged activity and contract
 * queries take an IPage plus a query object and a payment method. Their list variants accept
 * several queries at once.
 */
package com.renrelin.sip.tpm.payment.domain.businessDetail.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.businessDetail.entity.PaymentBusinessDetail;
import com.renrelin.sip.tpm.payment.dto.query.PaymentBusinessDetailQuery;
import com.renrelin.sip.tpm.payment.vo.ActivityPaymentListVO;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 付款-详情(PaymentBusinessDetail)数据访问层
 *
 **/

public interface PaymentBusinessDetailMapper extends MyBaseMapper<PaymentBusinessDetail> {

    IPage<PaymentBusinessDetailVO> getActivityItem(IPage<PaymentBusinessDetail> page, @Param("query")PaymentBusinessDetailQuery query, @Param("paymentMethod")String paymentMethod);

    IPage<PaymentBusinessDetailVO> getContractItem(IPage<PaymentBusinessDetail> page, @Param("query")PaymentBusinessDetailQuery query, @Param("paymentMethod")String paymentMethod);

    /**
     * All queries are passed together under the name "list", so one call covers many conditions.
     */
    List<PaymentBusinessDetailVO> selectActivityItemList(@Param("list") List<PaymentBusinessDetailQuery> queryList, @Param("paymentMethod")String paymentMethod);

    List<PaymentBusinessDetailVO> selectContractItemList(@Param("list") List<PaymentBusinessDetailQuery> queryList, @Param("paymentMethod")String paymentMethod);

    List<PaymentBusinessDetail> selectListByIds(@Param("ids") List<Long> ids);

    /**
     * This mapper method binds its rows as "detailList". It is separate from any service-level
     * saveBatch.
     */
    Boolean saveBatch(@Param("detailList") List<PaymentBusinessDetail> detailList);

    List<PaymentBusinessDetail> selectListByActivityItemCodes(List<String> activityItemCodes);
    List<ActivityPaymentListVO> queryPaymentAmountList(List<String> activityItemCodes);
}
