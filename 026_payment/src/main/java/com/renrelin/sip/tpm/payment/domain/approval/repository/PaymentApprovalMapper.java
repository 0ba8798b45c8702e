/*
 * MyBatis mapper for payment approval rows, adding one paged query that yields payment info
 * records rather than approval entities.
 */
package com.renrelin.sip.tpm.payment.domain.approval.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.approval.entity.PaymentApproval;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoApprovalPageQuery;

import org.apache.ibatis.annotations.Param;

public interface PaymentApprovalMapper extends MyBaseMapper<PaymentApproval> {

    /**
     * Fills and returns the given page; the query object is bound for the mapper statement under
     * the name dto.
     */
    IPage<PaymentInfo> selectApproval(IPage<PaymentInfo> pageBean, @Param("dto") PaymentInfoApprovalPageQuery paymentInfoApprovalPageQuery);

}
