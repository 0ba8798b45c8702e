package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.dto.ContractThresholdLevelSettingDto;
import com.renrelin.sip.contract.enums.AmountOrRateEnum;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.enums.ThresholdLevelRulesEnum;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 合同计算服务类
 */
@Service
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService, GuidelineCalcService {


    /**
     * 判断合同类型 处理合同核算数据
     *
     * @param term                           条款信息
     * @param soldToDTO                      出售给客户
     * @param yearMonth                      年月
     * @param calcTotalActualGs              计算总实际gs
     * @param ts                             Ts
     * @param mainCustomerCalcActualGsMap    主要客户计算实际gs映射关系
     * @param relatedCustomerCalcActualGsMap 相关客户计算实际gs映射
     * @param termRelatedCustomerMap         条款相关客户映射
     * @param currentSoldToCalcList          生成的核算数据收集列表
     */
    private void handleContractAccrual(ContractExpenseCalcDto term,
                                       ContractSoldToListDTO soldToDTO,
                                       Integer yearMonth,
                                       BigDecimal calcTotalActualGs,
                                       BigDecimal ts,
                                       Map<String, List<ExecResultSellData>> mainCustomerCalcActualGsMap,
                                       Map<String, List<ExecResultSellData>> relatedCustomerCalcActualGsMap,
                                       Map<String, List<String>> termRelatedCustomerMap,
                                       List<ContractAccrual> currentSoldToCalcList) {
        //如果合同类型是KA合同或者（DT合同并且客户为客户集团）
        if (StringUtils.equals(KacTypeEnum.KA_CONTRACT.getCode(), term.getKacType()) || (StringUtils.equals(KacTypeEnum.DT_REBATE.getCode(), term.getKacType()) && StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode()))) {
            //获取经销商直算销售基础值（直算Gs销售基础）
            String directCalcSalesBasis = term.getDirectCalcSalesBasis();
            //获取当前经销商的销售数据
            List<ExecResultSellData> currentSoldToSellInList = mainCustomerCalcActualGsMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0));
            // Stays empty for non-group customers, so related Gs below is zero and only the
            // customer's own sell-in counts.
            Map<String, List<ExecResultSellData>> relatedCustomerMap = new HashMap<>();
            //判断当前客户是不是（客户集团）
            if (StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
                // Collectors.toMap throws IllegalStateException on duplicate keys, so a
                // related-customer list that repeats a code fails here.
                relatedCustomerMap = termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0)).stream().collect(Collectors.toMap(Function.identity(), item -> relatedCustomerCalcActualGsMap.getOrDefault(item, new ArrayList<>())));
            }
            //当前用户Gs
            BigDecimal currentSoldToGs = currentSoldToSellInList.stream().map(item -> item.getGsSales(directCalcSalesBasis, term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
            //相关用户Gs
            BigDecimal currenRelatedSoldToGs = relatedCustomerMap.values().stream().flatMap(Collection::stream).filter(item -> !StringUtils.equals(item.getSoldToCode(), soldToDTO.getCode())).map(item -> item.getGsSales(directCalcSalesBasis, term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
            //当前客户和相关客户Gs
            BigDecimal currentSoldToTotalGs = currentSoldToGs.add(currenRelatedSoldToGs);
            //占比率
            BigDecimal totalPoint = dividePoint(currentSoldToTotalGs, calcTotalActualGs, BigDecimal.ZERO);
            //要算的TS
            BigDecimal currentSoldToTs = ts.multiply(totalPoint).setScale(2, RoundingMode.HALF_UP);
            //如果当前客户不是客户集团，则直接按当前客户生成
            if (!StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
                // A plain customer takes all its share with weight ONE and its own sell-in rows.
                currentSoldToCalcList.addAll(toDealContractAccrualEntity(term, soldToDTO, yearMonth, currentSoldToGs, currentSoldToTs, yearMonth, currentSoldToSellInList, BigDecimal.ONE, soldToDTO));

            }
            //当前客户是客户集团，
            else {
                //客户集团下的相关客户按各自Gs占比分摊Ts
                List<String> currentRelatedSoldToCodeList = termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0));
                // Each related customer's part is rounded separately, so the parts may not add up
                // to currentSoldToTs exactly; the group's own Gs in the denominator gets no entry
                // of its own here.
                for (String soldToCode : currentRelatedSoldToCodeList) {
                    List<ExecResultSellData> relatedSellInList = relatedCustomerMap.getOrDefault(soldToCode, new ArrayList<>(0));
                    BigDecimal relatedSoldToGs = relatedSellInList.stream().map(item -> item.getGsSales(directCalcSalesBasis, term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
                    //占比率
                    BigDecimal relatedPoint = dividePoint(relatedSoldToGs, currentSoldToTotalGs, BigDecimal.ZERO);
                    // Example: group ts 250.00, related Gs 200 of total 500 gives 0.4 × 250.00 =
                    // 100.00.
                    BigDecimal relatedTs = currentSoldToTs.multiply(relatedPoint).setScale(2, RoundingMode.HALF_UP);
                    // The related customer is wrapped in a new DTO with only its code and TRUE,
                    // while the group DTO is passed as the last argument.
                    currentSoldToCalcList.addAll(toDealContractAccrualEntity(term, new ContractSoldToListDTO(soldToCode, null, null, Boolean.TRUE), yearMonth, relatedSoldToGs, relatedTs, yearMonth, relatedSellInList, BigDecimal.ONE, soldToDTO));
                }
            }
        }
        // 其他情况直接按当前客户生成
        else {
            // Other contract types get one entry with the full total Gs and ts, not a share.
            currentSoldToCalcList.addAll(toDealContractAccrualEntity(term, soldToDTO, yearMonth, calcTotalActualGs, ts, yearMonth, mainCustomerCalcActualGsMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0)), BigDecimal.ONE, soldToDTO));
        }

    }

    /**
     * Sums target Gs over every month in the term's month range; months with no target add zero.
     */
    public BigDecimal calculateGsTarget(ContractExpenseCalcDto term, Map<Long, List<ContractSalesTarget>> kaSalesTargetMap, Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap, List<ContractSoldToListDTO> ownerAndStrategicCustomers, Map<String, List<String>> termRelatedCustomerMap) {

        BigDecimal gsTarget = BigDecimal.ZERO;

        //处理产品范围
        List<String> termMaterialRangeCodes = term.getSalesTargetRange().stream().map(ContractTermRangeDTO::getCode).collect(Collectors.toCollection(ArrayList::new));
        //获取条款关联客户代码
        List<String> termSoldToList = ownerAndStrategicCustomers.stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toCollection(ArrayList::new));
        Map<Integer, List<ContractSalesTarget>> salesTargetMapByMonth;
        //ka指标按合同获取，并按条款月份范围过滤后按月分组
        if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())) {
            // KA targets are looked up by contract and limited to the term's months; DT targets
            // are used as given, already keyed by month.
            salesTargetMapByMonth = kaSalesTargetMap.getOrDefault(term.getContractId(), new ArrayList<>(0)).
                    stream().filter(item -> term.getMonthRange().contains(item.getYearMonth())).collect(Collectors.groupingBy(ContractSalesTarget::getYearMonth));
        } else {
            salesTargetMapByMonth = dtSalesTargetMap;
        }
        //逐月匹配销售目标并累加目标Gs
        for (Integer month : term.getMonthRange()) {
            // Fresh maps each month keep one month's match from blocking the fallback in the next
            // month.
            Map<String, BigDecimal> targetGsBySoldTo = new HashMap<>();
            Map<String, List<BigDecimal>> relatedCustomerGsBySoldTo = new HashMap<>();
            List<ContractSalesTarget> salesTargetList = salesTargetMapByMonth.getOrDefault(month, new ArrayList<>(0));
            matchSalesTarget(term, salesTargetList, termMaterialRangeCodes, termSoldToList, ownerAndStrategicCustomers, termRelatedCustomerMap, targetGsBySoldTo, relatedCustomerGsBySoldTo);
            gsTarget = gsTarget.add(targetGsBySoldTo.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add)).
                    add(relatedCustomerGsBySoldTo.values().stream().flatMap(Collection::stream).reduce(BigDecimal.ZERO, BigDecimal::add));

        }
        return gsTarget;
    }


    /**
     * 匹配销售目标
     *
     * @param term                    条款信息
     * @param salesTargetList         销售目标列表
     * @param termMaterialRangeCodes  条款物料范围代码
     * @param termSoldToList          合同售至列表
     * @param ownerAndStrategicCustomers       负责客户列表
     * @param termRelatedCustomerMap  条款相关客户映射
     * @param targetGsBySoldTo        gs指标合同售至列表
     * @param relatedCustomerGsBySoldTo gs指标关联客户集合
     */
    public void matchSalesTarget(ContractExpenseCalcDto term, List<ContractSalesTarget> salesTargetList, List<String> termMaterialRangeCodes, List<String> termSoldToList,
                                 List<ContractSoldToListDTO> ownerAndStrategicCustomers, Map<String, List<String>> termRelatedCustomerMap,
                                 Map<String, BigDecimal> targetGsBySoldTo, Map<String, List<BigDecimal>> relatedCustomerGsBySoldTo) {
        //ka指标判断  1.产品范围是否一致  2.客户代号是否一致  即可
        if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())) {
            for (ContractSalesTarget salesTarget : salesTargetList) {
                List<String> targetMaterialRangeCodes = salesTarget.getMaterialRange().stream().map(ContractTermRangeDTO::getCode).collect(Collectors.toCollection(ArrayList::new));
                // Size plus containsAll is used as set equality; duplicate codes in a list can
                // make lists of equal size compare equal while holding different codes.
                boolean targetMaterialRangeCodesEqual = targetMaterialRangeCodes.size() == termMaterialRangeCodes.size() && new HashSet<>(targetMaterialRangeCodes).containsAll(termMaterialRangeCodes);
                List<String> targetSoldToList = salesTarget.getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toCollection(ArrayList::new));
                boolean soldToEqual = targetSoldToList.size() == termSoldToList.size() && new HashSet<>(targetSoldToList).containsAll(termSoldToList);
                if (targetMaterialRangeCodesEqual && soldToEqual) {
                    // A KA target must match both the material and sold-to code sets exactly; its
                    // amount is stored under the first term sold-to, so an empty sold-to list with
                    // a match throws here. Only the first match counts.
                    targetGsBySoldTo.put(termSoldToList.get(0), salesTarget.getAmount());
                    break;
                }
            }
        }
        // Per-customer matching also runs for KA when no whole-contract target matched, and is the
        // only path for DT.
        if (targetGsBySoldTo.isEmpty()) {
            //筛选单个客户的销售目标并按客户代码分组
            Map<String, List<ContractSalesTarget>> salesTargetMap = salesTargetList.stream().filter(target -> target.getSoldToList().size() == 1).collect(Collectors.groupingBy(t -> t.getSoldToList().get(0).getCode()));
            List<String> termCodes = term.getSalesTargetRange().stream().map(ContractTermRangeDTO::getCode).collect(Collectors.toList());
            //处理owner客户
            for (ContractSoldToListDTO soldTo : ownerAndStrategicCustomers) {
                ContractSalesTarget salesTarget = salesTargetMap.getOrDefault(soldTo.getCode(), new ArrayList<>(0)).stream()
                        .filter(item -> {
                            List<String> targetCodes = item.getMaterialRange().stream().map(ContractTermRangeDTO::getCode).collect(Collectors.toList());
                            return targetCodes.size() == termCodes.size() && new HashSet<>(targetCodes).containsAll(termCodes);
                        }).findFirst().orElse(null);
                if (salesTarget != null) {
                    targetGsBySoldTo.put(soldTo.getCode(), salesTarget.getAmount());
                    //如果是客户集团且存在相关客户，获取相关客户的目标
                    if (StringUtils.equals(soldTo.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode()) && termRelatedCustomerMap.containsKey(soldTo.getCode())) {
                        // The group's own code is excluded so its target is not also counted as a
                        // related customer's.
                        List<String> attachedCustomers = termRelatedCustomerMap.get(soldTo.getCode()).stream().filter(attachedCustomer ->
                                !StringUtils.equals(soldTo.getCode(), attachedCustomer)).collect(Collectors.toList());
                        List<BigDecimal> attachedList = new ArrayList<>(attachedCustomers.size());
                        attachedCustomers.forEach(attachedCustomer -> salesTargetMap.getOrDefault(attachedCustomer, new ArrayList<>(0)).stream()
                                .filter(item -> {
                                    List<String> targetCodes = item.getMaterialRange().stream().map(ContractTermRangeDTO::getCode).collect(Collectors.toList());
                                    return targetCodes.size() == termCodes.size() && new HashSet<>(targetCodes).containsAll(termCodes);
                                }).findFirst().ifPresent(relateTarget ->
                                        attachedList.add(relateTarget.getAmount())
                                ));
                        // Nothing is stored for a group when no related customer has a matching
                        // target.
                        if (CollUtil.isNotEmpty(attachedList)) {
                            relatedCustomerGsBySoldTo.put(soldTo.getCode(), attachedList);
                        }

                    }

                }
            }

        }
    }


    /**
     * 按日历达成率调整ts
     *
     * @param defaultContractAccrualList 默认合同累计列表
     * @param reachingRate               达到率
     * @return {@link List}<{@link ContractAccrual}>
     */
    @Override
    public List<ContractAccrual> realContractAccrualWithReachingRate(List<ContractAccrual> defaultContractAccrualList, BigDecimal reachingRate) {
        //日历达成率 单位 % //将百分比转换为小数进行计算
        reachingRate = reachingRate.movePointLeft(2);
        // The running minimum carries across iterations: once an accrual's ratio is below the
        // rate, every later accrual in the list also uses that lower value, so list order changes
        // results. Example: rate 80 becomes 0.80; ratios 0.5 then 0.9 give 0.5 for both, while 0.9
        // then 0.5 give 0.8 then 0.5.
        for (ContractAccrual contractAccrual : defaultContractAccrualList) {
            //出现不一致时，取较小的达成率计算
            reachingRate = contractAccrual.getRatio().compareTo(reachingRate) < 0 ? contractAccrual.getRatio() : reachingRate;
            // HALF_DOWN here differs from HALF_UP used elsewhere in this class, so 10.005 becomes
            // 10.00 instead of 10.01; the same input rounds differently before and after this
            // adjustment.
            BigDecimal realTs = contractAccrual.getTs().multiply(reachingRate).setScale(2, RoundingMode.HALF_DOWN);
            contractAccrual.setTs(realTs);
        }
        return defaultContractAccrualList;
    }


    /**
     * 获取计算总实际gs
     *
     * @param term                     条款信息
     * @param mainCustomerGsMap        主要客户Gs映射
     * @param relatedCustomerGsMap     相关客户Gs映射
     * @param soldToDTO                出售至dto
     * @param ownerCustomerList        负责客户列表
     * @param termRelatedCustomerMap   条款相关客户映射
     * @return {@link BigDecimal}
     */
    private BigDecimal getCalcTotalActualGs(ContractExpenseCalcDto term, Map<String, List<ExecResultSellData>> mainCustomerGsMap, Map<String, List<ExecResultSellData>> relatedCustomerGsMap, ContractSoldToListDTO soldToDTO, List<ContractSoldToListDTO> ownerCustomerList, Map<String, List<String>> termRelatedCustomerMap) {
        BigDecimal calcTotalActualGs;
        String directCalcSalesBasis = term.getDirectCalcSalesBasis();
        // Only an explicit FALSE limits Gs to this customer; null or TRUE sums all owner
        // customers.
        if (Boolean.FALSE.equals(term.getIsSalesIncomplete())) {
            //只按当前客户及其相关客户计算
            List<ExecResultSellData> mainSellInList = mainCustomerGsMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0));
            List<ExecResultSellData> relatedSellInList = relatedCustomerGsMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0));
            BigDecimal mainSellInGs = mainSellInList.stream().map(sellIn -> sellIn.getGsSales(directCalcSalesBasis, term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
            // The related map is read by this customer's code, and rows sold to the customer
            // itself are excluded so they are not counted twice.
            BigDecimal relatedSellInGs = relatedSellInList.stream().filter(item -> !StringUtils.equals(item.getSoldToCode(), soldToDTO.getCode())).map(sellIn -> sellIn.getGsSales(directCalcSalesBasis, term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
            calcTotalActualGs = mainSellInGs.add(relatedSellInGs);
        } else {
            //把所有负责客户及集团相关客户合计计算
            List<ExecResultSellData> mainSellInList = ownerCustomerList.stream().filter(item -> !StringUtils.equals(item.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())).map(item -> mainCustomerGsMap.getOrDefault(item.getCode(), new ArrayList<>(0))).flatMap(Collection::stream).collect(Collectors.toList());
            List<ExecResultSellData> relatedSellInList = ownerCustomerList.stream().filter(item -> StringUtils.equals(item.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())).map(item -> termRelatedCustomerMap.getOrDefault(item.getCode(), new ArrayList<>(0))).flatMap(Collection::stream).map(item -> relatedCustomerGsMap.getOrDefault(item, new ArrayList<>(0))).flatMap(Collection::stream).collect(Collectors.toList());
            BigDecimal mainSellInGs = mainSellInList.stream().map(sellIn -> sellIn.getGsSales(directCalcSalesBasis, term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal relatedSellInGs = relatedSellInList.stream().map(sellIn -> sellIn.getGsSales(directCalcSalesBasis, term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
            calcTotalActualGs = mainSellInGs.add(relatedSellInGs);
        }
        return calcTotalActualGs;
    }

    /**
     * 按阈值等级或者比率获得 ts
     *
     * @param term                           条款信息
     * @param calcTotalActualGs              计算总实际gs
     * @param point                          比率
     * @return ts
     */
    private BigDecimal getTsByThresholdLevelOrPoint(ContractExpenseCalcDto term, BigDecimal calcTotalActualGs, BigDecimal point) {
        // Both flags must be TRUE; null on either falls back to Gs × point.
        if (Boolean.TRUE.equals(term.getIsCalculateThreshold()) && Boolean.TRUE.equals(term.getIsThreshold())) {
            return thresholdLevelTs(term, calcTotalActualGs);
        } else {
            // Example: Gs 1000 and point 0.03 give 30.00.
            return calcTotalActualGs.multiply(point).setScale(2, RoundingMode.HALF_UP);
        }
    }


    /**
     * 根据阈值等级分配ts
     *
     * @param term              条款信息
     * @param calcTotalActualGs 计算总实际gs
     * @return {@link BigDecimal}
     */
    private BigDecimal thresholdLevelTs(ContractExpenseCalcDto term, BigDecimal calcTotalActualGs) {
        //ts 默认为0
        BigDecimal ts = BigDecimal.ZERO;
        //阈值等级配置信息
        List<ContractThresholdLevelSettingDto> thresholdLevelSettings = term.getThresholdLevelSettings();
        //如果计算阈值规则为全额，按达到的等级比例计算全部Gs
        if (StringUtils.equals(term.getSalesCalcRules(), ThresholdLevelRulesEnum.ALL.getCode())) {
            //金额/比例为固定值
            if (StringUtils.equals(term.getAmountOrRate(), AmountOrRateEnum.FIXED.getCode())) {
                // Side effect: term.calcPoint is overwritten with the percentage of each level
                // reached, so callers read the last applied percentage from the term after this
                // method returns.
                for (ContractThresholdLevelSettingDto thresholdLevel : thresholdLevelSettings) {
                    //系列为升序，如果当前阈值等级的下限大于实际Gs 则阈值等级下限未达到，直接退出
                    if (calcTotalActualGs.compareTo(thresholdLevel.getLowThresholdAmount()) < 0) {
                        // Levels are assumed sorted ascending by lower bound; an unsorted list
                        // would stop early and leave ts at the last value set, or zero if no level
                        // was reached.
                        break;
                    }
                    //如果上限不为空且达到上限，则按照上限计算并继续判断下一等级
                    if (thresholdLevel.getTopThresholdAmount() != null && calcTotalActualGs.compareTo(thresholdLevel.getTopThresholdAmount()) >= 0) {
                        // This inner test repeats the outer condition and is always true when
                        // reached; when the level is capped, ts is replaced, not added to, and the
                        // loop goes on, so the last fully passed level's top times its percentage
                        // wins unless a later level is entered.
                        if (calcTotalActualGs.compareTo(thresholdLevel.getTopThresholdAmount()) >= 0) {
                            //采用到上限的条件
                            term.setCalcPoint(thresholdLevel.getPercentage());
                            //结果ts为当前等级上限*比率的结果
                            ts = thresholdLevel.getTopThresholdAmount().multiply(term.getCalcPoint()).setScale(2, RoundingMode.HALF_UP);
                        }
                        //未达到上限或无上限，按实际Gs计算
                    } else {
                        //采用达成率等级的条件：实际Gs在该等级区间内
                        term.setCalcPoint(thresholdLevel.getPercentage());
                        // A level whose top is null or not yet reached ends the search, so ts is
                        // actual Gs times that level's percentage. Example: levels 0-100 at 0.01
                        // and 100-null at 0.02, Gs 150 gives 150 × 0.02 = 3.00.
                        ts = calcTotalActualGs.multiply(term.getCalcPoint()).setScale(2, RoundingMode.HALF_UP);
                        //找到等级即跳出
                        break;

                    }

                }
            } else {
                // Same full-amount rule as the fixed branch, but both bounds are scaled by
                // term.totalTargetGs through the ByPercentage getters, so a null total target
                // reaches those getters unchecked.
                for (ContractThresholdLevelSettingDto thresholdLevel : thresholdLevelSettings) {
                    //系列为升序，如果当前阈值等级的下限大于实际Gs 则阈值等级下限未达到，直接退出
                    if (calcTotalActualGs.compareTo(thresholdLevel.getLowThresholdAmountByPercentage(term.getTotalTargetGs())) < 0) {
                        break;
                    }
                    //如果上限不为空且达到上限，则按照上限计算并继续判断下一等级
                    if (thresholdLevel.getTopThresholdAmount() != null && calcTotalActualGs.compareTo(thresholdLevel.getTopThresholdAmountByPercentage(term.getTotalTargetGs())) >= 0) {
                        if (calcTotalActualGs.compareTo(thresholdLevel.getTopThresholdAmountByPercentage(term.getTotalTargetGs())) >= 0) {
                            //采用到上限的条件
                            term.setCalcPoint(thresholdLevel.getPercentage());
                            //结果ts为当前等级上限*比率的结果
                            ts = thresholdLevel.getTopThresholdAmountByPercentage(term.getTotalTargetGs()).multiply(term.getCalcPoint()).setScale(2, RoundingMode.HALF_UP);
                        }
                        //未达到上限或无上限，按实际Gs计算
                    } else {
                        //采用达成率等级的条件：实际Gs在该等级区间内
                        term.setCalcPoint(thresholdLevel.getPercentage());
                        ts = calcTotalActualGs.multiply(term.getCalcPoint()).setScale(2, RoundingMode.HALF_UP);
                        //找到等级即跳出
                        break;

                    }

                }
            }
        }
        //否则按累进规则，各等级区间分别计算后累加
        else {
            //金额/比例为固定值
            if (StringUtils.equals(term.getAmountOrRate(), AmountOrRateEnum.FIXED.getCode())) {
                // 按阈值等级升序遍历
                for (ContractThresholdLevelSettingDto thresholdLevel : thresholdLevelSettings) {
                    //系列为升序，如果当前阈值等级的下限大于实际Gs 则阈值等级下限未达到，直接退出
                    if (calcTotalActualGs.compareTo(thresholdLevel.getLowThresholdAmount()) < 0) {
                        break;
                    }
                    BigDecimal incrementGs;
                    //如果上限不为空，则对上限进行判断
                    if (thresholdLevel.getTopThresholdAmount() != null) {
                        //达到阈值等级配置的上限，则按该等级区间的全部金额计算
                        if (calcTotalActualGs.compareTo(thresholdLevel.getTopThresholdAmount()) >= 0) {
                            // Capped levels contribute their full band width, so progressive ts is
                            // the sum of band × rate. Example: bands 0-100 at 0.01 and 100-null at
                            // 0.02, Gs 150 gives 100 × 0.01 + 50 × 0.02 = 2.00.
                            incrementGs = thresholdLevel.getTopThresholdAmount().subtract(thresholdLevel.getLowThresholdAmount());
                        }
                        //未达到上限，按实际Gs计算
                        else {
                            //此时的阈值等级增加Gs为当前实际Gs-阈值等级金额下限
                            incrementGs = calcTotalActualGs.subtract(thresholdLevel.getLowThresholdAmount());
                        }
                    } else {
                        //此时的阈值等级增加Gs为当前实际Gs-阈值等级金额下限
                        incrementGs = calcTotalActualGs.subtract(thresholdLevel.getLowThresholdAmount());
                    }
                    //计算阈值等级，将所有满足阈值等级的比率金额累进求和
                    ts = ts.add(incrementGs.multiply(thresholdLevel.getCalcPoint()).setScale(2, RoundingMode.HALF_UP));
                }
            }//按达成率，上下限按目标Gs的百分比换算
            else {
                // 按阈值等级升序遍历
                for (ContractThresholdLevelSettingDto thresholdLevel : thresholdLevelSettings) {
                    //系列为升序，如果当前阈值等级的下限大于实际Gs 则阈值等级下限未达到，直接退出
                    if (calcTotalActualGs.compareTo(thresholdLevel.getLowThresholdAmountByPercentage(term.getTotalTargetGs())) < 0) {
                        break;
                    }
                    BigDecimal incrementGs;
                    //如果上限不为空，则对上限进行判断
                    if (thresholdLevel.getTopThresholdAmountByPercentage(term.getTotalTargetGs()) != null) {
                        //达到阈值等级配置的上限，则按该等级区间的全部金额计算
                        if (calcTotalActualGs.compareTo(thresholdLevel.getTopThresholdAmountByPercentage(term.getTotalTargetGs())) >= 0) {
                            incrementGs = thresholdLevel.getTopThresholdAmountByPercentage(term.getTotalTargetGs()).subtract(thresholdLevel.getLowThresholdAmountByPercentage(term.getTotalTargetGs()));
                        }
                        //未达到上限，按实际Gs计算
                        else {
                            //此时的阈值等级增加Gs为当前实际Gs-阈值等级金额下限
                            incrementGs = calcTotalActualGs.subtract(thresholdLevel.getLowThresholdAmountByPercentage(term.getTotalTargetGs()));
                        }
                    } else {
                        //此时的阈值等级增加Gs为当前实际Gs-阈值等级金额下限
                        incrementGs = calcTotalActualGs.subtract(thresholdLevel.getLowThresholdAmountByPercentage(term.getTotalTargetGs()));
                    }
                    //计算阈值等级，将所有满足阈值等级的比率金额累进求和
                    ts = ts.add(incrementGs.multiply(thresholdLevel.getCalcPoint()).setScale(2, RoundingMode.HALF_UP));
                }
            }
        }

        return ts;
    }

}
