/*
 * Keeps a snapshot of a payment's budget occupation details, keyed by payment code.
 * saveSnapshotList first physically deletes the payment's existing rows, then inserts the given
 * DTOs as disabled entities stamped with the current user. The rows stay disabled until
 * updateEnabledByPaymentCode sets the flag on every row of that payment. getVOList reads the rows
 * back as VOs, and deleteByPaymentCode removes them.
 */
package com.renrelin.sip.tpm.payment.domain.budget.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.payment.domain.budget.entity.PaymentBudgetOccupyDetail;
import com.renrelin.sip.tpm.payment.domain.budget.repository.PaymentBudgetOccupyDetailMapper;
import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.dto.PaymentBudgetOccupyDetailDTO;
import com.renrelin.sip.tpm.payment.vo.PaymentBudgetOccupyDetailVO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 付款占用详情 Service 实现
 */
@Service
public class PaymentBudgetOccupyDetailServiceImpl extends MyBaseService<PaymentBudgetOccupyDetailMapper, PaymentBudgetOccupyDetail> implements PaymentBudgetOccupyDetailService {

    @Override
    public List<PaymentBudgetOccupyDetailVO> getVOList(String paymentCode) {
        // Sorting by ascending id keeps the rows in a stable order between calls.
        List<PaymentBudgetOccupyDetail> detailList = getBaseMapper().selectList(Wrappers.<PaymentBudgetOccupyDetail>lambdaQuery()
                .eq(PaymentBudgetOccupyDetail::getPaymentCode, paymentCode)
                .orderByAsc(EntityImpl::getId));
        if (CollUtil.isEmpty(detailList)) {
            // List.of() is immutable, so callers cannot add to the empty result.
            return List.of();
        }
        return detailList.stream()
                .map(this::toVO)
                .collect(Collectors.toList());
    }

    @Override
    public void saveSnapshotList(List<PaymentBudgetOccupyDetailDTO> detailList, PaymentInfo paymentInfo) {
        // The delete runs before the empty check. Passing an empty or null list therefore clears
        // the payment's snapshot instead of leaving the old rows in place.
        this.getBaseMapper().realDelete("payment_budget_occupy_detail", Wrappers.<PaymentBudgetOccupyDetail>lambdaQuery()
                .eq(PaymentBudgetOccupyDetail::getPaymentCode, paymentInfo.getPaymentCode()));

        if (CollUtil.isEmpty(detailList)) {
            return;
        }
        // The token user is read once, outside the stream, so every inserted row carries the same
        // operator.
        TokenUser tokenUser = getTokenUser();
        List<PaymentBudgetOccupyDetail> entityList = detailList.stream().map(dto -> {
            PaymentBudgetOccupyDetail detail = new PaymentBudgetOccupyDetail();
            BeanUtils.copyProperties(dto, detail);
            // paymentCode is set after copyProperties, so the payment's own code always wins over
            // any value copied from the DTO.
            detail.setPaymentCode(paymentInfo.getPaymentCode());
            // New rows start disabled. updateEnabledByPaymentCode is what turns them on.
            detail.setEnabled(Boolean.FALSE);
            detail.setOperationUser(tokenUser);
            return detail;
        }).collect(Collectors.toList());

        // 批量插入新记录
        saveBatch(entityList);
    }

    @Override
    public long deleteByPaymentCode(String paymentCode) {
        // Returns the count reported by realDelete, which is 0 when the payment has no rows.
        return this.getBaseMapper().realDelete("payment_budget_occupy_detail", Wrappers.<PaymentBudgetOccupyDetail>lambdaQuery()
                .eq(PaymentBudgetOccupyDetail::getPaymentCode, paymentCode));
    }

    @Override
    public boolean updateEnabledByPaymentCode(String paymentCode, Boolean enabled) {
        // Sets enabled on every row with this payment code in one statement, whether there is one
        // row or many.
        return update(Wrappers.<PaymentBudgetOccupyDetail>lambdaUpdate()
                .set(PaymentBudgetOccupyDetail::getEnabled, enabled)
                .eq(PaymentBudgetOccupyDetail::getPaymentCode, paymentCode));
    }

    private PaymentBudgetOccupyDetailVO toVO(PaymentBudgetOccupyDetail detail) {
        PaymentBudgetOccupyDetailVO vo = new PaymentBudgetOccupyDetailVO();
        // Copies properties with matching names from the entity to the VO. The result is a shallow
        // copy.
        BeanUtils.copyProperties(detail, vo);
        return vo;
    }
}
