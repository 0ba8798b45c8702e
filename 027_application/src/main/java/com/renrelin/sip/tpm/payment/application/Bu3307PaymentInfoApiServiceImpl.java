/*
 * Overrides only the inherited paged payment-info query, sending every call to Asserts.fail
 * whatever the query; the parent's other methods are used unchanged.
 */
package com.renrelin.sip.tpm.payment.application;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.tpm.payment.application.impl.PaymentInfoApiServiceImpl;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInfoPageQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentInfoPageVO;
import com.renrelin.sip.utils.Asserts;

import org.springframework.stereotype.Service;

@Service
public class Bu3307PaymentInfoApiServiceImpl extends PaymentInfoApiServiceImpl {

    /**
     * 该业务单元不支持分页查询付款信息，直接断言失败
     */
    @Override
    public IPage<PaymentInfoPageVO> pageList(PaymentInfoPageQuery dto) {
        Asserts.fail("断言");
        // This empty Page is returned only if Asserts.fail returns normally, and the query object
        // is never read.
        return new Page<>();
    }


}
