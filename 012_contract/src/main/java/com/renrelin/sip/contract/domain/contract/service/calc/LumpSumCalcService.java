/*
 * Declares the fixed-amount rebate steps. These are selecting lump-sum terms for a period, turning
 * one term plus sales, target and manual-confirmation data into accruals, splitting a lump sum
 * across related customers, and a step keyed only by contract id.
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
 * 固定金额条款返利计算
 */
public interface LumpSumCalcService {

    /**
     * Takes the month, quarter and year start dates as separate arguments, so the caller computes
     * the period boundaries before the call.
     */
    List<ContractExpenseCalcDto> getLumpSumTermsList(String kacType, Integer yearMonth, LocalDate firstDayOfMonth, LocalDate firstDayOfQuarter, LocalDate firstDayOfYear, List<String> termsCodes, String kacCode);

    /**
     * Every input arrives as an argument: sell data lists for target and calculation sales, their
     * related-customer counterparts, target maps keyed by Long and by Integer, and manual
     * confirmations keyed by string.
     */
    List<ContractAccrual> handleFixedTerms(ContractExpenseCalcDto lumpSumTerm, Integer yearMonth, List<ExecResultSellData> targetSalesList, List<ExecResultSellData> calcSalesList, List<ExecResultSellData> relatedCustomerSalesTargetList, List<ExecResultSellData> relatedCustomerCalcSalesList, Map<Long, List<ContractSalesTarget>> kaSalesTargetMap, Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap, Map<String, List<String>> termRelatedCustomerMap, Map<String, ContractRebateManualConfirm> manualConfirmDataMap);

    /**
     * Returns amounts keyed by string and takes the same related customer map shape that
     * handleFixedTerms receives.
     */
    Map<String, BigDecimal> lumpSumAmountSplit(ContractExpenseCalcDto lumpSumTerm, Map<String, List<String>> termRelatedCustomerMap, Integer yearMonth);

    void lumpSumActual(Long contractInfoId);
}
