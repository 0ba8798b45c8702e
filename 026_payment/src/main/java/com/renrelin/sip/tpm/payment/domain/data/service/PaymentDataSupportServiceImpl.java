/*
 * Backs the lookup data that payment screens need. Most methods forward to remote clients for
 * customers, vendors, cost centers, expenses, payment methods and users, and unwrap the result
 * with FeignUtil.data. Others read local sources: the PaymentTypeEnum constants, the payment item
 * mapper and the business detail service. Several methods reshape what they receive: the expense
 * tree is cut down to its level-3 nodes, users are reduced to id and name, and tax rate codes are
 * split and labelled from a dictionary.
 */
package com.renrelin.sip.tpm.payment.domain.data.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.client.CostCenterClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.PaymentRelatedClient;
import com.renrelin.sip.dataCenter.dto.CustomerQueryForPaymentDTO;
import com.renrelin.sip.dataCenter.dto.DcPaymentDto;
import com.renrelin.sip.dataCenter.dto.VendorDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CostCenterVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.VendorVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.Result;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.SysApplyUserVO;
import com.renrelin.sip.sys.vo.SysUserPageListVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportExpenseVO;
import com.renrelin.sip.tpm.activity.vo.DataSupportVO;
import com.renrelin.sip.tpm.payment.domain.businessDetail.service.PaymentBusinessDetailService;
import com.renrelin.sip.tpm.payment.domain.info.repository.PaymentItemMapper;
import com.renrelin.sip.tpm.payment.dto.query.PaymentBusinessDetailQuery;
import com.renrelin.sip.tpm.payment.dto.query.PaymentInAdvanceQuery;
import com.renrelin.sip.tpm.payment.enums.PaymentApprovalStatusEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentBusinessEnum;
import com.renrelin.sip.tpm.payment.enums.PaymentTypeEnum;
import com.renrelin.sip.tpm.payment.vo.PaymentBusinessDetailVO;
import com.renrelin.sip.tpm.payment.vo.PaymentInAdvanceVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 付款-数据支持Service实现
 */
@Service
public class PaymentDataSupportServiceImpl extends BaseApplicationService implements PaymentDataSupportService {
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private CostCenterClient costCenterClient;

    @Resource
    private PaymentBusinessDetailService paymentBusinessDetailService;

    /**
     * Used only by getInAdvance.
     */
    @Resource
    private PaymentItemMapper paymentItemMapper;
    @Resource
    private PaymentRelatedClient paymentRelatedClient;
    @Resource
    private SysClient sysClient;
    /**
     * Supplies the "tax_rate" dictionary that turns tax rate codes into display names.
     */
    @Resource
    private DictUtil dictUtil;
    
    @Override
    public String queryHierarchyCode(String customerCode) {
        // Looks up the single customer code and then uses only the first customer returned.
        List<CustomerVO> listCustomer = FeignUtil.data(customerRelatedClient.queryCustomerByCode(Arrays.asList(customerCode)));
        if (CollectionUtils.isNotEmpty(listCustomer)) {
            // Returns the first hierarchy code, or "" when the customer exists but has none. The
            // null on the next path means no customer was found, so callers can tell the two cases
            // apart.
            return listCustomer.get(0).getHierarchyCodes().isEmpty() ? "" : listCustomer.get(0).getHierarchyCodes().get(0);
        }
        return null;
    }

    @Override
    public Result<PageResult<CustomerVO>> queryCustomer(CustomerQueryForPaymentDTO queryForPaymentDTO) {
        // The client's Result is returned as is, without FeignUtil.data, so the caller receives
        // the wrapper and its status.
        return customerRelatedClient.queryCustomerList(queryForPaymentDTO);
    }

    @Override
    public List<DataSupportVO> getPaymentType(String businessCode) {
        List<PaymentTypeEnum> paymentTypeEnumList = Arrays.stream(PaymentTypeEnum.values()).collect(Collectors.toList());
        // Builds one entry per PaymentTypeEnum constant, in declaration order. Each label is
        // resolved through I18nUtil.
        return paymentTypeEnumList.stream().map(item -> new DataSupportVO(item.getCode(), I18nUtil.getMessage(item.getMessage()))).collect(Collectors.toList());
    }

    @Override
    public PageResult<VendorVO> queryVendor(VendorDTO dto) {
        return FeignUtil.data(customerRelatedClient.queryVendorList(dto));
    }

    @Override
    public List<CostCenterVO> getCostCenter(String soldToCode) {
        // Wraps the single soldTo code in a list because the client works on a batch of codes.
        return FeignUtil.data(costCenterClient.selectListBySoldToCode(List.of(soldToCode)));
    }

    @Override
    public List<DataSupportExpenseVO> getExpenseData(String businessType) {
        List<ExpenseVO> expenseVOList;
        String activityType = null;
        if (StringUtils.equals(businessType, PaymentBusinessEnum.ACTIVITY.getCode())) {
            // Maps the payment business code to the type string the expense client expects. Any
            // other businessType leaves activityType null.
            activityType = "ACTIVITY";
        } else if (StringUtils.equals(businessType, PaymentBusinessEnum.CONTRACT.getCode())) {
            activityType = "CONTRACT";
        }

        expenseVOList = FeignUtil.data(expenseRelatedClient.getExpenseTypeTreeByParentCode(null, activityType, null, null));

        // Walks exactly two child levels below each root and keeps only nodes whose level is 3.
        // Null child lists are skipped through Optional. For example, a tree root → A → {X level
        // 3, Y level null} yields only X. Nodes deeper than the grandchildren are never reached.
        List<DataSupportExpenseVO> lastLevelExpense = expenseVOList.stream()
                .flatMap(item -> Optional.ofNullable(item.getChild()).stream()
                        .flatMap(Collection::stream))
                .flatMap(item -> Optional.ofNullable(item.getChild()).stream()
                        .flatMap(Collection::stream))
                .filter(item -> item.getLevel() != null && item.getLevel().equals(3))
                .map(item -> new DataSupportExpenseVO(item.getExpenseCode(), item.getExpenseName(), item.getLevel(), item.getSfaPerform()))
                .collect(Collectors.toList());

        return lastLevelExpense;
    }

    @Override
    public IPage<PaymentBusinessDetailVO> getBusinessDetailPageList(String businessType, PaymentBusinessDetailQuery query) {
        // The payment flag is fixed to FALSE for this lookup.
        return paymentBusinessDetailService.getBusinessDetailPageList(businessType, query, Boolean.FALSE);
    }

    @Override
    public IPage<PaymentInAdvanceVO> getInAdvance(PaymentInAdvanceQuery query) {
        // Overwrites any createdUserId in the incoming query with the current user's id. This
        // mutates the caller's query object.
        query.setCreatedUserId(getTokenUser().getUserId());
        // startPage builds the page from the query. The effective and approved status lists are
        // passed separately for the mapped statement to filter on.
        return paymentItemMapper.getInAdvance(MybatisPlusUtil.startPage(query), query, PaymentApprovalStatusEnum.getEffectiveStatusList(),
            PaymentApprovalStatusEnum.approvedList());
    }

    @Override
    public List<SysApplyUserVO> getApplyUserList() {
        // Fetches every user. Each one is copied down to id and name only.
        List<SysUserPageListVO> data = sysClient.allUserList().getData();
        List<SysApplyUserVO> result = new ArrayList<>();
        for (SysUserPageListVO datum : data) {
            SysApplyUserVO applyUserVO = new SysApplyUserVO();
            applyUserVO.setId(datum.getId());
            applyUserVO.setName(datum.getName());
            result.add(applyUserVO);
        }
        return result;
    }

    @Override
    public List<CommonVO> getTaxRateByPaymentMethod(String paymentMethod) {
        DcPaymentDto dcPaymentDto = new DcPaymentDto();
        // nonPagination makes the client return all matching payment method records, not a single
        // page.
        dcPaymentDto.nonPagination();
        dcPaymentDto.setPaymentCode(paymentMethod);
        List<DcPaymentDto> data = FeignUtil.data(paymentRelatedClient.query(dcPaymentDto));
        if (CollUtil.isNotEmpty(data)) {
            // The dictionary is loaded once per call and shared across all records.
            Map<String, String> taxRateMap = dictUtil.getValueNameMap("tax_rate");
            // Records with a blank taxRateCode are dropped. The rest are split on commas, and each
            // piece becomes a CommonVO of (code, name), with the code itself as the name when the
            // dictionary lacks it. For example, "A,B" with only A in the dictionary gives (A, A's
            // name) and (B, B). Repeats across records are kept.
            return data.stream()
                .filter(item -> StringUtils.isNotBlank(item.getTaxRateCode()))
                .map(item -> item.getTaxRateCode().split(","))
                .flatMap(Arrays::stream)
                .map(item -> new CommonVO(item, taxRateMap.getOrDefault(item, item)))
                .collect(Collectors.toList());
        } else {
            // An immutable empty list is returned when no payment method matches.
            return List.of();
        }
    }
}
