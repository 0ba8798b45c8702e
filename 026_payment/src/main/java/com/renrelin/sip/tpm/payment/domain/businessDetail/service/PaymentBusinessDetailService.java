package com.renrelin.sip.tpm.payment.domain.businessDetail.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.renrelin.sip.tpm.payment.domain.businessDetail.entity.PaymentBusinessDetail;
import com.renrelin.sip.tpm.payment.dto.PaymentBusinessDetailDTO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentBusinessDetailQuery;
import com.renrelin.sip.tpm.payment.vo.ActivityPaymentListVO;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

/**
 * 付款-详情(PaymentBusinessDetail)表服务接口
 *
 **/

public interface PaymentBusinessDetailService extends IService<PaymentBusinessDetail> {

    /**
     * 分页查询付款-业务详情
     *
     * @param businessType 业务类型（活动 合同）
     * @param query 查询对象
     * @return 分页结果
     */
    IPage<PaymentBusinessDetailVO> getBusinessDetailPageList(String businessType, PaymentBusinessDetailQuery query, Boolean payment);

    /**
     * 查询可用于付款的合同条目
     *
     * @param query
     * @return
     */
    IPage<PaymentBusinessDetailVO> selectCanPaymentPageList(PaymentBusinessDetailQuery query);

    /**
     * 导出合同条目
     *
     * @param query
     * @param response
     */
    void exportContractBusinessDetail(PaymentBusinessDetailQuery query, HttpServletResponse response);

    /**
     * 根据查询条件列表查询详情
     *
     * @param businessType 业务类型
     * @param queryList 查询条件列表
     * @return 详情列表
     */
    List<PaymentBusinessDetailVO> getBusinessDetailList(String businessType, List<PaymentBusinessDetailQuery> queryList);

    /**
     * 保存付款-活动/合同条目
     *
     * @param detailList 付款-详情列表
     * @return
     */
    Boolean savePaymentBusinessDetail(List<PaymentBusinessDetailDTO> detailList);

    /**
     * 根据活动项编码查询详情
     *
     * @return
     */
    List<PaymentBusinessDetail> selectListByActivityItemCodes(List<String> activityItemCodes);

    /**
     * 根据活动项编码查询付款金额列表
     *
     * @return
     */
    List<ActivityPaymentListVO> queryPaymentAmountList(List<String> activityItemCodes);
}
