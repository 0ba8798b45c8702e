package com.renrelin.sip.tpm.payment.domain.expensePool.repository;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.payment.domain.expensePool.entity.PaymentExpensePool;
import com.renrelin.sip.tpm.payment.dto.query.PaymentExpensePoolQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentExpensePoolVO;

import org.apache.ibatis.annotations.Param;

/**
 * 费用池 数据库访问类
 */
public interface PaymentExpensePoolMapper extends MyBaseMapper<PaymentExpensePool> {
    /**
     * 查询列表(分页查询)
     * @param page
     * @param query
     * @return
     */
    IPage<PaymentExpensePoolVO> pageList(IPage<PaymentExpensePoolVO> page, @Param("query") PaymentExpensePoolQuery query);
    /**
     * 查询列表(分页查询)
     * @param page
     * @param query
     * @return
     */
    IPage<PaymentExpensePoolVO> pageDetailList(IPage<PaymentExpensePoolVO> page, @Param("query") PaymentExpensePoolQuery query);
}
