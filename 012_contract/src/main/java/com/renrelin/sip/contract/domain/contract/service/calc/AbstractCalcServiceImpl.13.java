package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.ObjectUtil;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.renrelin.sip.closure.enums.ContractClosureStatusEnum;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.enums.CalculationTypeEnum;
import com.renrelin.sip.contract.enums.ContractAccrualTypeEnum;
import com.renrelin.sip.contract.enums.ContractDeductionFrequencyEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.SelectOrEliminateEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.utils.BitmapUtils;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService, GuidelineCalcService {

    /**
     * Per-thread cache keyed first by material scope type, then by scope code, giving material
     * codes. It is read by getTermMaterialList, and nothing here fills or clears it, so a pooled
     * thread keeps whatever an earlier task left in it.
     */
    private static final ThreadLocal<Map<String, Map<String, List<String>>>> MATERIAL_SCOPE_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);

    /**
     * Per-thread cache of customers by sold-to code. It supplies sold-to and pay-to names when
     * accrual rows are built.
     */
    private static final ThreadLocal<Map<String, CustomerVO>> CUSTOMER_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);

    /**
     * 处理生效月份及均摊月份数据
     */
    private ContractExpenseCalcDto toDealEffectiveMonth(LocalDate today, ContractExpenseCalcDto dto, List<Integer> nowQuarterMonth, List<Integer> nowYearMonth) {
        ContractDeductionFrequencyEnum frequencyEnum = ContractDeductionFrequencyEnum.getByCode(dto.getDeductionFrequency());
        int year = today.getYear();
        int month = today.getMonthValue();
        int yearMonth = year * 100 + month;
        // An unknown frequency code leaves all months untouched and only recomputes monthRange. A
        // null from getByCode would throw here.
        switch (frequencyEnum) {
            case MONTH:
                dto.setEffectiveStartMonth(yearMonth);
                dto.setEffectiveEndMonth(yearMonth);
                if (StringUtils.equals(dto.getCalcType(), ContractFixEnum.FIXED.getCode())) {
                    dto.setLumpSumSplitStartMonth(yearMonth);
                    dto.setLumpSumSplitEndMonth(yearMonth);
                }
                dto.setIsActual(Boolean.TRUE);
                break;
            case QUARTER:
                int quarterStartMonth = nowQuarterMonth.get(0);
                int quarterEndMonth = nowQuarterMonth.get(nowQuarterMonth.size() - 1);
                // The quarter is settled as actual when the term ends this month or the quarter
                // ends this month. The range is then clipped to start at the later of the quarter
                // start and the term start, and runs up to this month.
                if (dto.getEffectiveEndMonth() == yearMonth || quarterEndMonth == yearMonth) {
                    if (StringUtils.equals(dto.getCalcType(), ContractFixEnum.FIXED.getCode())) {
                        dto.setLumpSumSplitStartMonth(quarterStartMonth > dto.getEffectiveStartMonth() ? quarterStartMonth : dto.getEffectiveStartMonth());
                        dto.setLumpSumSplitEndMonth(yearMonth);
                    }
                    dto.setEffectiveStartMonth(quarterStartMonth > dto.getEffectiveStartMonth() ? quarterStartMonth : dto.getEffectiveStartMonth());
                    dto.setEffectiveEndMonth(yearMonth);
                    dto.setIsActual(Boolean.TRUE);
                } else {
                    if (StringUtils.equals(dto.getCalcType(), ContractFixEnum.FIXED.getCode())) {
                        dto.setLumpSumSplitStartMonth(quarterStartMonth > dto.getEffectiveStartMonth() ? quarterStartMonth : dto.getEffectiveStartMonth());
                        dto.setLumpSumSplitEndMonth(quarterEndMonth < dto.getEffectiveEndMonth() ? quarterEndMonth : dto.getEffectiveEndMonth());
                    }
                    // Outside a settlement month, only the current month is accrued. Fixed-amount
                    // terms still keep a split range covering the whole quarter, clipped to the
                    // term's bounds.
                    dto.setEffectiveStartMonth(yearMonth);
                    dto.setEffectiveEndMonth(yearMonth);
                    dto.setIsActual(Boolean.FALSE);
                }
                break;
            case YEAR:
                int yearStartMonth = nowYearMonth.get(0);
                int yearEndMonth = nowYearMonth.get(nowYearMonth.size() - 1);
                // For yearly terms the lump-sum split always runs to the year's last month and,
                // unlike the quarter case, is not clipped to the term's end month.
                if (StringUtils.equals(dto.getCalcType(), ContractFixEnum.FIXED.getCode())) {
                    dto.setLumpSumSplitStartMonth(yearStartMonth > dto.getEffectiveStartMonth() ? yearStartMonth : dto.getEffectiveStartMonth());
                    dto.setLumpSumSplitEndMonth(yearEndMonth);
                }
                if (dto.getEffectiveEndMonth() == yearMonth || yearEndMonth == yearMonth) {
                    dto.setEffectiveStartMonth(yearStartMonth > dto.getEffectiveStartMonth() ? yearStartMonth : dto.getEffectiveStartMonth());
                    dto.setEffectiveEndMonth(yearMonth);
                    dto.setIsActual(Boolean.TRUE);
                } else {
                    dto.setEffectiveStartMonth(yearMonth);
                    dto.setEffectiveEndMonth(yearMonth);
                    dto.setIsActual(Boolean.FALSE);
                }
                break;
            default:
        }
        dto.setMonthRange(DateUtils.getMonthRange(dto.getEffectiveStartMonth(), dto.getEffectiveEndMonth()));
        return dto;
    }

    /**
     * 获取合同各条款分配的物料集合
     */
    private List<String> getTermMaterialList(Set<String> seriesLevelSet, List<ContractTermRangeDTO> rangeDTOList) {
        if (CollUtil.isNotEmpty(rangeDTOList)) {
            Map<String, Map<String, List<String>>> materialScopeMap = MATERIAL_SCOPE_LOCAL_MAP.get();
            // The ALL bucket is also the base list used for elimination. Because removeAll below
            // changes this list in place, the cached ALL entry shrinks when it is shared.
            List<String> allMaterialList = materialScopeMap.getOrDefault(MaterialScopeTabEnum.ALL.code, new HashMap<>())
                    .getOrDefault(MaterialScopeTabEnum.ALL.code, new ArrayList<>(0));
            List<String> materialList = new ArrayList<>();
            for (ContractTermRangeDTO contractTermRangeDTO : rangeDTOList) {
                if (StringUtils.equals(contractTermRangeDTO.getMaterialRangeType(), MaterialScopeTabEnum.ALL.code)) {
                    materialList.addAll(allMaterialList);
                } else if (StringUtils.equals(contractTermRangeDTO.getMaterialRangeType(), MaterialScopeTabEnum.ALL.code)) {
                    materialList.addAll(materialScopeMap.getOrDefault(contractTermRangeDTO.getMaterialRangeType(), new HashMap<>())
                            .getOrDefault(contractTermRangeDTO.getCode(), new ArrayList<>(0)));
                } else if (StringUtils.equals(contractTermRangeDTO.getMaterialRangeType(), MaterialScopeTabEnum.SKU.code)) {
                    materialList.add(contractTermRangeDTO.getCode());
                } else if (seriesLevelSet.contains(contractTermRangeDTO.getMaterialRangeType())) {
                    materialList.addAll(materialScopeMap.getOrDefault(contractTermRangeDTO.getMaterialRangeType(), new HashMap<>())
                            .getOrDefault(contractTermRangeDTO.getCode(), new ArrayList<>(0)));
                }
            }
            // The select or eliminate mode is taken from the first range only, so it must be the
            // same for all ranges of a term.
            String selectOrEliminate = rangeDTOList.get(0).getSelectOrEliminate();
            if (StringUtils.equals(selectOrEliminate, SelectOrEliminateEnum.ELIMINATE.getCode())) {
                allMaterialList.removeAll(CollUtil.distinct(materialList));
                return allMaterialList;
            }
            return CollUtil.distinct(materialList);
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * 生成合同计结果集合数据
     *
     * @param calcActualGsList 执行数据sell_in集合
     */
    private List<ContractAccrual> toDealContractAccrualEntity(ContractExpenseCalcDto term, ContractSoldToListDTO soldTo, Integer expenseMonth, BigDecimal totalGs, BigDecimal totalTs, Integer yearMonth, List<ExecResultSellData> calcActualGsList, BigDecimal reachingRate, ContractSoldToListDTO mainSoldTo) {
        // Splits one sold-to's TS across the term's business zones by each zone's share of GS.
        // Each share is rounded to 2 decimal places. An empty zone list returns an empty list.
        List<ContractAccrual> calcList = new ArrayList<>();
        BigDecimal tailDifferenceTs = totalTs;
        for (Long buId : term.getBusinessZoneIdList()) {
            // 根据业务区域拆分金额
            List<ExecResultSellData> sellInByBu = calcActualGsList.stream().filter(item -> ObjectUtil.equals(item.getBusinessZoneId(), buId)).collect(Collectors.toList());
            BigDecimal currentSoldToGsByBu = sellInByBu.stream().map(item -> item.getGsSales(term.getDirectCalcSalesBasis(), term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
            // A zero total GS falls back to a zero share, so every zone gets 0 TS.
            BigDecimal point = dividePoint(currentSoldToGsByBu, totalGs, BigDecimal.ZERO);
            BigDecimal currentSoldToTsByBu = totalTs.multiply(point).setScale(2, RoundingMode.HALF_UP);
            // Keeps the rounding remainder. For example, a total of 100.00 split three equal ways
            // gives 33.33 each, which leaves 0.01 over.
            tailDifferenceTs = tailDifferenceTs.subtract(currentSoldToTsByBu);
            calcList.add(toDealContractAccrualEntity(term, soldTo, expenseMonth, currentSoldToGsByBu, currentSoldToTsByBu, yearMonth, sellInByBu, reachingRate, mainSoldTo, buId));
        }
        // 处理尾差
        if (BigDecimal.ZERO.compareTo(tailDifferenceTs) != 0) {
            // The remainder is added to the zone with the largest TS only. Note the list returned
            // in that case is sorted by TS descending, not in zone order.
            List<ContractAccrual> sortList = calcList.stream().sorted(Comparator.comparing(ContractAccrual::getTs).reversed()).collect(Collectors.toList());
            for (ContractAccrual item : sortList) {
                item.setTs(tailDifferenceTs.add(item.getTs()));
                break;
            }
            return sortList;
        }
        return calcList;
    }

    /**
     * 生成合同计结果詳情及明細数据
     *
     * @param calcActualGsList 执行数据sell_in集合
     */
    private ContractAccrual toDealContractAccrualEntity(ContractExpenseCalcDto term, ContractSoldToListDTO soldTo, Integer expenseMonth, BigDecimal totalGs, BigDecimal totalTs, Integer yearMonth, List<ExecResultSellData> calcActualGsList, BigDecimal reachingRate, ContractSoldToListDTO mainSoldTo, Long buId) {
        // Builds one accrual row for a single business zone, with a new snowflake id and a fresh
        // create time.
        Map<String, CustomerVO> customerVOMap = CUSTOMER_LOCAL_MAP.get();
        ContractAccrual contractAccrual = new ContractAccrual();
        contractAccrual.setId(IdWorker.getId());
        contractAccrual.setDeleted(0);
        contractAccrual.setCalculationType(CalculationTypeEnum.AUTOMATIC_SYSTEM.getCode());
        contractAccrual.setClosureStatus(ContractClosureStatusEnum.CLOSURE_NO.getCode());
        contractAccrual.setContractId(term.getContractId());
        contractAccrual.setKacCode(term.getKacCode());
        contractAccrual.setContractTermId(term.getId());
        contractAccrual.setContractTermCode(term.getTermsCode());
        contractAccrual.setExpenseTypeCode(term.getExpenseTypeCode());
        contractAccrual.setExpenseTypeName(term.getExpenseTypeName());
        contractAccrual.setSoldToCode(soldTo.getCode());
        contractAccrual.setBusinessZoneId(buId);
        contractAccrual.setBusinessZoneBitmap(BitmapUtils.fromPositions(List.of(buId)));
        CustomerVO customerVO = customerVOMap.getOrDefault(soldTo.getCode(), new CustomerVO());
        contractAccrual.setSoldToName(Optional.ofNullable(customerVO.getSoldToLocalName()).orElse(""));
        contractAccrual.setDataType(Boolean.TRUE.equals(term.getIsActual()) ? ContractAccrualTypeEnum.ACTUAL.getCode() : ContractAccrualTypeEnum.ACCRUAL.getCode());
        // Changed or manually calculated terms are booked to the term's effective end month
        // instead of the given expense month. A null manualCalc also takes the else path.
        if (!Boolean.TRUE.equals(term.getIsChanged()) && Boolean.FALSE.equals(term.getManualCalc())) {
            contractAccrual.setExpenseMonth(expenseMonth);
        } else {
            contractAccrual.setExpenseMonth(term.getEffectiveEndMonth());
        }
        contractAccrual.setFinancialMonth(yearMonth);
        // The branches are checked in priority order: changed, then trace-back, then manual, then
        // lump-sum apply. Only the last one derives dataType2 from isActual.
        if (Boolean.TRUE.equals(term.getIsChanged())) {
            contractAccrual.setIsChanged(term.getIsChanged());
            contractAccrual.setDataType2(ContractAccrualTypeEnum.GAP.getCode());
        } else if (Boolean.TRUE.equals(term.getIsTraceBackCalc())) {
            contractAccrual.setDataType2(ContractAccrualTypeEnum.GAP.getCode());
            contractAccrual.setDataTypeExtend(ContractAccrualTypeEnum.TRACE_BACK.getCode());
        } else if (Boolean.TRUE.equals(term.getManualCalc())) {
            contractAccrual.setDataType2(ContractAccrualTypeEnum.GAP.getCode());
        } else if (Boolean.TRUE.equals(term.getIsLumpSumApply())) {
            contractAccrual.setDataType2(ContractAccrualTypeEnum.ACTUAL.getCode());
            contractAccrual.setDataTypeExtend(ContractAccrualTypeEnum.LUMPSUM_APPLY.getCode());
        } else {
            contractAccrual.setDataType2(Boolean.TRUE.equals(term.getIsActual()) ? ContractAccrualTypeEnum.ACTUAL.getCode() : ContractAccrualTypeEnum.ACCRUAL.getCode());
            contractAccrual.setDataTypeExtend(Boolean.TRUE.equals(term.getIsActual()) ? ContractAccrualTypeEnum.ACTUAL.getCode() : ContractAccrualTypeEnum.ACCRUAL.getCode());
        }
        contractAccrual.setManualCalc(term.getManualCalc());
        contractAccrual.setManualIds(term.getManualIds());
        // The manual calc map must not be null. Sold-tos that are missing from it get zero.
        contractAccrual.setManualCalcValue(term.getManualCalcMap().getOrDefault(contractAccrual.getSoldToCode(), BigDecimal.ZERO));
        if (Boolean.TRUE.equals(term.getIsActual())) {
            // For actual rows, payment is made in the later of the financial month and the expense
            // month. The only exception is manual calc on an unchanged term, which pays in the
            // expense month.
            if (term.getIsChanged() != null && !Boolean.FALSE.equals(term.getIsChanged()) || !Boolean.TRUE.equals(term.getManualCalc())) {
                contractAccrual.setPaymentMonth(yearMonth >= contractAccrual.getExpenseMonth() ? yearMonth : contractAccrual.getExpenseMonth());
            } else {
                contractAccrual.setPaymentMonth(contractAccrual.getExpenseMonth());
            }
        } else if (Boolean.FALSE.equals(term.getIsActual())) {
            // yearMonth is parsed as yyyyMM to find the quarter or year containing it. Accruals
            // pay at the period's end month, or at the term's end month if the term ends earlier.
            // With null isActual, the payment month is left unset.
            LocalDate currentDate = LocalDateTimeUtil.parseDate(yearMonth.toString(), "yyyyMM");
            if (StringUtils.equals(term.getDeductionFrequency(), ContractDeductionFrequencyEnum.QUARTER.getCode())) {
                contractAccrual.setPaymentMonth(DateUtils.getLastDayOfQuarter(currentDate).isAfter(term.getEffectiveEndTime()) ? term.getEffectiveEndTime().getYear() * 100 + term.getEffectiveEndTime().getMonthValue() : DateUtils.getQuarterLastYearMonth(currentDate));
            } else if (StringUtils.equals(term.getDeductionFrequency(), ContractDeductionFrequencyEnum.YEAR.getCode())) {
                LocalDate lastDayOfFirstYear = DateUtils.getLastDayOfFirstYear(currentDate);
                // When the year ends within the term, the payment month combines the year with the
                // term end's month, not the year's last month.
                contractAccrual.setPaymentMonth(lastDayOfFirstYear.isAfter(term.getEffectiveEndTime()) ? term.getEffectiveEndTime().getYear() * 100 + term.getEffectiveEndTime().getMonthValue() : lastDayOfFirstYear.getYear() * 100 + term.getEffectiveEndTime().getMonthValue());
            }
        }
        contractAccrual.setDeductionFrequency(term.getDeductionFrequency());
        contractAccrual.setPayToCode(mainSoldTo.getCode());
        // The main sold-to must be present in the customer cache, since get has no default here,
        // unlike the sold-to lookup above.
        contractAccrual.setPayToName(customerVOMap.get(mainSoldTo.getCode()).getSoldToLocalName());
        contractAccrual.setSales(totalGs.setScale(2, RoundingMode.HALF_UP));
        // TS is stored unrounded as passed in. Callers round it, and the tail adjustment in the
        // caller runs after detail rows are built from this value.
        contractAccrual.setTs(totalTs);
        contractAccrual.setFinallyTs(totalTs);
        contractAccrual.setFinanceTs(null);
        contractAccrual.setRatio(reachingRate);
        LocalDateTime now = LocalDateTime.now();
        contractAccrual.setCreatedTime(now);
        contractAccrual.setLastModifiedTime(now);
        contractAccrual.setAccrualDetailList(toDealAccrualDetail(contractAccrual, term, totalTs, calcActualGsList, totalGs, reachingRate));
        return contractAccrual;
    }
}
