/*
 * Supplies reference data for closures as lists of simple view objects. It covers amount ceilings,
 * expense and budget items, account groups, payment methods and their tax rates, distributors,
 * cost centers, vendors and channels.
 */
package com.renrelin.sip.closure.domain.closure.service;

import com.renrelin.sip.closure.vo.DataSupportVO;
import com.renrelin.sip.closure.vo.PaymentMethodVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;

import java.util.List;

public interface ClosureDataSupportService {

    List<CommonVO> getAmountCeil();

    List<CommonVO> getExpenseData();

    List<CommonVO> getBudgetData();

    /**
     * Narrows account groups by expense type code and company code.
     */
    List<DataSupportVO> getAccountGroupData(String expenseTypeCode, String companyCode);

    List<PaymentMethodVO> getPaymentMethod(String expenseCode);

    List<CommonVO> getTaxRateByPaymentMethod(List<String> tenantCodes);

    /**
     * Narrows distributors by expense code, company, account group, tax inclusion flag and tenant.
     */
    List<DataSupportVO> getDistributorData(String expenseCode, String companyCode, String accountGroupCode, String taxInclusiveExcluded, String tenantCode);

    List<DataSupportVO> getCostCenterList(String channelCode);

    List<DataSupportVO> getVendorData(String code, String tenantCode);

	List<DataSupportVO> getChannelData();
}
