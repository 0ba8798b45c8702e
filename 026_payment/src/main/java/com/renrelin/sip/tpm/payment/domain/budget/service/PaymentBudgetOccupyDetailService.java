package com.renrelin.sip.tpm.payment.domain.budget.service;

import com.renrelin.sip.tpm.payment.domain.info.entity.PaymentInfo;
import com.renrelin.sip.tpm.payment.dto.PaymentBudgetOccupyDetailDTO;
import com.renrelin.sip.tpm.payment.vo.PaymentBudgetOccupyDetailVO;

import java.util.List;

/**
 * 付款 - 占用详情
 */
public interface PaymentBudgetOccupyDetailService {
    /**
     * 根据付款单编码获取占用明细VO列表
     *
     * @param paymentCode 付款单编码
     * @return 占用明细VO列表
     */
    List<PaymentBudgetOccupyDetailVO> getVOList(String paymentCode);

    /**
     * 批量保存占用详情并替换旧数据
     *
     * @param detailList 待保存的明细列表
     * @param paymentInfo 所属付款单
     */
    void saveSnapshotList(List<PaymentBudgetOccupyDetailDTO> detailList, PaymentInfo paymentInfo);

    /**
     * 根据付款单编码删除
     *
     * @param paymentCode 付款单编码
     * @return 删除的记录数
     */
    long deleteByPaymentCode(String paymentCode);

    /**
     * 根据付款单编码批量更新enabled状态
     *
     * @param paymentCode 付款单编码
     * @param enabled     是否启用
     * @return 是否更新成功
     */
    boolean updateEnabledByPaymentCode(String paymentCode, Boolean enabled);
}
