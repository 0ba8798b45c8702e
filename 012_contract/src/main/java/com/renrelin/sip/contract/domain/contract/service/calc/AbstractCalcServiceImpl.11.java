package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ContractTermsCost;
import com.renrelin.sip.contract.domain.contract.entity.ExecResultSellIn;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualDetailMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsCostMapper;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.enums.CalculationConditionEnum;
import com.renrelin.sip.contract.enums.ContractCalculationTypeEnum;
import com.renrelin.sip.contract.enums.ContractDeductionFrequencyEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmModelEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.utils.DictUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Service;

/**
 * @desc 计算服务抽象类
 **/
@Service
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService, GuidelineCalcService {

    @Resource
    private DictUtil dictUtil;
    @Resource
    private ContractAccrualDetailMapper contractAccrualDetailMapper;
    @Resource
    private ContractLumpsumInfoMapper lumpSumInfoMapper;
    @Resource
    private ContractTermsCostMapper contractTermsCostMapper;

    /**
     * 根据主客户获取对应计算实绩gs信息
     */
    private Map<String, List<ExecResultSellData>> getMainCustomerCalcActualGsMap(List<ExecResultSellData> calcSalesList,
                                                                                 List<String> ownerCustomerList,
                                                                                 List<String> materialList,
                                                                                 List<Integer> monthRange,
                                                                                 List<Long> buIdList,
                                                                                 boolean containFreeGoods) {
        // Sales are kept only when month, sold-to, material and business zone all match and,
        // unless free goods are included, the row is not a giveaway. An empty filter list yields
        // an empty map.
        return calcSalesList.stream()
                .filter(sales -> monthRange.contains(sales.getTpmFinancialMonth())
                        && ownerCustomerList.contains(sales.getSoldToCode())
                        && materialList.contains(sales.getMaterialCode())
                        && buIdList.contains(sales.getBusinessZoneId())
                        && (containFreeGoods || StringUtils.equals(sales.getIsGiveaway(), YesOrNo.NO.getCode()))
                ).collect(Collectors.groupingBy(ExecResultSellIn::getSoldToCode));
    }

    /**
     * 根据关联客户获取对应计算实绩gs信息
     */
    private Map<String, List<ExecResultSellData>> getRelatedCustomerCalcActualGsMap(List<ContractSoldToListDTO> ownerCustomerList,
                                                                                    List<ExecResultSellData> relatedCustomerCalcSalesList,
                                                                                    Map<String, List<String>> termRelatedCustomerMap,
                                                                                    List<String> materialList,
                                                                                    List<Integer> monthRange,
                                                                                    List<Long> buIdList,
                                                                                    boolean containFreeGoods) {
        // Only customer-group entries bring in related customers; individual sold-tos add none.
        List<String> filterList = ownerCustomerList.stream().filter(item -> StringUtils.equals(item.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode()))
                .map(ContractSoldToListDTO::getCode)
                .collect(Collectors.toList());
        List<String> relatedCustomers = termRelatedCustomerMap.entrySet().stream()
                .filter(item -> filterList.contains(item.getKey()))
                .flatMap(item -> item.getValue().stream())
                .collect(Collectors.toList());
        // Same filters as the main-customer map, but matched against the related customers of the
        // term's groups.
        return relatedCustomerCalcSalesList.stream()
                .filter(sales -> monthRange.contains(sales.getTpmFinancialMonth())
                        && relatedCustomers.contains(sales.getSoldToCode())
                        && materialList.contains(sales.getMaterialCode())
                        && buIdList.contains(sales.getBusinessZoneId())
                        && (containFreeGoods || StringUtils.equals(sales.getIsGiveaway(), YesOrNo.NO.getCode()))
                ).collect(Collectors.groupingBy(ExecResultSellIn::getSoldToCode));
    }

    @Override
    public List<ContractExpenseCalcDto> sourceTracingTermsList(String kacType, String kacCode, List<String> termsCodes) {
        List<ContractExpenseCalcDto> list = contractAccrualDetailMapper.getTermsListByDate(
                null, ContractFixEnum.PERCENTAGE.getCode(), null,
                null, null, termsCodes, kacCode,
                CalculationConditionEnum.Target_Proportion.getCode(), null);

        // This keeps traced terms that are DT rebates or candidates, excluding the unfixed
        // deduction frequency.
        return list.stream().filter(item -> StringUtils.equals(item.getIsTrace(), YesOrNo.YES.getCode()))
                .collect(Collectors.toList())
                .stream().filter(item -> (StringUtils.equals(item.getKacType(), KacTypeEnum.DT_REBATE.getCode())
                        || StringUtils.equals(ContractCalculationTypeEnum.BE_A_CANDIDATE.getCode(), item.getOnOffInvoice()))
                        && !StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.UNFIXED.getCode())).collect(Collectors.toList());
    }

    @Override
    public List<ContractExpenseCalcDto> getLumpSumTermsList(String kacType, Integer yearMonth, LocalDate firstDayOfMonth, LocalDate firstDayOfQuarter, LocalDate firstDayOfYear, List<String> termsCodes, String kacCode) {
        // 获取当前查询日期所占有的有效期限内的费用条款信息 计算未锁定
        List<ContractExpenseCalcDto> termsListByDate = contractAccrualDetailMapper.getTermsListByDate(kacType, ContractFixEnum.FIXED.getCode(), firstDayOfMonth, firstDayOfQuarter, firstDayOfYear, termsCodes, kacCode, null, null)
                .stream()
                .filter(item -> item.getEffectiveEndTime().isAfter(firstDayOfMonth))
                .collect(Collectors.toList());
        // With no terms in the period, an empty list is returned without any further queries.
        if (CollUtil.isNotEmpty(termsListByDate)) {
            // 产品系列层级列表
            Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();

            // 查询当前季度下所有月份
            List<Integer> quarterMonths = DateUtils.getQuarterMonths(firstDayOfQuarter);
            // 查询当前年下所有月份
            List<Integer> yearMonths = DateUtils.getYearMonths(firstDayOfYear);

            // Only DT rebates or candidate on/off-invoice terms with a fixed deduction frequency
            // continue. Each kept term gets its effective months and material lists resolved here.
            List<ContractExpenseCalcDto> filterList = termsListByDate.stream()
                    .filter(item -> (StringUtils.equals(item.getKacType(), KacTypeEnum.DT_REBATE.getCode()) || StringUtils.equals(ContractCalculationTypeEnum.BE_A_CANDIDATE.getCode(), item.getOnOffInvoice()))
                            && !StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.UNFIXED.getCode()))
                    .peek(item -> {
                        toDealEffectiveMonth(firstDayOfMonth, item, quarterMonths, yearMonths);
                        item.setSalesTargetMaterialList(getTermMaterialList(seriesLevelSet, item.getSalesTargetRange()));
                        item.setCalcMaterialList(getTermMaterialList(seriesLevelSet, item.getCalcRebateRange()));
                    })
                    .collect(Collectors.toList());
            // An empty filtered list skips the lock and upload queries and is returned as-is.
            if (CollUtil.isNotEmpty(filterList)) {
                // 锁定费用计算表中的数据 key term code value month list
                Map<String, List<Integer>> termCodeMap = lumpSumInfoMapper.getLumpSumTermsCode(filterList.stream().map(ContractExpenseCalcDto::getTermsCode).collect(Collectors.toList()),
                                List.of(ContractStatusEnum.APPROVED.getCode()))
                        .stream().collect(Collectors.toMap(
                                ImmutablePair::getLeft,
                                pair -> Arrays.stream(pair.getRight().split(",")).map(Integer::parseInt).collect(Collectors.toList())
                        ));
                // 查询已上传的固定金额 key term id ; value map key soldTo code value amount
                Map<Long, Map<String, BigDecimal>> uploadAmountMapByTermId = contractTermsCostMapper.selectList(
                        new LambdaQueryWrapper<ContractTermsCost>().in(ContractTermsCost::getContractTermsId, filterList.stream().map(ContractExpenseCalcDto::getId).collect(Collectors.toList()))
                        ).stream().collect(Collectors.groupingBy(
                                        ContractTermsCost::getContractTermsId,
                                        Collectors.collectingAndThen(
                                                Collectors.toCollection(ArrayList::new),
                                                list -> list.stream().collect(Collectors.toMap(ContractTermsCost::getSoldToCode, ContractTermsCost::getAmount))
                                        )

                                )
                        );
                return filterList.stream().filter(
                        item -> {
                            List<Integer> lumpSumMonths = termCodeMap.getOrDefault(item.getTermsCode(), List.of());
                            // A term with no approved lump-sum months has nothing locked and is
                            // always kept.
                            if(CollUtil.isEmpty(lumpSumMonths)){
                                return true;
                            }
                            // 是否锁定
                            boolean hasIntersection;
                            ContractDeductionFrequencyEnum frequencyEnum = ContractDeductionFrequencyEnum.getByCode(item.getDeductionFrequency());
                            // This decides whether the term is already locked for the period being
                            // calculated. Monthly terms check only this month, quarterly terms
                            // check any month of the quarter, and yearly terms check any month of
                            // the year.
                            switch (frequencyEnum) {
                                case MONTH:
                                    hasIntersection = lumpSumMonths.contains(yearMonth);
                                    break;
                                case QUARTER:
                                    hasIntersection = lumpSumMonths.stream().anyMatch(quarterMonths::contains);
                                    break;
                                case YEAR:
                                    hasIntersection = lumpSumMonths.stream().anyMatch(yearMonths::contains);
                                    break;
                                default:
                                    // Any other frequency counts as locked, so the term is dropped
                                    // from the result.
                                    hasIntersection = true;
                                    break;
                            }
                            // Only terms with no locked month in their period are kept for
                            // calculation.
                            return !hasIntersection;
                        }
                ).peek(term -> {
                    term.setSalesTargetMaterialList(getTermMaterialList(seriesLevelSet, term.getSalesTargetRange()));
                    term.setCalcMaterialList(getTermMaterialList(seriesLevelSet, term.getCalcRebateRange()));
                    Map<String, BigDecimal> uploadAmountMapBySoldTo = uploadAmountMapByTermId.getOrDefault(term.getId(), null);
                    // When amounts have been uploaded, only sold-tos that have an uploaded amount
                    // stay on the term. The split window is then taken from the effective period.
                    if (uploadAmountMapBySoldTo != null) {
                        Set<String> uploadSoldToSet = uploadAmountMapBySoldTo.keySet();
                        term.setSoldToList(term.getSoldToList().stream().filter(soldTo -> uploadSoldToSet.contains(soldTo.getCode())).collect(Collectors.toList()));
                        // Year × 100 + month gives a yyyyMM integer, so months compare in order as
                        // plain numbers.
                        term.setLumpSumSplitStartMonth(term.getEffectiveStartTime().getYear() * 100 + term.getEffectiveStartTime().getMonthValue());
                        term.setLumpSumSplitEndMonth(term.getEffectiveEndTime().getYear() * 100 + term.getEffectiveEndTime().getMonthValue());
                    }
                    // This is null when nothing has been uploaded for the term.
                    term.setLumpSumUploadAmountMap(uploadAmountMapBySoldTo);
                }).collect(Collectors.toList());
            }
            return filterList;
        }
        return List.of();
    }

    @Override
    public List<ContractAccrual> handleFixedTerms(ContractExpenseCalcDto lumpSumTerm, Integer yearMonth, List<ExecResultSellData> targetSalesList, List<ExecResultSellData> calcSalesList, List<ExecResultSellData> relatedCustomerSalesTargetList, List<ExecResultSellData> relatedCustomerCalcSalesList, Map<Long, List<ContractSalesTarget>> kaSalesTargetMap, Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap, Map<String, List<String>> termRelatedCustomerMap, Map<String, ContractRebateManualConfirm> manualConfirmDataMap) {
        List<ContractAccrual> calcList = new ArrayList<>();
        // The split amounts are computed once per term and shared by all sold-tos.
        // toDealLumpSumManualAmount overwrites entries in this same map.
        Map<String, BigDecimal> soldToAmountMap = lumpSumAmountSplit(lumpSumTerm, termRelatedCustomerMap, yearMonth);
        // A customer-group code expands to its related customers. A code with no mapping stands
        // for itself.
        List<String> customerCodes = lumpSumTerm.getSoldToList().stream().map(item -> termRelatedCustomerMap.getOrDefault(item.getCode(), List.of(item.getCode()))).flatMap(Collection::stream).collect(Collectors.toList());
        // This checks whether any customer of the term has a confirmation value for the term's end
        // month. A missing entry is replaced by a fresh object, so the lookup never returns null.
        boolean isManualConfirmed = customerCodes.stream().map(item -> manualConfirmDataMap.getOrDefault(lumpSumTerm.getManualConfirmDimension(item, lumpSumTerm.getEffectiveEndMonth()), new ContractRebateManualConfirm()).getManualConfirm())
                .anyMatch(ObjectUtil::isNotEmpty);

        // 执行计算 循环所有关联客户信息 生成计提记录
        for (ContractSoldToListDTO soldToDTO : lumpSumTerm.getSoldToList()) {
            // Only an explicit FALSE skips the sold-to; null still gets calculated.
            if (Boolean.FALSE.equals(soldToDTO.getNeedCalculate())) {
                continue;
            }
            // 重置手工确认标志 用于后续生成计提记录是否赋值人工确认状态
            lumpSumTerm.setManualCalc(Boolean.FALSE);

            List<ContractSoldToListDTO> ownerAndStrategicCustomers = getOwnerAndStrategicCustomer(lumpSumTerm, soldToDTO);
            // 计算实绩gs数据 主要计提数据
            Map<String, List<ExecResultSellData>> mainCustomerCalcActualGsMap = getMainCustomerCalcActualGsMap(
                    calcSalesList,
                    ownerAndStrategicCustomers.stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList()),
                    lumpSumTerm.getCalcMaterialList(),
                    lumpSumTerm.getMonthRange(),
                    lumpSumTerm.getBusinessZoneIdList(),
                    lumpSumTerm.getCalcContainFreeGoods()
            );

            Map<String, List<ExecResultSellData>> relatedCustomerCalcActualGsMap = getRelatedCustomerCalcActualGsMap(
                    ownerAndStrategicCustomers,
                    relatedCustomerCalcSalesList,
                    termRelatedCustomerMap,
                    lumpSumTerm.getCalcMaterialList(),
                    lumpSumTerm.getMonthRange(),
                    lumpSumTerm.getBusinessZoneIdList(),
                    lumpSumTerm.getCalcContainFreeGoods()
            );

            String directCalcSalesBasis = lumpSumTerm.getDirectCalcSalesBasis();

            // Actual-based fixed amounts with the target-proportion condition depend on target
            // achievement. All other terms go through the manual-amount adjustment.
            if(Boolean.TRUE.equals(lumpSumTerm.getIsActual())
                    && StringUtils.equals(CalculationConditionEnum.Target_Proportion.getCode(), lumpSumTerm.getCalculationCondition())){
                // 实绩考核定额 指标达成时按拆分金额生成费用 未达成时金额为0
                BigDecimal reachingRate = isSalesTargetMet(lumpSumTerm, soldToDTO, targetSalesList, relatedCustomerSalesTargetList, ownerAndStrategicCustomers, termRelatedCustomerMap, kaSalesTargetMap, dtSalesTargetMap, lumpSumTerm.getMonthRange());
                // A rate of at least 1 means the target is fully met and the split amounts apply.
                // Otherwise an empty amount map and factor zero are passed, so accruals are
                // generated with zero amounts.
                if(reachingRate.compareTo(BigDecimal.ONE) >= 0){
                    // 执行生成计提数据方法
                    processLumpSumContractAccrual(
                            lumpSumTerm, soldToDTO,
                            yearMonth, directCalcSalesBasis, mainCustomerCalcActualGsMap,
                            relatedCustomerCalcActualGsMap,
                            termRelatedCustomerMap, soldToAmountMap, calcList,
                            BigDecimal.ONE);
                } else {
                    // 执行生成计提数据方法
                    processLumpSumContractAccrual(
                            lumpSumTerm, soldToDTO,
                            yearMonth, directCalcSalesBasis, mainCustomerCalcActualGsMap,
                            relatedCustomerCalcActualGsMap,
                            termRelatedCustomerMap, new HashMap<>(0), calcList,
                            BigDecimal.ZERO);
                }
            } else {
                // 如果是人工判定或层级人工确认 查询固定金额 且 人工判定上传中没有人工确认的数据时 需将金额置为0
                toDealLumpSumManualAmount(lumpSumTerm, termRelatedCustomerMap, manualConfirmDataMap, soldToDTO, soldToAmountMap, isManualConfirmed);
                // 执行生成计提数据方法
                processLumpSumContractAccrual(
                        lumpSumTerm, soldToDTO,
                        yearMonth, directCalcSalesBasis, mainCustomerCalcActualGsMap,
                        relatedCustomerCalcActualGsMap,
                        termRelatedCustomerMap, soldToAmountMap, calcList,
                        BigDecimal.ONE);

            }
        }
        return calcList;
    }

    private void toDealLumpSumManualAmount(ContractExpenseCalcDto lumpSumTerm, Map<String, List<String>> termRelatedCustomerMap, Map<String, ContractRebateManualConfirm> manualConfirmDataMap, ContractSoldToListDTO soldToDTO, Map<String, BigDecimal> soldToAmountMap, Boolean isManualConfirmed) {
        // 如果是人工判定或层级人工确认 查询固定金额 且 人工判定上传中没有人工确认的数据时 需将金额置为0
        boolean layerManualConfirm = lumpSumTerm.getLayerSettings() != null && StringUtils.equals(lumpSumTerm.getLayerSettings().getIsManualConfirm(), YesOrNo.YES.getCode());
        // 如果是人工判断或者是层级人工确认
        if (StringUtils.equals(lumpSumTerm.getKacType(), KacTypeEnum.DT_REBATE.getCode())
                && (StringUtils.equals(CalculationConditionEnum.MANUAL_JUDGMENT.getCode(), lumpSumTerm.getCalculationCondition()) || layerManualConfirm)) {
            // The model code is compared ignoring case.
            if (StringUtils.equalsAnyIgnoreCase(
                    lumpSumTerm.getManualModel(), RebateManualConfirmModelEnum.COMPREHENSIVE_INDICATORS.getCode(), RebateManualConfirmModelEnum.AUTOMATIC_CALCULATION_OF_PROPORTION.getCode()
            )) {
                // 没有人工确认数据的客户计提金额为0 否则按确认的达成比例计算
                List<String> customerCodes = StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode()) ?
                        termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), List.of(soldToDTO.getCode())) : List.of(soldToDTO.getCode());
                // Without any confirmation across the term, the split amounts are left unchanged.
                if (isManualConfirmed) {
                    IntStream.range(0, customerCodes.size()).forEach(index -> {
                        String customer = customerCodes.get(index);
                        String manualConfirmDimension = lumpSumTerm.getManualConfirmDimension(customer, lumpSumTerm.getEffectiveEndMonth());
                        ContractRebateManualConfirm contractRebateManualConfirm = manualConfirmDataMap.get(manualConfirmDimension);
                        BigDecimal reachingRate = BigDecimal.ZERO;
                        if (contractRebateManualConfirm != null) {
                            // The confirmed reaching rate is a percentage, so it is divided by 100
                            // and kept to 4 decimals before it scales the split amount. For
                            // example, 85 becomes 0.8500, and 10000.00 × 0.8500 gives 8500.00
                            // after rounding to 2 places. A zero rate skips the division and stays
                            // zero.
                            reachingRate = contractRebateManualConfirm.getReachingRate().compareTo(BigDecimal.ZERO) != 0 ? contractRebateManualConfirm.getReachingRate().divide(new BigDecimal(100), 4, RoundingMode.HALF_UP) : BigDecimal.ZERO;
                            // The confirmation ids used are collected on the term.
                            lumpSumTerm.getManualIds().add(contractRebateManualConfirm.getId());
                        }

                        // A customer with no confirmation record keeps rate zero, so its amount
                        // becomes 0.00. A customer missing from the split map also starts from
                        // zero.
                        soldToAmountMap.put(customer, soldToAmountMap.getOrDefault(customer, BigDecimal.ZERO).multiply(reachingRate).setScale(2, RoundingMode.HALF_UP));
                    });
                    // manualCalc is set only for terms not marked as changed. A null change flag
                    // counts as unchanged.
                    if(lumpSumTerm.getIsChanged() == null || Boolean.FALSE.equals(lumpSumTerm.getIsChanged())){
                        lumpSumTerm.setManualCalc(Boolean.TRUE);
                    }

                }
            } else if (StringUtils.equalsAnyIgnoreCase(
                    lumpSumTerm.getManualModel(), RebateManualConfirmModelEnum.DISTRIBUTOR_HAVE_GUIDED_STORES.getCode(), RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_RANKING.getCode(),
                    RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_AMOUNT.getCode()
            )) {
                List<String> customerCodes = StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode()) ?
                        termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), List.of(soldToDTO.getCode())) : List.of(soldToDTO.getCode());
                if (isManualConfirmed) {
                    IntStream.range(0, customerCodes.size()).forEach(index -> {
                        String customer = customerCodes.get(index);
                        String manualConfirmDimension = lumpSumTerm.getManualConfirmDimension(customer, lumpSumTerm.getEffectiveEndMonth());
                        ContractRebateManualConfirm contractRebateManualConfirm = manualConfirmDataMap.get(manualConfirmDimension);
                        BigDecimal achieveAmount = BigDecimal.ZERO;
                        if (contractRebateManualConfirm != null) {
                            achieveAmount = Optional.ofNullable(contractRebateManualConfirm.getAchieveAmount()).orElse(BigDecimal.ZERO);
                            lumpSumTerm.getManualIds().add(contractRebateManualConfirm.getId());
                        }

                        // In these models the confirmed achieved amount replaces the split amount
                        // outright instead of scaling it. A null achieved amount, or no record at
                        // all, gives zero.
                        soldToAmountMap.put(customer, achieveAmount);
                    });
                    if(lumpSumTerm.getIsChanged() == null || Boolean.FALSE.equals(lumpSumTerm.getIsChanged())){
                        lumpSumTerm.setManualCalc(Boolean.TRUE);
                    }
                }
            } else {
                List<String> customerCodes = StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode()) ?
                        termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), List.of(soldToDTO.getCode())) : List.of(soldToDTO.getCode());
                if (isManualConfirmed) {
                    IntStream.range(0, customerCodes.size()).forEach(index -> {
                        String customer = customerCodes.get(index);
                        // In any other manual model, a confirmed term zeroes every customer's
                        // amount.
                        soldToAmountMap.put(customer, BigDecimal.ZERO);
                    });
                    if(lumpSumTerm.getIsChanged() == null || Boolean.FALSE.equals(lumpSumTerm.getIsChanged())){
                        lumpSumTerm.setManualCalc(Boolean.TRUE);
                    }
                }
            }
        }
    }
}
