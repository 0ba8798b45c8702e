package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualMapper;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.enums.ContractCalculateBaseEnum;
import com.renrelin.sip.contract.enums.ContractDeductionFrequencyEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CustomerMappingVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import static java.util.stream.Collectors.collectingAndThen;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toCollection;

@Service
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService, GuidelineCalcService {

    private static final Logger log = LoggerFactory.getLogger(AbstractCalcServiceImpl.class);

    @Resource
    private DictUtil dictUtil;

    @Resource
    private ContractAccrualMapper contractAccrualMapper;


    /**
     * Per-thread cache of customer mappings, filled by initCustomerMappingData and read in
     * traceBackTo; each thread starts with an empty list, so a thread that never ran the init step
     * sees no related customers.
     */
    private static final ThreadLocal<List<CustomerMappingVO>> CUSTOMER_MAPPING_LOCAL_MAP = ThreadLocal.withInitial(ArrayList::new);



    @Override
    public List<ContractAccrual> traceBackTo(String kacCode, Integer traceBackToMonth, Integer yearMonth) {
        List<ContractAccrual> calcList = new ArrayList<>();

        Asserts.fail(ObjectUtils.isEmpty(traceBackToMonth), "追溯计算时, 追溯月份不能为空!");

        //追溯月份范围
        List<Integer> monthsRanges = DateUtils.getMonthsUntil(traceBackToMonth);

        //查询已计提数据且实际计提金额为0的数据
        List<ContractAccrual> actualEqualZeroDataList = contractAccrualMapper.getActualEqualZeroData(kacCode, monthsRanges);
        if(CollUtil.isNotEmpty(actualEqualZeroDataList)) {
            if(yearMonth == null) {
                yearMonth = getActualYearMonth();
            }
            // The half-year and full-year month lists are built from traceBackToMonth, while the
            // current-position checks use yearMonth, so half-year and annual targets are only
            // settled once the current month reaches the end of the period.
            List<Integer> firstHalfYearMonths = DateUtils.getFirstHalfYearMonths(traceBackToMonth);
            List<Integer> secondHalfYearMonths = DateUtils.getSecondHalfYearMonths(traceBackToMonth);
            //判断当前月是否为前半年度的最后一个月份或者处于后半年度
            boolean firstHalfYearCanCalc = DateUtils.isLastMonthOfFirstHalfOrInSecondHalf(yearMonth, firstHalfYearMonths, secondHalfYearMonths);

            List<Integer> yearMonths = DateUtils.getYearMonths(traceBackToMonth);
            //判断当前月是否为后半年度的最后一个月或者全年度的最后一个月
            boolean lastMonthOfSecondHalfOrYear = DateUtils.isLastMonthOfSecondHalfOrYear(yearMonth, yearMonths);

            // These loaders must run before the contract query and sales lookups below, which read
            // the data they prepare; they only run when at least one zero-accrual record exists.
            initMaterialData();
            initCustomer();
            initManualConfirm();
            initCustomerMappingData();

            //按照合同分组，其中每个合同对应需计算的“费用月份”列表
            Map<String, List<Integer>> needTraceBackTermMap = actualEqualZeroDataList.stream()
                    .collect(groupingBy(ContractAccrual::getContractTermCode,
                            collectingAndThen(toCollection(ArrayList::new), list -> list.stream()
                                    .map(ContractAccrual::getExpenseMonth)
                                    .distinct()
                                    .collect(Collectors.toList()))));

            // Only the dictionary keys are used; they decide which range entries are material
            // series levels when the ranges are expanded into material lists.
            Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();

            //查询合同信息
            List<ContractExpenseCalcDto> termList = sourceTracingTermsList(ContractFixEnum.PERCENTAGE.getCode(), kacCode, new ArrayList<>(needTraceBackTermMap.keySet()))
                    .stream()
                    .peek(traceTerm -> {
                        //标记为追溯计算
                        traceTerm.setIsTraceBackCalc(Boolean.TRUE);
                        // The target range and the accrual range are expanded separately because a
                        // contract may measure its target on different materials than it accrues
                        // on.
                        traceTerm.setSalesTargetMaterialList(getTermMaterialList(seriesLevelSet, traceTerm.getSalesTargetRange()));
                        traceTerm.setCalcMaterialList(getTermMaterialList(seriesLevelSet, traceTerm.getCalcRebateRange()));
                    })
                    .collect(Collectors.toList());

            if(CollUtil.isNotEmpty(termList)){

                List<CustomerMappingVO> customerMappingList = CUSTOMER_MAPPING_LOCAL_MAP.get();
                //找出最小的月份
                //无月份时以当前月份兜底
                Integer minMonth = monthsRanges.stream().min(Comparator.naturalOrder()).orElse(LocalDate.now().getYear() * 100 + LocalDate.now().getMonthValue());

                // Terms without a sell-out basis, including those with a null basis, are treated
                // as sell-in; the two filters below split the terms so each term lands in exactly
                // one group.
                List<String> sellInSoldToList = termList.stream()
                        .filter(item -> !StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                        .flatMap(item -> item.getSoldToList().stream())
                        .map(ContractSoldToListDTO::getCode)
                        .collect(Collectors.toList());


                List<String> sellOutSoldToList = termList.stream()
                        .filter(item -> StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                        .flatMap(item -> item.getSoldToList().stream())
                        .map(ContractSoldToListDTO::getCode)
                        .collect(Collectors.toList());


                //按销售依据区分销售目标物料
                List<String> sellInSalesTargetMaterialList = termList.stream()
                        .filter(item -> !StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                        .flatMap(item -> item.getSalesTargetMaterialList().stream()).distinct().collect(Collectors.toList());

                List<String> sellOutSalesTargetMaterialList = termList.stream()
                        .filter(item -> StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                        .flatMap(item -> item.getSalesTargetMaterialList().stream()).distinct().collect(Collectors.toList());

                //目标期间内的销量
                List<ExecResultSellData> targetSalesList = new ArrayList<>();
                // The last argument picks the sell-in (true) or sell-out (false) source, so each
                // customer group is queried only against its own data source.
                targetSalesList.addAll(getSalesList(minMonth, yearMonth, sellInSoldToList, sellInSalesTargetMaterialList, null, true));
                targetSalesList.addAll(getSalesList(minMonth, yearMonth, sellOutSoldToList, sellOutSalesTargetMaterialList, null, false));

                //按销售依据区分计提物料
                List<String> calcSellInMaterialList = termList.stream()
                        .filter(item -> !StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                        .flatMap(item -> item.getCalcMaterialList().stream()).distinct().collect(Collectors.toList());

                List<String> calcSellOutMaterialList = termList.stream()
                        .filter(item -> StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                        .flatMap(item -> item.getCalcMaterialList().stream()).distinct().collect(Collectors.toList());

                //计提期间内的销量
                List<ExecResultSellData> calcSalesList = new ArrayList<>();
                calcSalesList.addAll(getSalesList(minMonth, yearMonth, sellInSoldToList, calcSellInMaterialList, null, true));
                calcSalesList.addAll(getSalesList(minMonth, yearMonth, sellOutSoldToList, calcSellOutMaterialList, null, false));

                //按集团编码和业务区域分组的关联客编
                Map<String, Map<Long, List<String>>> relatedCustomerMap = customerMappingList.stream().collect(groupingBy(
                    CustomerMappingVO::getGroupCode,
                    collectingAndThen(toCollection(ArrayList::new), list -> list.stream()
                            .collect(groupingBy(BaseBusinessZonePojo::getBusinessZoneBitmap,
                                    collectingAndThen(toCollection(ArrayList::new), list1 -> list1.stream()
                                            .map(CustomerMappingVO::getSoldToCode)
                                            .distinct()
                                            .collect(Collectors.toList())))))
                    ));


                //sell in客编的关联客编
                List<String> filteredRelatedSellInCustomerList = sellInSoldToList.stream()
                        .map(item -> relatedCustomerMap.getOrDefault(item, new HashMap<>()).values().stream()
                                .flatMap(Collection::stream)
                                .collect(Collectors.toList()))
                        .flatMap(Collection::stream)
                        .distinct()
                        .collect(Collectors.toList());

                //sell out客编的关联客编
                List<String> filteredRelatedSellOutCustomerList = sellOutSoldToList.stream()
                        .map(item -> relatedCustomerMap.getOrDefault(item, new HashMap<>()).values().stream()
                                .flatMap(Collection::stream)
                                .collect(Collectors.toList()))
                        .flatMap(Collection::stream)
                        .distinct()
                        .collect(Collectors.toList());

                // Related customers are queried for both target and accrual materials, so their
                // sales can count toward the target and toward the accrual base separately.
                List<ExecResultSellData> relatedCustomerSalesTargetList = new ArrayList<>();
                relatedCustomerSalesTargetList.addAll(getSalesList(minMonth, yearMonth, filteredRelatedSellInCustomerList, sellInSalesTargetMaterialList, null, true));
                relatedCustomerSalesTargetList.addAll(getSalesList(minMonth, yearMonth, filteredRelatedSellOutCustomerList, sellOutSalesTargetMaterialList, null, false));


                List<ExecResultSellData> relatedCustomerCalcSalesList = new ArrayList<>();
                relatedCustomerCalcSalesList.addAll(getSalesList(minMonth, yearMonth, filteredRelatedSellInCustomerList, calcSellInMaterialList, null, true));
                relatedCustomerCalcSalesList.addAll(getSalesList(minMonth, yearMonth, filteredRelatedSellOutCustomerList, calcSellOutMaterialList, null, false));

                //获取KA销售目标数据
                Map<Long, List<ContractSalesTarget>> kaSalesTargetMap = getSalesTargetList(KacTypeEnum.KA_CONTRACT.getCode(), minMonth, yearMonth).stream()
                        .collect(groupingBy(ContractSalesTarget::getContractId));

                //获取DT销售目标数据
                Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap = getSalesTargetList(KacTypeEnum.DT_REBATE.getCode(), minMonth, yearMonth).stream()
                        .collect(groupingBy(ContractSalesTarget::getYearMonth));

                for (ContractExpenseCalcDto traceTerm : termList) {
                    Map<String, List<String>> termRelatedCustomerMap = getRelatedCustomerMap(traceTerm, relatedCustomerMap);

                    //获取当前合同需要计算的期间
                    List<Integer> needTraceBackMonths = needTraceBackTermMap.getOrDefault(traceTerm.getTermsCode(), new ArrayList<>(0));

                    // Each expense month is computed separately for the same contract, so one
                    // contract can add several accrual rows; months were de-duplicated when
                    // grouping, so no month runs twice.
                    for (Integer month : needTraceBackMonths) {
                        calcList.addAll(handleTraceTerm(traceTerm, yearMonth, targetSalesList, calcSalesList, relatedCustomerSalesTargetList, relatedCustomerCalcSalesList, kaSalesTargetMap, dtSalesTargetMap, termRelatedCustomerMap, month, firstHalfYearCanCalc, lastMonthOfSecondHalfOrYear, firstHalfYearMonths, secondHalfYearMonths, yearMonths));
                    }
                }
            }
        }

        // Runs even when nothing qualified, so saveAccrual receives an empty list in that case.
        saveAccrual(calcList);

        // The per-thread customer mapping list is cleared only on this path; if an earlier step
        // throws, it is skipped and the pooled thread keeps its data for the next call.
        cleanupThreadLocalData();
        return calcList;
    }





    @Override
    public List<ContractAccrual> reverseAccrualWorkflow(List<ContractTerms> contractTermsCode, Integer actualYearMonth) {
        List<ContractAccrual> saveList = new ArrayList<>();
        if (actualYearMonth == null) {
            actualYearMonth = getActualYearMonth();
        }

        // actualYearMonth must be a six-digit yyyyMM integer, e.g. 202407; any other shape fails
        // to parse here.
        LocalDate expenseDate = LocalDateTimeUtil.parseDate(actualYearMonth.toString(), "yyyyMM");
        List<Integer> quarterMonths = DateUtils.getQuarterMonths(DateUtils.getFirstDayOfQuarter(expenseDate));
        // The quarter and year month lists are computed once outside the loop because every term
        // shares the same actualYearMonth.
        List<Integer> yearMonths = DateUtils.getYearMonths(DateUtils.getFirstDayOfYear(expenseDate));

        for (ContractTerms item : contractTermsCode) {
            ContractDeductionFrequencyEnum deductionFrequencyEnum = ContractDeductionFrequencyEnum.getByCode(item.getDeductionFrequency());
            // getByCode is assumed to return a value; a null frequency would make the switch throw
            // a NullPointerException before the default branch is reached.
            switch (deductionFrequencyEnum) {
                case MONTH:
                    List<ContractAccrual> oldListMonth = getOldContractAccrualData(item.getTermsCode(), Collections.singletonList(actualYearMonth));
                    saveList.addAll(reverseAndTrueUp(oldListMonth, new ArrayList<>(0), actualYearMonth));
                    break;
                case QUARTER:
                    List<ContractAccrual> oldListQuarter = getOldContractAccrualData(item.getTermsCode(), quarterMonths);
                    saveList.addAll(reverseAndTrueUp(oldListQuarter, new ArrayList<>(0), actualYearMonth));
                    break;
                case YEAR:
                    List<ContractAccrual> oldListYear = getOldContractAccrualData(item.getTermsCode(), yearMonths);
                    saveList.addAll(reverseAndTrueUp(oldListYear, new ArrayList<>(0), actualYearMonth));
                    break;
                default:
                    log.info(I18nUtil.getMessage("未知类型!"));
            }
        }

        return saveList;
    }
}
