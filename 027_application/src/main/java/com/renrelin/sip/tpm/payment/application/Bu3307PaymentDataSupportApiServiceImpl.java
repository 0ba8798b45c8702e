/*
 * Overrides the inherited payment-type lookup so that every call, for any business code, goes to
 * Asserts.fail instead of producing payment types.
 */
package com.renrelin.sip.tpm.payment.application;

import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.payment.application.impl.PaymentDataSupportApiServiceImpl;
import com.renrelin.sip.utils.Asserts;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class Bu3307PaymentDataSupportApiServiceImpl extends PaymentDataSupportApiServiceImpl {

    /**
     * 该业务单元不支持获取付款方式，直接断言失败
     *
     * @param businessCode 业务编码
     * @return 空列表
     */
    @Override
    public List<DataSupportVO> getPaymentType(String businessCode) {
        Asserts.fail("断言");
        // This empty list is reached only if Asserts.fail returns normally; businessCode is never
        // read.
        return new ArrayList<>();
    }


}
