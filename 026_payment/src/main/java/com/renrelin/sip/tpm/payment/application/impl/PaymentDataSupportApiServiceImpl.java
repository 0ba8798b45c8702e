/*
 * Serves lookup data for the payment screens. Most calls forward to PaymentDataSupportService. The
 * status, approval-status, business-type and expense-pool-type lists are built here from enums as
 * code and message pairs. Activity and contract item lookups share one paged query that differs
 * only in the business code passed with it.
 */
package com.renrelin.sip.tpm.payment.application.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.dataCenter.dto.CustomerQueryForPaymentDTO;
import com.renrelin.sip.dataCenter.dto.VendorDTO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.vo.SysApplyUserVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.payment.application.PaymentDataSupportApiService;
import com.renrelin.sip.tpm.payment.domain.data.service.PaymentDataSupportService;
import com.renrelin.sip.tpm.payment.dto.query.PaymentBusinessDetailQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInAdvanceQuery;
import com.renrelin.sip.tpm.payment.enums.ExpensePoolTypeEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentApprovalStatusEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentBusinessEnum;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInAdvanceVO;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class PaymentDataSupportApiServiceImpl implements PaymentDataSupportApiService {

    @Resource
    private PaymentDataSupportService paymentDataSupportService;

    @Override
    public Result<PageResult<CustomerVO>> queryCustomer(CustomerQueryForPaymentDTO dto) {
        // Returns the service's Result wrapper unchanged, whereas queryVendor returns the page
        // directly.
        return paymentDataSupportService.queryCustomer(dto);
    }

    @Override
    public PageResult<VendorVO> queryVendor(VendorDTO dto) {
        return paymentDataSupportService.queryVendor(dto);
    }

    @Override
    public IPage<PaymentBusinessDetailVO> getActivityItem(PaymentBusinessDetailQuery query) {
        // The ACTIVITY code selects activity items from the shared detail query. getContractItem
        // passes CONTRACT instead.
        return paymentDataSupportService.getBusinessDetailPageList(PaymentBusinessEnum.ACTIVITY.getCode(), query);
    }

    @Override
    public IPage<PaymentBusinessDetailVO> getContractItem(PaymentBusinessDetailQuery query) {
        return paymentDataSupportService.getBusinessDetailPageList(PaymentBusinessEnum.CONTRACT.getCode(), query);
    }

    @Override
    public IPage<PaymentInAdvanceVO> getInAdvance(PaymentInAdvanceQuery query) {
        return paymentDataSupportService.getInAdvance(query);
    }

    @Override
    public List<DataSupportVO> getPaymentType(String businessCode) {
        return paymentDataSupportService.getPaymentType(businessCode);
    }

    @Override
    public List<CommonVO> getPaymentStatus() {
        // This is a fixed list of five statuses in this order. Other PaymentApprovalStatusEnum
        // values, such as SENT, are left out of the selector.
        List<PaymentApprovalStatusEnum> statusEnumList = List.of(PaymentApprovalStatusEnum.OPEN,
                PaymentApprovalStatusEnum.PENDING,
                PaymentApprovalStatusEnum.APPROVED,
                PaymentApprovalStatusEnum.REJECTED,
                PaymentApprovalStatusEnum.SUSPEND);
        // The label is I18nUtil's translation of the enum message, and the code is kept as it is.
        return statusEnumList.stream().map(item -> new CommonVO(item.getCode(), I18nUtil.getMessage(item.getMessage()))).collect(Collectors.toList());
    }

    @Override
    public List<CostCenterVO> getCostCenter(String soldToCode) {
        return paymentDataSupportService.getCostCenter(soldToCode);
    }

    @Override
    public List<DataSupportExpenseVO> getExpenseData(String businessType) {
        return paymentDataSupportService.getExpenseData(businessType);
    }

    @Override
    public List<SysApplyUserVO> getApplyUserList() {
        return paymentDataSupportService.getApplyUserList();
    }

    @Override
    public List<CommonVO> approvalStatusList() {
        // Every approval status except SUSPENDED is listed, in enum declaration order, with
        // translated labels.
        return Arrays.stream(ApprovalStatusEnum.values()).filter(item -> item != ApprovalStatusEnum.SUSPENDED).map(item -> new CommonVO(item.getCode(), I18nUtil.getMessage(item.getMessage()))).collect(Collectors.toList());
    }

    @Override
    public List<CommonVO> getBusinessType() {
        // All business types are listed in declaration order, so adding a PaymentBusinessEnum
        // value adds it to this list.
        return Arrays.stream(PaymentBusinessEnum.values()).map(item -> new CommonVO(item.getCode(), I18nUtil.getMessage(item.getMessage()))).collect(Collectors.toList());
    }

    @Override
    public List<CommonVO> getTaxRateByPaymentMethod(String paymentMethod) {
        return paymentDataSupportService.getTaxRateByPaymentMethod(paymentMethod);
    }

    @Override
    public List<CommonVO> getExpensePoolType() {
        // Unlike the other enum lists, the expense pool type message is used directly without
        // going through I18nUtil.
        return Arrays.stream(ExpensePoolTypeEnum.values()).map(item -> new CommonVO(item.getCode(), item.getMessage())).collect(Collectors.toList());
    }
}
