package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumTerms;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumTermsExtend;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumTermsExtendMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumTermsMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.enums.ContractDeductionFrequencyEnum;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.enums.RebateAmountAllocationEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.dataCenter.utils.DictUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Shared calculation service that holds the lump-sum split and monthly distribution logic behind
 * the percentage, lump-sum and guideline calculation interfaces.
 */
@Service
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService, GuidelineCalcService{

    @Resource
    private DictUtil dictUtil;

    @Resource
    private ContractTermsMapper contractTermsMapper;

    @Resource
    private ContractLumpsumTermsMapper contractLumpsumTermsMapper;

    @Resource
    private ContractLumpsumTermsExtendMapper contractLumpsumTermsExtendMapper;

    /**
     * Appends lump-sum accrual rows for one sold-to and month to calcList, reading the amounts
     * from soldToAmountMap as built by lumpSumAmountSplit.
     */
    public void processLumpSumContractAccrual(ContractExpenseCalcDto lumpSumTerm, ContractSoldToListDTO soldToDTO, Integer yearMonth,
                                               String directCalcSalesBasis,
                                               Map<String, List<ExecResultSellData>> mainCustomerCalcActualGsMap,
                                               Map<String, List<ExecResultSellData>> relatedCustomerCalcActualGsMap,
                                               Map<String, List<String>> termRelatedCustomerMap,
                                               Map<String, BigDecimal> soldToAmountMap,
                                               List<ContractAccrual> calcList,
                                               BigDecimal reachingRate) {
        // A plain customer accrues on its own sales; a customer group accrues once for each
        // related customer, using that customer's sales and split amount.
        if(!StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
            List<ExecResultSellData> sellInList = mainCustomerCalcActualGsMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0));
            BigDecimal totalGs = sellInList.stream()
                    .map(item -> item.getGsSales(directCalcSalesBasis, lumpSumTerm.getSalesWotax()))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            calcList.addAll(toDealContractAccrualEntity(lumpSumTerm, soldToDTO, yearMonth, totalGs,
                    soldToAmountMap.getOrDefault(soldToDTO.getCode(), BigDecimal.ZERO),
                    yearMonth,
                    sellInList, reachingRate, soldToDTO));
        } else {
            // Collectors.toMap throws IllegalStateException if a group lists the same related
            // customer twice.
            Map<String, List<ExecResultSellData>> relatedCustomerMap = termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0))
                    .stream().collect(Collectors.toMap(Function.<String>identity(), item -> relatedCustomerCalcActualGsMap.getOrDefault(item, new ArrayList<>(0))));
            List<String> currentRelatedSoldToCodeList = termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0));
            for (String soldToCode : currentRelatedSoldToCodeList) {
                List<ExecResultSellData> relatedSellInList = relatedCustomerMap.getOrDefault(soldToCode, new ArrayList<>(0));
                BigDecimal relatedSoldToGs = relatedSellInList.stream()
                        .map(item -> item.getGsSales(directCalcSalesBasis, lumpSumTerm.getSalesWotax()))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                // The related customer gets its own sold-to DTO, while the original group DTO is
                // passed last so each accrual can still refer to its group.
                calcList.addAll(toDealContractAccrualEntity(lumpSumTerm, new ContractSoldToListDTO(soldToCode, null, null), yearMonth, relatedSoldToGs,
                        soldToAmountMap.getOrDefault(soldToCode, BigDecimal.ZERO),
                        yearMonth, relatedSellInList, reachingRate, soldToDTO));
            }
        }
    }

    @Override
    public Map<String, BigDecimal> lumpSumAmountSplit(ContractExpenseCalcDto lumpSumTerm, Map<String, List<String>> termRelatedCustomerMap, Integer yearMonth){
        // Returns the amount per sold-to code, or per related customer for customer groups.
        // Entries are only added, so a code with no entry means zero.
        Map<String, BigDecimal> splitMap = new HashMap<>();
        //无上传费用时按条款金额拆分，否则按上传的费用拆分
        if (lumpSumTerm.getLumpSumUploadAmountMap() == null) {
            BigDecimal lumpSumAmount = lumpSumTerm.getDirectSupply();
            ContractDeductionFrequencyEnum frequencyEnum = ContractDeductionFrequencyEnum.getByCode(lumpSumTerm.getDeductionFrequency());
            if (ObjectUtil.equals(frequencyEnum, ContractDeductionFrequencyEnum.MONTH)) {
                processLumpSumTerm(lumpSumTerm, termRelatedCustomerMap, lumpSumAmount, splitMap);
            } else {
                BigDecimal otherSituationLumpSumAmount = lumpSumAmount;
                if (Boolean.FALSE.equals(lumpSumTerm.getIsActual())) {
                    //单月自动拆分金额
                    Map<Integer, BigDecimal> monthlyAmountMap = distributeAmountByMonth(
                            DateUtils.getMonthRange(lumpSumTerm.getLumpSumSplitStartMonth(), lumpSumTerm.getLumpSumSplitEndMonth()),
                            lumpSumAmount);
                    // When the split is not actual, only the current month's share is passed on. A
                    // yearMonth outside the split range gives zero, and processLumpSumTerm then
                    // returns without writing anything.
                    otherSituationLumpSumAmount = monthlyAmountMap.getOrDefault(yearMonth, BigDecimal.ZERO);
                }
                processLumpSumTerm(lumpSumTerm, termRelatedCustomerMap, otherSituationLumpSumAmount, splitMap);
            }
        } else {
            Map<String, BigDecimal> lumpSumUploadAmountMap = lumpSumTerm.getLumpSumUploadAmountMap();
             lumpSumTerm.getSoldToList().forEach(soldTo -> {
                 BigDecimal lumpSumAmount = lumpSumUploadAmountMap.get(soldTo.getCode());
                 // Sold-tos with no uploaded amount are skipped, so they add nothing to splitMap.
                 if (lumpSumAmount != null) {
                     //按月
                     Map<Integer, BigDecimal> monthlyAmountMap = distributeAmountByMonth(
                             DateUtils.getMonthRange(lumpSumTerm.getLumpSumSplitStartMonth(), lumpSumTerm.getLumpSumSplitEndMonth()),
                             lumpSumAmount);
                     // Uploaded amounts are spread evenly over the split range, and then only the
                     // months in the term's month range are summed. Each call writes entries for
                     // every sold-to of the term, so a later sold-to in this loop overwrites
                     // values written for an earlier one.
                     processLumpSumTerm(lumpSumTerm, termRelatedCustomerMap, lumpSumTerm.getMonthRange().stream()
                             .map(item -> monthlyAmountMap.getOrDefault(item, BigDecimal.ZERO))
                             .reduce(BigDecimal.ZERO, BigDecimal::add), splitMap);
                 }
             });
        }
        return splitMap;
    }

    @Deprecated
    private void toDealExclusiveSplit(ContractExpenseCalcDto lumpSumTerm, Map<String, List<String>> termRelatedCustomerMap,
                                      Map<String, BigDecimal> splitMap, BigDecimal lumpSumAmount) {
        lumpSumTerm.getSoldToList().forEach(soldTo -> {
            if (StringUtils.equals(soldTo.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
                //当前售达方为客户组的情况
                List<String> relatedCustomers = termRelatedCustomerMap.getOrDefault(soldTo.getCode(), new ArrayList<>());
                relatedCustomers.forEach(relatedCustomer -> splitMap.put(relatedCustomer, lumpSumAmount));
            } else {
                splitMap.put(soldTo.getCode(), lumpSumAmount);
            }
        });
    }

    public void processLumpSumTerm(ContractExpenseCalcDto lumpSumTerm, Map<String, List<String>> termRelatedCustomerMap,
                                    BigDecimal lumpSumAmount, Map<String, BigDecimal> splitMap) {
        // A zero amount leaves splitMap untouched, so callers' getOrDefault lookups yield zero for
        // these sold-tos.
        if (lumpSumAmount.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }

        // KA contracts and the share allocation mode split the amount; every other mode gives the
        // full amount to each sold-to.
        if (StringUtils.equals(lumpSumTerm.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())
                || StringUtils.equals(lumpSumTerm.getAmountAllocation(), RebateAmountAllocationEnum.SHARE.getCode())) {
            // 结算金额平均分配到各售达方，尾差计入最后一个售达方
            List<ContractSoldToListDTO> soldToList = lumpSumTerm.getSoldToList();
            int soldToSize = soldToList.size();
            // Each sold-to gets the amount divided by the sold-to count, rounded half-up to 2
            // decimals; the last one takes whatever remains so the parts add up exactly. For
            // 100.00 over 3 sold-tos this gives 33.33, 33.33 and 33.34. An empty sold-to list
            // makes the divisor zero and throws ArithmeticException.
            BigDecimal splitAverageAmount = lumpSumAmount.divide(BigDecimal.valueOf(soldToSize), 2, RoundingMode.HALF_UP);
            BigDecimal totalSplitAmount = splitAverageAmount.multiply(BigDecimal.valueOf(soldToSize - 1));
            IntStream.range(0, soldToSize).forEach(i -> {
                ContractSoldToListDTO soldTo = soldToList.get(i);
                boolean isEndSoldTo = (i == soldToSize - 1);
                BigDecimal amount = isEndSoldTo ? lumpSumAmount.subtract(totalSplitAmount) : splitAverageAmount;
                if (StringUtils.equals(soldTo.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
                    // 当前售达方为客户组的情况
                    List<String> relatedCustomers = termRelatedCustomerMap.getOrDefault(soldTo.getCode(), new ArrayList<>());
                    processRelatedCustomers(splitMap, relatedCustomers, amount);
                } else {
                    splitMap.put(soldTo.getCode(), amount);
                }
            });
        } else {
            // 各售达方均分配全额，按是否有组名区分
            Map<Boolean, List<ContractSoldToListDTO>>
                    soldToMapByGroupName = lumpSumTerm.getSoldToList()
                    .stream()
                    .collect(Collectors.partitioningBy(soldTo -> soldTo.getGroupName() == null));
            // partitioningBy always yields both keys, so these get calls never return null. Only
            // sold-tos without a group name receive the full amount here.
            List<ContractSoldToListDTO> strategicGroup = soldToMapByGroupName.get(Boolean.FALSE);
            if (CollUtil.isNotEmpty(strategicGroup)) {
                // 有组名的售达方不在此分配
            }
            List<ContractSoldToListDTO> nonStrategicGroup = soldToMapByGroupName.get(Boolean.TRUE);
            if (CollUtil.isNotEmpty(nonStrategicGroup)) {
                nonStrategicGroup.forEach(soldTo -> {
                    if (StringUtils.equals(soldTo.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
                        //当前售达方为客户组的情况
                        List<String> relatedCustomers = termRelatedCustomerMap.getOrDefault(soldTo.getCode(), new ArrayList<>());
                        // Every related customer of a group gets the full amount, not a share of
                        // it.
                        relatedCustomers.forEach(item -> splitMap.put(item, lumpSumAmount));
                    } else {
                        splitMap.put(soldTo.getCode(), lumpSumAmount);
                    }
                });
            }
        }
    }
    private void processRelatedCustomers(Map<String, BigDecimal> splitMap, List<String> relatedCustomers, BigDecimal totalAmount) {
        if (CollUtil.isNotEmpty(relatedCustomers)) {
            int relatedCustomerSize = relatedCustomers.size();
            // A customer group's share is split again across its related customers the same way,
            // with the rounding remainder on the last one. For 33.34 over 2 customers this gives
            // 16.67 and 16.67. An empty related list writes nothing for that group.
            BigDecimal relatedCustomerSplitAmount = totalAmount.divide(BigDecimal.valueOf(relatedCustomerSize), 2, RoundingMode.HALF_UP);
            BigDecimal totalRelatedCustomerAmount = relatedCustomerSplitAmount.multiply(BigDecimal.valueOf(relatedCustomerSize - 1))
                    .setScale(2, RoundingMode.HALF_UP);
            IntStream.range(0, relatedCustomerSize).forEach(j -> {
                String relatedCustomer = relatedCustomers.get(j);
                boolean isEndRelatedCustomer = (j == relatedCustomerSize - 1);
                BigDecimal relatedCustomerAmount = isEndRelatedCustomer ? totalAmount.subtract(totalRelatedCustomerAmount).setScale(2, RoundingMode.HALF_UP) : relatedCustomerSplitAmount;
                splitMap.put(relatedCustomer, relatedCustomerAmount);
            });
        }
    }


    /**
     * 用于将给定的总金额按均匀比例分配到每个月。
     *
     * 该方法根据提供的日期范围列表（以年月表示），将总金额均匀分配给每个月。
     * 分配过程中，将金额精确到小数点后两位，并使用四舍五入模式来确保每月金额尽量平均，最后一个月的金额会进行调整以确保总金额完全分配。
     *
     * @param dateRangeList 年月范围列表，每个元素表示一个月，如{202401,202402,202403} 表示1、2、3月
     * @param totalAmount 要分配的总金额
     * @return 返回一个Map，键为年月，值为对应月份分配到的金额
     */
    public Map<Integer, BigDecimal> distributeAmountByMonth(List<Integer> dateRangeList, BigDecimal totalAmount) {
        // 初始化存储每个月金额的Map
        Map<Integer, BigDecimal> monthAmountMap = new HashMap<>();
        // 计算总月数
        int totalMonths = dateRangeList.size();
        // 计算每个月平均分配的金额
        BigDecimal monthlyAmount = totalAmount.divide(BigDecimal.valueOf(totalMonths), 2, RoundingMode.HALF_UP);
        // 累计已分配金额
        BigDecimal accumulatedAmount = BigDecimal.ZERO;
        // 遍历日期范围列表，为每个月分配金额
        for (int i = 0; i < dateRangeList.size(); i++) {
            int yearMonth = dateRangeList.get(i);
            // 如果是最后一个月，处理剩余的金额
            BigDecimal monthAmount;
            if (i == dateRangeList.size() - 1) {
                // The last month takes total minus what the earlier months got, so the months add
                // up exactly to the total. For 100.00 over 202401..202403 this gives 33.33, 33.33
                // and 33.34. An empty range throws ArithmeticException at the divide above.
                monthAmount = totalAmount.subtract(accumulatedAmount);
            } else {
                monthAmount = monthlyAmount;
                accumulatedAmount = accumulatedAmount.add(monthAmount);
            }
            monthAmountMap.put(yearMonth, monthAmount);
        }
        return monthAmountMap;
    }

    /**
     * 根据给定的月份范围和总金额，按各月天数比例分配金额到每个月。
     * @param dateRangeList 年月范围列表，例如{202401,202402,202403} 表示1、2、3月
     * @param totalAmount 要分配的总金额，各月金额精确到小数点后两位，四舍五入，尾差计入最后一个月。
     * @return 返回一个Map，键为年月（格式为YYYYMM的整数），值为对应月份分配到的金额（BigDecimal）。
     */
    @Deprecated
    public Map<Integer, BigDecimal> distributeAmountByDay(List<Integer> dateRangeList, BigDecimal totalAmount) {
        Map<Integer, BigDecimal> monthAmountMap = new HashMap<>();
        // 计算总天数
        int totalDays = dateRangeList.stream().mapToInt(this::getDaysInMonth).sum();
        // 计算每天的平均金额
        BigDecimal dailyAmount = totalAmount.divide(BigDecimal.valueOf(totalDays), 8, RoundingMode.HALF_UP);

        BigDecimal accumulatedAmount = BigDecimal.ZERO;

        for (int i = 0; i < dateRangeList.size(); i++) {
            int yearMonth = dateRangeList.get(i);
            // 直接使用yearMonth计算该月的天数，无需解析年份和月份
            int daysInMonth = getDaysInMonth(yearMonth);

            BigDecimal monthAmount;
            if (i == dateRangeList.size() - 1) {
                // 调整最后一个月的金额, 处理尾数
                monthAmount = totalAmount.subtract(accumulatedAmount);
            } else {
                // A month's amount is days × daily rate. For 100.00 over 202401 and 202402 (60
                // days), January gets 51.67 and February gets the remaining 48.33.
                monthAmount = dailyAmount.multiply(BigDecimal.valueOf(daysInMonth)).setScale(2, RoundingMode.HALF_UP);
                accumulatedAmount = accumulatedAmount.add(monthAmount);
            }

            // 直接使用yearMonth作为键
            monthAmountMap.put(yearMonth, monthAmount);
        }
        return monthAmountMap;
    }

    /**
     * 根据给定的年月整数获取该年月的天数
     * @param yearMonth 年月，格式为YYYYMM，例如202401
     * @return 天数
     */
    private int getDaysInMonth(int yearMonth) {
        // yyyyMM is split arithmetically, so 202402 becomes 2024 and 2 and gives 29 days. A month
        // part outside 1..12 makes YearMonth.of throw DateTimeException.
        YearMonth ym = YearMonth.of(yearMonth / 100, yearMonth % 100); // 将yyyyMM格式转换为YearMonth对象
        // 获取这个月的天数
        return ym.lengthOfMonth();
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void lumpSumActual(Long contractInfoId) {
        List<ContractAccrual> saveList = new ArrayList<>();
        Integer actualYearMonth = getActualYearMonth();
        this.initMaterialData();
        this.initCustomer();
        this.initManualConfirm();

        Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();
        List<ContractLumpsumTerms> contractLumpSumTerms = contractLumpsumTermsMapper.selectList(
                Wrappers.<ContractLumpsumTerms>lambdaQuery()
                        .eq(ContractLumpsumTerms::getLumpsumId, contractInfoId));
        Map<Long, List<ContractLumpsumTermsExtend>> lumpSumExtendMap = contractLumpsumTermsExtendMapper.selectList(
                Wrappers.<ContractLumpsumTermsExtend>lambdaQuery()
                        .eq(ContractLumpsumTermsExtend::getLumpsumId, contractInfoId))
                .stream()
                .collect(Collectors.groupingBy(ContractLumpsumTermsExtend::getLumpsumTermsId));
        for (ContractLumpsumTerms lumpSumTerm : contractLumpSumTerms) {
            // Only the most recently modified row for the terms code is used. If no row matches,
            // contractTerms is null and the calls below throw.
            ContractTerms contractTerms = contractTermsMapper.selectOne(
                    new LambdaQueryWrapper<ContractTerms>()
                            .eq(ContractTerms::getTermsCode, lumpSumTerm.getTermsCode())
                            .orderByDesc(ContractTerms::getLastModifiedTime).last("limit 1"));

            //先冲回历史的累计
            saveList.addAll(reverseAccrualWorkflow(Collections.singletonList(contractTerms), actualYearMonth));

            String directCalcSalesBasis = contractTerms.getDirectCalcSalesBasis();
            ContractExpenseCalcDto contractExpenseCalcDto = new ContractExpenseCalcDto();
            contractExpenseCalcDto.setContractId(contractTerms.getContractId());
            contractExpenseCalcDto.setKacCode(lumpSumTerm.getBusinessCode());
            contractExpenseCalcDto.setId(contractTerms.getId());
            contractExpenseCalcDto.setTermsCode(contractTerms.getTermsCode());
            contractExpenseCalcDto.setExpenseTypeCode(contractTerms.getExpenseTypeCode());
            contractExpenseCalcDto.setExpenseTypeName(contractTerms.getExpenseTypeName());
            // Marked actual, so lump-sum splitting does not apply its monthly auto-split to this
            // term.
            contractExpenseCalcDto.setIsActual(Boolean.TRUE);
            contractExpenseCalcDto.setIsLumpSumApply(Boolean.TRUE);
            contractExpenseCalcDto.setDeductionFrequency(contractTerms.getDeductionFrequency());
            //重新计算计算范围
            contractExpenseCalcDto.setCalcMaterialList(getTermMaterialList(seriesLevelSet, lumpSumTerm.getMaterialRange()));
            contractExpenseCalcDto.setBusinessZoneBitmap(contractTerms.getBusinessZoneBitmap());
            ContractSoldToListDTO soldToDTO = new ContractSoldToListDTO(lumpSumTerm.getSoldToCode(), CustomerTypeEnum.CUSTOMER.getCode(), null);
            if (lumpSumExtendMap.containsKey(lumpSumTerm.getId())) {
                List<ContractLumpsumTermsExtend> LumpSumTermsExtends = lumpSumExtendMap.get(lumpSumTerm.getId());
                for (ContractLumpsumTermsExtend lumpSumTermsExtend : LumpSumTermsExtends) {
                    // Each extend row is one month with an explicit amount. Sales are read for
                    // that single month and that one sold-to only. A non-numeric yearMonth throws
                    // NumberFormatException, which rolls back the whole transaction.
                    List<ExecResultSellData> calcSalesList = getSalesList(Integer.parseInt(lumpSumTermsExtend.getYearMonth()),
                            Integer.parseInt(lumpSumTermsExtend.getYearMonth()),
                            List.of(lumpSumTerm.getSoldToCode()), contractExpenseCalcDto.getCalcMaterialList(), null, Boolean.TRUE);
                    BigDecimal soldToGs = calcSalesList.stream().map(item -> item.getGsSales(directCalcSalesBasis, contractTerms.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
                    // The reaching rate is fixed at one, and the accrual is posted in the actual
                    // month while being computed for the extend row's month.
                    saveList.addAll(toDealContractAccrualEntity(contractExpenseCalcDto, soldToDTO, Integer.parseInt(lumpSumTermsExtend.getYearMonth()), soldToGs, lumpSumTermsExtend.getAmount(), actualYearMonth, calcSalesList, BigDecimal.ONE, soldToDTO));
                }
            }
        }
        // Saving happens once after all terms, so a failure on any term leaves nothing saved.
        saveAccrual(saveList);
    }

}
