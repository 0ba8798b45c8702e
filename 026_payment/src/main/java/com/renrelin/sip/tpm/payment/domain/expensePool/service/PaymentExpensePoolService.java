package com.renrelin.sip.tpm.payment.domain.expensePool.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.tpm.payment.dto.PaymentExpensePoolDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentExpensePoolQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentExpensePoolDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentExpensePoolVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * 费用池 服务类
 */
public interface PaymentExpensePoolService  {

    /**
     * 查询列表
     * @param dto
     * @return
     */
    IPage<PaymentExpensePoolVO> pageList(PaymentExpensePoolQuery dto);

    /**
     * 查询列表
     * @param dto
     * @return
     */
    IPage<PaymentExpensePoolVO> pageDetailList(PaymentExpensePoolQuery dto);

    /**
     * 查询详情列表
     * @param dto
     * @return
     */
     IPage<PaymentExpensePoolDetailVO> applicationFlowPageList(PaymentExpensePoolQuery dto);

    /**
     * 费用池基础表保存
     * @param dtos
     * @return
     */
    Boolean saveExpensePool(List<PaymentExpensePoolDTO> dtos);

    /**
     * 导出
     * @param dto
     * @param response
     */
    void export(PaymentExpensePoolQuery dto, HttpServletResponse response);
}
