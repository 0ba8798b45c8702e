package com.renrelin.sip.tpm.payment.domain.data.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.dataCenter.dto.CustomerQueryForPaymentDTO;
import com.renrelin.sip.dataCenter.dto.VendorDTO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.vo.SysApplyUserVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.payment.dto.query.PaymentBusinessDetailQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInAdvanceQuery;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInAdvanceVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

/**
 * 付款-数据支持
 */
public interface PaymentDataSupportService {

    /**
     * 根据客户编码获取层级码
     */
    String queryHierarchyCode(String customerCode);

    /**
     * 查询SoldTo信息（用于查询弹窗）
     */
    Result<PageResult<CustomerVO>> queryCustomer(CustomerQueryForPaymentDTO queryForPaymentDTO);

    /**
     * 获取付款类型列表
     */
    List<DataSupportVO> getPaymentType(String businessCode);

    /**
     * 查询Vendor信息（用于查询弹窗）
     */
    PageResult<VendorVO> queryVendor(VendorDTO dto);

    /**
     * 根据soldTo查询成本中心
     */
    List<CostCenterVO> getCostCenter(String soldToCode);

    /**
     * 获取费用数据
     */
    List<DataSupportExpenseVO> getExpenseData(String businessType);

    /**
     * 分页查询付款-业务详情
     *
     * @param businessType 业务类型（活动 合同）
     * @param query 查询对象
     * @return
     */
    IPage<PaymentBusinessDetailVO> getBusinessDetailPageList(String businessType, PaymentBusinessDetailQuery query);

    /**
     * 分页查询提前支付
     */
    IPage<PaymentInAdvanceVO> getInAdvance(PaymentInAdvanceQuery query);

    /**
     * 获取申请人列表
     */
    List<SysApplyUserVO> getApplyUserList();

    /**
     * 获取付款可选税率
     */
    List<CommonVO> getTaxRateByPaymentMethod(String paymentMethod);
}
