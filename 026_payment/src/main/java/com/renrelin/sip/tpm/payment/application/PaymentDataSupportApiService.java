/*
 * Declares the lookups that feed payment forms. These are customer and vendor searches, paged
 * activity, contract and advance-payment items, and code lists for payment types, statuses, cost
 * centers, expenses, applicants, approval states, business types, tax rates and expense pool
 * types. Only queryCustomer wraps its page in a Result, so its callers unwrap one level more than
 * queryVendor callers.
 */
package com.renrelin.sip.tpm.payment.application;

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
 * 付款资料支撑应用服务
 */
public interface PaymentDataSupportApiService {

    Result<PageResult<CustomerVO>> queryCustomer(CustomerQueryForPaymentDTO queryDTO);

    PageResult<VendorVO> queryVendor(VendorDTO queryDTO);

    /**
     * Activity and contract items share one query type and one result type, so a caller can switch
     * source without changing the query.
     */
    IPage<PaymentBusinessDetailVO> getActivityItem(PaymentBusinessDetailQuery query);

    IPage<PaymentBusinessDetailVO> getContractItem(PaymentBusinessDetailQuery query);

    IPage<PaymentInAdvanceVO> getInAdvance(PaymentInAdvanceQuery query);

    /**
     * Payment types are filtered by a payment method code, as are tax rates in
     * getTaxRateByPaymentMethod.
     */
    List<DataSupportVO> getPaymentType(String paymentMethod);

    List<CommonVO> getPaymentStatus();

    /**
     * Cost centers and expense data are both selected by an action type code.
     */
    List<CostCenterVO> getCostCenter(String actionTypeCode);

    List<DataSupportExpenseVO> getExpenseData(String actionTypeCode);

    List<SysApplyUserVO> getApplyUserList();

    List<CommonVO> approvalStatusList();

    /**
     * 获取业务类型
     * @return 业务类型列表
     */
    List<CommonVO> getBusinessType();

    /**
     * 根据付款方式获取税率列表
     * @param paymentMethod 付款方式编码
     * @return 税率列表
     */
    List<CommonVO> getTaxRateByPaymentMethod(String paymentMethod);

    /**
     * 获取费用池类型
     * @return 费用池类型列表
     */
    List<CommonVO> getExpensePoolType();
}
