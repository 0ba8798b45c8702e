/*
 * Declares the percentage rebate steps. These are picking terms by contract type and period start
 * dates, computing accruals for one term from sales and target data, and scaling an accrual list
 * by a reaching rate.
 */
package com.renrelin.sip.contract.domain.contract.service.calc;

import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * 比例条款返利计算
 */
public interface PercentageCalcService {

    /**
     * Unlike the lump-sum selector, this takes no yearMonth, only the month, quarter and year
     * start dates.
     */
    List<ContractExpenseCalcDto> getPercentageTermsList(String kacType, LocalDate firstDayOfMonth, LocalDate firstDayOfQuarter, LocalDate firstDayOfYear, List<String> termsCodes, String kacCode);

    /**
     * Its parameter list matches LumpSumCalcService.handleFixedTerms, so one set of sales, target,
     * related-customer and manual-confirmation data fits both term types.
     */
    List<ContractAccrual> handlePercentageTerms(ContractExpenseCalcDto term, Integer yearMonth, List<ExecResultSellData> targetSalesList, List<ExecResultSellData> calcSalesList, List<ExecResultSellData> relatedCustomerSalesTargetList, List<ExecResultSellData> relatedCustomerCalcSalesList, Map<Long, List<ContractSalesTarget>> kaSalesTargetMap, Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap, Map<String, List<String>> termRelatedCustomerMap, Map<String, ContractRebateManualConfirm> manualConfirmDataMap);

    /**
     * 按日历达成率调整ts
     *
     * @param defaultContractAccrualList 默认合同累计列表
     * @param reachingRate               达到率
     * @return {@link List}<{@link ContractAccrual}>
     */
    List<ContractAccrual> realContractAccrualWithReachingRate(List<ContractAccrual> defaultContractAccrualList, BigDecimal reachingRate);
}
