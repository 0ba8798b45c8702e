/*
 * Stores and reads the detail rows of accounting receipts that belong to one payment info record.
 * Saving replaces the whole set: rows for that info id are removed through realDelete, then each
 * DTO is copied into a new entity, tagged with the info id and the current user, and inserted.
 * Reading returns them as VOs ordered by detail index.
 */
package com.renrelin.sip.tpm.payment.domain.receive.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.domain.receive.entity.PaymentReceiveDetail;
import com.renrelin.sip.tpm.payment.domain.receive.repository.PaymentReceiveDetailMapper;
import com.renrelin.sip.tpm.payment.dto.PaymentReceiveDetailDTO;
import com.renrelin.sip.tpm.payment.vo.PaymentReceiveDetailVO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 会计收单详情service实现类
 *
 */

@Service
public class PaymentReceiveDetailServiceImpl extends MyBaseService<PaymentReceiveDetailMapper, PaymentReceiveDetail> implements PaymentReceiveDetailService {

    @Override
    public List<PaymentReceiveDetailVO> getVOList(Long paymentInfoId) {
        List<PaymentReceiveDetail> detailList = this.baseMapper.selectList(Wrappers.<PaymentReceiveDetail>lambdaQuery()
                .eq(PaymentReceiveDetail::getPaymentInfoId, paymentInfoId)
                .orderByAsc(PaymentReceiveDetail::getDetailIndex));
        // An empty result returns an immutable empty list, so callers must not add to it.
        if (CollUtil.isEmpty(detailList)) {
            return List.of();
        }
        return detailList.stream().map(this::toVO).collect(Collectors.toList());
    }

    @Override
    public void saveReceiveList(List<PaymentReceiveDetailDTO> receiveList, PaymentInfo paymentInfo) {
        // Deletion runs first and also for a null or empty list, so saving an empty list clears
        // existing details; paymentInfo must be non-null because its id is read here.
        this.baseMapper.realDelete("payment_receive_detail", Wrappers.<PaymentReceiveDetail>lambdaQuery()
                .eq(PaymentReceiveDetail::getPaymentInfoId, paymentInfo.getId()));
        if (CollUtil.isEmpty(receiveList)) {
            return;
        }
        // Fetched once and applied to every inserted row.
        TokenUser tokenUser = this.getTokenUser();
        for (PaymentReceiveDetailDTO dto : receiveList) {
            PaymentReceiveDetail detail = new PaymentReceiveDetail();
            BeanUtils.copyProperties(dto, detail);
            // Set after the property copy, so any info id carried by the DTO is overwritten.
            detail.setPaymentInfoId(paymentInfo.getId());
            detail.setOperationUser(tokenUser);
            this.baseMapper.insert(detail);
        }
    }

    @Override
    public long deleteByPaymentInfoId(Long paymentInfoId) {
        // Returns the count that realDelete reports for rows with this info id.
        return this.baseMapper.realDelete("payment_receive_detail",
                Wrappers.<PaymentReceiveDetail>lambdaQuery()
                        .eq(PaymentReceiveDetail::getPaymentInfoId, paymentInfoId));
    }

    private PaymentReceiveDetailVO toVO(PaymentReceiveDetail detail) {
        PaymentReceiveDetailVO vo = new PaymentReceiveDetailVO();
        // Copies only properties whose names and types match between entity and VO.
        BeanUtils.copyProperties(detail, vo);
        return vo;
    }


}
