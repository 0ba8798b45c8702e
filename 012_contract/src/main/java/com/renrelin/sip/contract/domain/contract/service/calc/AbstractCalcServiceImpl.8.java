package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualDetailMapper;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractTraceSettingsDto;
import com.renrelin.sip.contract.enums.ContractCalculationTypeEnum;
import com.renrelin.sip.contract.enums.ContractDeductionFrequencyEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.enums.RebateFrequencyEnum;
import com.renrelin.sip.contract.enums.RebateFrequencySymbolEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.dataCenter.utils.DictUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService, GuidelineCalcService {
    @Resource
    private DictUtil dictUtil;
    @Resource
    private ContractAccrualDetailMapper contractAccrualDetailMapper;

    /**
     * Works out the trace-rebate accruals of one term for one month, per sold-to, against the
     * year, half-year and quarter reaching-rate targets of each settings group.
     */
    private List<ContractAccrual> handleTraceTerm(ContractExpenseCalcDto traceTerm, Integer yearMonth, List<ExecResultSellData> targetSalesList, List<ExecResultSellData> calcSalesList,
                                                  List<ExecResultSellData> relatedCustomerSalesTargetList, List<ExecResultSellData> relatedCustomerCalcSalesList,
                                                  Map<Long, List<ContractSalesTarget>> kaSalesTargetMap, Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap, Map<String, List<String>> termRelatedCustomerMap,
                                                  Integer month, boolean firstHalfYearCanCalc, boolean lastMonthOfSecondHalfOrYear, List<Integer> firstHalfYearMonths, List<Integer> secondHalfYearMonths, List<Integer> yearMonths) {
        List<ContractAccrual> calcList = new ArrayList<>();
        // month must be a yyyyMM integer such as 202403, which gives 2024-03-01. Any other shape
        // makes the parse fail.
        LocalDate expenseDate = LocalDateTimeUtil.parseDate(month.toString(), "yyyyMM");
        LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(expenseDate);
        LocalDate firstDayOfQuarter = DateUtils.getFirstDayOfQuarter(expenseDate);
        List<Integer> quarterMonths = DateUtils.getQuarterMonths(firstDayOfQuarter);
        // This sets the term's effective months from the month being calculated before any sold-to
        // is processed, so every customer sees the same months.
        toDealEffectiveMonth(firstDayOfMonth, traceTerm, quarterMonths, yearMonths);
        for (ContractSoldToListDTO soldToDTO : traceTerm.getSoldToList()) {
            List<ContractAccrual> currentSoldToCalcList = new ArrayList<>();
            for (ContractTraceSettingsDto settingsDto : traceTerm.getTraceSettings()) {
                // Collectors.toMap throws IllegalStateException if one settings group holds two
                // entries with the same trace target, so each target may appear only once per
                // group.
                Map<String, ContractTraceSettingsDto.TraceSettings> settingMapByTraceTarget = settingsDto.getTraceSettings().stream().collect(Collectors.toMap(ContractTraceSettingsDto.TraceSettings::getTraceTarget, Function.identity()));
                ContractTraceSettingsDto.TraceSettings yearSetting = settingMapByTraceTarget.getOrDefault(RebateFrequencyEnum.YEAR.getCode(), null);
                // A group with a yearly target is skipped entirely, not just its yearly check,
                // unless this is the last month of the second half or of the year.
                if (yearSetting != null && yearSetting.getTraceFrequencyTarget() != null && !lastMonthOfSecondHalfOrYear) {
                    continue;
                }
                ContractTraceSettingsDto.TraceSettings firstHalfYearSetting = settingMapByTraceTarget.getOrDefault(RebateFrequencyEnum.FIRST_HALF_YEAR.getCode(), null);
                // A first-half target is evaluated only when the caller allows it, so the whole
                // group waits until then.
                if (firstHalfYearSetting != null && firstHalfYearSetting.getTraceFrequencyTarget() != null && !firstHalfYearCanCalc) {
                    continue;
                }
                ContractTraceSettingsDto.TraceSettings secondHalfYearSetting = settingMapByTraceTarget.getOrDefault(RebateFrequencyEnum.SECOND_HALF_YEAR.getCode(), null);
                // The second-half target is deferred the same way as the yearly one: it is judged
                // only in the closing month.
                if (secondHalfYearSetting != null && secondHalfYearSetting.getTraceFrequencyTarget() != null && !lastMonthOfSecondHalfOrYear) {
                    continue;
                }
                ContractTraceSettingsDto.TraceSettings quarterSetting = settingMapByTraceTarget.getOrDefault(RebateFrequencyEnum.QUARTER.getCode(), null);
                traceTerm.setIsSalesIncomplete(Boolean.TRUE);
                traceTerm.setIsSalesIncomplete(Boolean.TRUE);
                List<ContractSoldToListDTO> ownerAndStrategicCustomers = getOwnerAndStrategicCustomer(traceTerm, soldToDTO);
                // Both actual-GS maps are built before any target is checked. They are needed only
                // if the group passes, but the same maps feed both the total and the accrual
                // detail.
                Map<String, List<ExecResultSellData>> mainCustomerCalcActualGsMap = getMainCustomerCalcActualGsMap(calcSalesList, ownerAndStrategicCustomers.stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList()), traceTerm.getCalcMaterialList(), traceTerm.getMonthRange(), traceTerm.getBusinessZoneIdList(), traceTerm.getCalcContainFreeGoods());
                Map<String, List<ExecResultSellData>> relatedCustomerCalcActualGsMap = getRelatedCustomerCalcActualGsMap(ownerAndStrategicCustomers, relatedCustomerCalcSalesList, termRelatedCustomerMap, traceTerm.getCalcMaterialList(),
                        traceTerm.getMonthRange(), traceTerm.getBusinessZoneIdList(), traceTerm.getCalcContainFreeGoods());
                // These default to true so that frequencies without a target do not block the
                // accrual.
                boolean yearIsMet = true;
                boolean firstHalfYearIsMet = true;
                boolean secondHalfYearIsMet = true;
                boolean quarterIsMet = true;
                // 计算
                if (yearSetting != null && yearSetting.getTraceFrequencyTarget() != null) {
                    BigDecimal reachingRate = isSalesTargetMet(traceTerm, soldToDTO, targetSalesList, relatedCustomerSalesTargetList, ownerAndStrategicCustomers, termRelatedCustomerMap, kaSalesTargetMap, dtSalesTargetMap, yearMonths);
                    yearIsMet = RebateFrequencySymbolEnum.compareBigDecimal(reachingRate, yearSetting.getCalcTraceFrequencyTarget(), yearSetting.getTracingConditions());
                }
                if (firstHalfYearSetting != null && firstHalfYearSetting.getTraceFrequencyTarget() != null) {
                    BigDecimal reachingRate = isSalesTargetMet(traceTerm, soldToDTO, targetSalesList, relatedCustomerSalesTargetList, ownerAndStrategicCustomers, termRelatedCustomerMap, kaSalesTargetMap, dtSalesTargetMap, firstHalfYearMonths);
                    firstHalfYearIsMet = RebateFrequencySymbolEnum.compareBigDecimal(reachingRate, firstHalfYearSetting.getTraceFrequencyTarget(), firstHalfYearSetting.getTracingConditions());
                }
                if (secondHalfYearSetting != null && secondHalfYearSetting.getTraceFrequencyTarget() != null) {
                    BigDecimal reachingRate = isSalesTargetMet(traceTerm, soldToDTO, targetSalesList, relatedCustomerSalesTargetList, ownerAndStrategicCustomers, termRelatedCustomerMap, kaSalesTargetMap, dtSalesTargetMap, secondHalfYearMonths);
                    secondHalfYearIsMet = RebateFrequencySymbolEnum.compareBigDecimal(reachingRate, secondHalfYearSetting.getTraceFrequencyTarget(), secondHalfYearSetting.getTracingConditions());
                }
                if (quarterSetting != null && quarterSetting.getTraceFrequencyTarget() != null) {
                    BigDecimal reachingRate = isSalesTargetMet(traceTerm, soldToDTO, targetSalesList, relatedCustomerSalesTargetList, ownerAndStrategicCustomers, termRelatedCustomerMap, kaSalesTargetMap, dtSalesTargetMap, quarterMonths);
                    quarterIsMet = RebateFrequencySymbolEnum.compareBigDecimal(reachingRate, quarterSetting.getTraceFrequencyTarget(), quarterSetting.getTracingConditions());
                }
                // Every frequency that has a target must be met. Frequencies with no setting or no
                // target count as met, so a group with no targets at all always accrues.
                if (yearIsMet && firstHalfYearIsMet && secondHalfYearIsMet && quarterIsMet) {
                    BigDecimal calcTotalActualGs = getCalcTotalActualGs(traceTerm, mainCustomerCalcActualGsMap, relatedCustomerCalcActualGsMap, soldToDTO, ownerAndStrategicCustomers, termRelatedCustomerMap);
                    // The amount is rounded to cents half-up. For example, 333.33 × 0.015 =
                    // 4.99995, which becomes 5.00.
                    BigDecimal ts = calcTotalActualGs.multiply(settingsDto.getCalcTracePoints()).setScale(2, RoundingMode.HALF_UP);
                    // 计算 存储 计提明细
                    handleContractAccrual(traceTerm, soldToDTO, yearMonth, calcTotalActualGs, ts, mainCustomerCalcActualGsMap, relatedCustomerCalcActualGsMap, termRelatedCustomerMap, currentSoldToCalcList);
                    // The first settings group whose conditions all hold produces this sold-to's
                    // accrual and stops the loop. The order of getTraceSettings() therefore
                    // decides which group's points apply, and a sold-to gets at most one group's
                    // result per run.
                    break;
                }
            }
            // Results are collected per sold-to and then appended, so one customer's rows never
            // mix with another's.
            calcList.addAll(currentSoldToCalcList);
        }
        return calcList;
    }


    @Override
    public List<ContractExpenseCalcDto> getPercentageTermsList(String kacType, LocalDate firstDayOfMonth, LocalDate firstDayOfQuarter, LocalDate firstDayOfYear, List<String> termsCodes, String kacCode) {
        List<ContractExpenseCalcDto> termsListByDate = contractAccrualDetailMapper.getTermsListByDate(kacType, ContractFixEnum.PERCENTAGE.getCode(), firstDayOfMonth, firstDayOfQuarter, firstDayOfYear, termsCodes, kacCode, null, null).stream()
                .filter(item -> item.getEffectiveEndTime().isAfter(firstDayOfMonth)).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(termsListByDate)) {
            // The series-level dictionary is read once and only when some term survives the date
            // filter. It is then shared by both material-range lookups.
            Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();
            List<Integer> quarterMonths = DateUtils.getQuarterMonths(firstDayOfQuarter);
            List<Integer> yearMonths = DateUtils.getYearMonths(firstDayOfYear);
            return termsListByDate.stream()
                    .filter(item -> (StringUtils.equals(item.getKacType(), KacTypeEnum.DT_REBATE.getCode()) || StringUtils.equals(ContractCalculationTypeEnum.BE_A_CANDIDATE.getCode(), item.getOnOffInvoice())) && !StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.UNFIXED.getCode()))
                    .map(item -> {
                        // Both material lists are resolved against the same series levels, and the
                        // sales-target range and the calculation range are kept separate.
                        item.setSalesTargetMaterialList(getTermMaterialList(seriesLevelSet, item.getSalesTargetRange()));
                        item.setCalcMaterialList(getTermMaterialList(seriesLevelSet, item.getCalcRebateRange()));
                        //处理生效月份列表
                        return toDealEffectiveMonth(firstDayOfMonth, item, quarterMonths, yearMonths);
                    }).collect(Collectors.toList());
        }
        // When no term is left after the date filter, this returns an immutable empty list, so
        // callers must not add to it.
        return List.of();
    }
}
