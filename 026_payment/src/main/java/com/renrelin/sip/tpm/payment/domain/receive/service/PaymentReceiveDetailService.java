package com.renrelin.sip.tpm.payment.domain.receive.service;

import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.dto.PaymentReceiveDetailDTO;
import com.renrelin.sip.tpm.payment.vo.PaymentReceiveDetailVO;

import java.util.List;

/**
 * 会计收单详情service类
 *
 */
public interface PaymentReceiveDetailService {

    /**
     * 根据信息表ID获取会计收单详情列表
     *
     * @param paymentInfoId /
     * @return /
     */
    List<PaymentReceiveDetailVO> getVOList(Long paymentInfoId);

    /**
     * 保存会计收单详情sheet页数据
     *
     * @param receiveList /
     * @param paymentInfo /
     */
    void saveReceiveList(List<PaymentReceiveDetailDTO> receiveList, PaymentInfo paymentInfo);

    /**
     * 根据信息表ID删除会计收单详情列表
     *
     * @param paymentInfoId /
     * @return /
     */
    long deleteByPaymentInfoId(Long paymentInfoId);

}
