package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.LocalDateTimeUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.closure.domain.closure.repository.ClosureInfoMapper;
import com.renrelin.sip.closure.vo.ClosureContractItemVO;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractCalculationGap;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.entity.ContractTermsCost;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualDetailMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsCostMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractCalculationGapService;
import com.renrelin.sip.contract.dto.ContractCalculationGapDTO;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.enums.ContractCalculateBaseEnum;
import com.renrelin.sip.contract.enums.ContractCalculationTypeEnum;
import com.renrelin.sip.contract.enums.ContractChangeTypeEnum;
import com.renrelin.sip.contract.enums.ContractDeductionFrequencyEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CustomerMappingVO;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Collectors;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Service;

@Slf4j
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
    @Resource
    private ContractTermsMapper contractTermsMapper;
    @Resource
    private ContractCalculationGapService contractCalculationGapService;
    @Resource
    private ClosureInfoMapper closureInfoMapper;

    /**
     * 经销商编码与集团编码对照关系的线程缓存
     */
    private static final ThreadLocal<List<CustomerMappingVO>> CUSTOMER_MAPPING_LOCAL_MAP
            = ThreadLocal.withInitial(ArrayList::new);

    /**
     * 测算提交（差异化合同补价）
     *
     * @param kacCode   合同号
     * @param yearMonth 财务月
     * @return 测算结果
     */
    @Override
    public List<ContractAccrual> calcContractGap(String kacCode, Integer yearMonth) {
        List<ContractAccrual> contractAccrualList = new ArrayList<>();
        List<ContractCalculationGap> needCalcGapList
                = contractCalculationGapService.getList(new ContractCalculationGapDTO(kacCode));
        // When no gap rows exist nothing is calculated, saved or deleted, but the thread-local
        // caches are still cleared below, so the result is an empty list.
        if (CollUtil.isNotEmpty(needCalcGapList)) {
            // 构建期项待测算差异化集合（同一期项取排序最小的）
            Map<String, ContractCalculationGap> termGapMap = needCalcGapList.stream()
                    .collect(Collectors.toMap(ContractCalculationGap::getBusinessItemCode, Function.identity(),
                            BinaryOperator.minBy(Comparator.comparing(ContractCalculationGap::getSort))));
            // A null financial month falls back to the current actual financial month; every later
            // step compares against this value, so it must be set before the month loops.
            if (yearMonth == null) {
                yearMonth = this.getActualYearMonth();
            }
            // These four init calls fill per-thread caches read by the calculation helpers; they
            // must run before calcByMultipleMonth, and cleanupThreadLocalData at the end releases
            // them for the next request on the same thread.
            this.initMaterialData();
            this.initCustomer();
            this.initManualConfirm();
            this.initCustomerMappingData();
            // 层级判断用
            Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();
            // Term codes come from the deduplicated gap map, so a term listed by several gap rows
            // is calculated once, using the gap row with the smallest sort value.
            List<String> termCodes = new ArrayList<>(termGapMap.keySet());
            // 构建一次性总额期项金额拆分月map
            Map<String, List<Integer>> termCodeMap = lumpSumInfoMapper
                    .getLumpSumTermsCode(termCodes, List.of(ContractStatusEnum.APPROVED.getCode())).stream()
                    .collect(Collectors.toMap(ImmutablePair::getLeft,
                            pair -> Arrays.stream(pair.getRight().split(",")).map(Integer::parseInt)
                                    .collect(Collectors.toList())));
            // 构建合同下待计算期项集合
            List<ContractTerms> contractTerms = contractTermsMapper
                    .selectList(new LambdaQueryWrapper<ContractTerms>().in(CollUtil.isNotEmpty(termCodes), ContractTerms::getTermsCode, termCodes));
            // 构建一次性总金额期项分月计算使用map 查询(期项id 经销商编码 金额)
            Map<Long, Map<String, BigDecimal>> uploadAmountMapByTermId = contractTermsCostMapper
                    .selectList(new LambdaQueryWrapper<ContractTermsCost>()
                            .in(ContractTermsCost::getContractTermsId, contractTerms.stream().map(EntityImpl::getId).collect(Collectors.toList()))).stream()
                    .collect(Collectors.groupingBy(ContractTermsCost::getContractTermsId,
                            Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new),
                                    list -> list.stream().collect(Collectors.toMap(ContractTermsCost::getSoldToCode, ContractTermsCost::getAmount)))));
            // 获取过滤后待计算期项list,分别构建测算门槛和比例门槛商品集合
            List<ContractExpenseCalcDto> termList = contractAccrualDetailMapper
                    .getTermsListByDate(null, null, null, null,
                            null, termCodes, null,
                            null, null).stream()
                    .filter(item -> (StringUtils.equals(item.getKacType(), KacTypeEnum.DT_REBATE.getCode())
                            || StringUtils.equals(ContractCalculationTypeEnum.BE_A_CANDIDATE.getCode(), item.getOnOffInvoice()))
                            && !StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.UNFIXED.getCode()))
                    .peek(item -> {
                        // Both material lists are resolved once per term here and reused for every
                        // month of that term in the loop below.
                        item.setSalesTargetMaterialList(this.getTermMaterialList(seriesLevelSet, item.getSalesTargetRange()));
                        item.setCalcMaterialList(this.getTermMaterialList(seriesLevelSet, item.getCalcRebateRange()));
                    })
                    .collect(Collectors.toList());
            // 构建经销商业务单元维度锁定期map
            Map<String, List<ClosureContractItemVO>> closureDataMapByGapDimension = this.getClosureData(termCodes).stream()
                    .collect(Collectors.groupingBy(ClosureContractItemVO::getSoldToGapDimension));
            // 周期解析
            for (ContractExpenseCalcDto term : termList) {
                // 标记为已变更
                term.setIsChanged(Boolean.TRUE);
                Integer effectiveStartMonth = term.getEffectiveStartMonth();
                Integer effectiveEndMonth = term.getEffectiveEndMonth();
                // The range is capped at the financial month: a term running 202401 to 202412
                // calculated at 202406 only covers 202401 to 202406.
                List<Integer> monthRanges = DateUtils.getMonthRange(effectiveStartMonth, effectiveEndMonth > yearMonth ? yearMonth : effectiveEndMonth);
                // A term whose effective start lies after the capped end yields no months and is
                // skipped entirely.
                if (CollUtil.isEmpty(monthRanges)) continue;
                // 获取需计算差异化补价的财务月list
                List<Integer> needCalcGapMonthList = this.toDealGapMonth(yearMonth, term, monthRanges, effectiveEndMonth);
                if (CollUtil.isNotEmpty(needCalcGapMonthList)) {
                    // 循环每个财务月按照原来逻辑单独计算
                    for (Integer calcGapMonth : needCalcGapMonthList) {
                        // 当前及之后的财务月不计算差异化补价
                        if (calcGapMonth >= yearMonth) continue;
                        // 指标类变更且存在锁定期的经销商不参与计算
                        term.getSoldToList().forEach(item -> {
                            // Key format is term code + sold-to code + month with no separator,
                            // and must match the soldToGapDimension value built for closure rows.
                            String closureGapDimension = term.getTermsCode() + item.getCode() + calcGapMonth;
                            // Only customer-target and term-target change types honour closure
                            // periods; other change types still recalculate sold-tos that are
                            // locked.
                            if ((StringUtils.equals(termGapMap.get(term.getTermsCode()).getBusinessType(), ContractChangeTypeEnum.CUSTOMER_TARGET.getCode())
                                    || StringUtils.equals(termGapMap.get(term.getTermsCode()).getBusinessType(), ContractChangeTypeEnum.TERM_TARGET.getCode()))
                                    && closureDataMapByGapDimension.containsKey(closureGapDimension)) {
                                // The flag is set on the shared sold-to object and is never reset
                                // in this loop, so a sold-to excluded for one month stays excluded
                                // for the remaining months of the same term.
                                item.setNeedCalculate(Boolean.FALSE);
                            }
                        });
                        // 构建当前月下所在的季度所有月和年所有月
                        LocalDate expenseDate = LocalDateTimeUtil.parseDate(calcGapMonth.toString(), "yyyyMM");
                        LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(expenseDate);
                        List<Integer> quarterMonths = DateUtils.getQuarterMonths(DateUtils.getFirstDayOfQuarter(expenseDate));
                        List<Integer> yearMonths = DateUtils.getYearMonths(DateUtils.getFirstDayOfYear(expenseDate));
                        // 忽略已拆分的总金额期项
                        if (StringUtils.equals(term.getCalcType(), ContractFixEnum.FIXED.getCode())) {
                            // Lump-sum split months come only from approved contracts; a fixed
                            // term with no split months is calculated normally.
                            List<Integer> lumpSumMonths = termCodeMap.getOrDefault(term.getTermsCode(), List.of());
                            if (CollUtil.isNotEmpty(lumpSumMonths)) {
                                boolean nonCalcLumpSum;
                                ContractDeductionFrequencyEnum frequencyEnum = ContractDeductionFrequencyEnum.getByCode(term.getDeductionFrequency());
                                // getByCode may return null for an unknown frequency, and
                                // switching on null throws NullPointerException; only non-null
                                // unknown values reach the default branch, which skips the month.
                                switch (frequencyEnum) {
                                    case MONTH:
                                        nonCalcLumpSum = lumpSumMonths.contains(calcGapMonth);
                                        break;
                                    case QUARTER:
                                        // A quarterly term is skipped if any split month falls in
                                        // the quarter of calcGapMonth, e.g. a split at 202402
                                        // blocks 202403.
                                        nonCalcLumpSum = lumpSumMonths.stream().anyMatch(quarterMonths::contains);
                                        break;
                                    case YEAR:
                                        nonCalcLumpSum = lumpSumMonths.stream().anyMatch(yearMonths::contains);
                                        break;
                                    default:
                                        nonCalcLumpSum = true;
                                }
                                if (nonCalcLumpSum) continue;
                            }
                        }
                        // 重置日期且更新当前月生效日期
                        term.setEffectiveStartMonth(effectiveStartMonth);
                        term.setEffectiveEndMonth(effectiveEndMonth);
                        this.toDealEffectiveMonth(firstDayOfMonth, term, quarterMonths, yearMonths);
                        // 如果是总金期项需要基于对应期项进行筛选经销商 并按照上传每个经销商进行分摊
                        Map<String, BigDecimal> uploadAmountMapBySoldTo = uploadAmountMapByTermId.getOrDefault(term.getId(), null);
                        if (StringUtils.equals(term.getCalcType(), ContractFixEnum.FIXED.getCode())) {
                            // 有上传金额时按上传经销商过滤，并记录拆分起止月
                            if (uploadAmountMapBySoldTo != null) {
                                Set<String> uploadSoldToSet = uploadAmountMapBySoldTo.keySet();
                                // Filtering replaces the term's sold-to list, so sold-tos dropped
                                // here are also absent for all later months of this term.
                                term.setSoldToList(term.getSoldToList().stream()
                                        .filter(soldTo -> uploadSoldToSet.contains(soldTo.getCode()))
                                        .collect(Collectors.toList()));
                                // Split months are stored as yyyyMM integers, e.g. year 2024 month
                                // 3 gives 2024 * 100 + 3 = 202403.
                                term.setLumpSumSplitStartMonth(term.getEffectiveStartTime().getYear() * 100 + term.getEffectiveStartTime().getMonthValue());
                                term.setLumpSumSplitEndMonth(term.getEffectiveEndTime().getYear() * 100 + term.getEffectiveEndTime().getMonthValue());
                            }
                            // 把计算需要的统一到对象封装
                            term.setLumpSumUploadAmountMap(uploadAmountMapBySoldTo);
                        }
                        // Each month is calculated on its own by passing a single-term list, while
                        // the overall financial month still limits what is computed.
                        contractAccrualList.addAll(this.calcByMultipleMonth(Collections.singletonList(term), yearMonth));
                    }
                }
            }
            // Results are saved before the gap rows are deleted, so a failure during saving leaves
            // the gap rows in place to be calculated again.
            this.saveAccrual(contractAccrualList);
            // 测算完成,删除当前需测算补价的Gap业务项
            contractCalculationGapService.deleteCalculatedGap(needCalcGapList.stream().map(EntityImpl::getId).collect(Collectors.toSet()));
        }
        // 清理线程缓存数据
        this.cleanupThreadLocalData();
        return contractAccrualList;
    }


    /**
     * 构建期项差异化补价计算财务月信息
     *
     * @param yearMonth         财务月
     * @param term              期项
     * @param monthRanges       生效月范围
     * @param effectiveEndMonth 生效结束月
     * @return 需计算的财务月集合
     */
    private List<Integer> toDealGapMonth(Integer yearMonth, ContractExpenseCalcDto term, List<Integer> monthRanges, Integer effectiveEndMonth) {
        List<Integer> needCalcMonthList = new ArrayList<>();
        ContractDeductionFrequencyEnum frequencyEnum = ContractDeductionFrequencyEnum.getByCode(term.getDeductionFrequency());
        // requireNonNull makes an unknown frequency code fail fast with NullPointerException
        // instead of returning no months.
        switch (Objects.requireNonNull(frequencyEnum)) {
            // 按月需要范围内月全部参与计算
            case MONTH:
                needCalcMonthList.addAll(monthRanges);
                break;
            // 按季：完整季度取季末月，不完整季度以结束月结尾时取结束月，否则取该季度全部月份
            case QUARTER:
                // A quarter group of size 3 is a full quarter, so only its last month is
                // calculated as the quarter settlement month.
                List<List<Integer>> quarterLists = DateUtils.groupByQuarter(monthRanges);
                for (List<Integer> quarterList : quarterLists) {
                    Integer quarterEndMonth = quarterList.get(quarterList.size() - 1);
                    if (quarterList.size() == 3) {
                        needCalcMonthList.add(quarterEndMonth);
                    } else {
                        // 如果最后一个月是合同结束月 优先算结束月
                        if (quarterEndMonth.equals(effectiveEndMonth)) {
                            needCalcMonthList.add(effectiveEndMonth);
                        } else {
                            needCalcMonthList.addAll(quarterList);
                        }
                    }
                }
                break;
            // 按年：已到结束月取结束月，否则取范围内所有月
            case YEAR:
                // Once the financial month reaches the term end, only the end month is calculated;
                // before that, every month in the capped range is.
                if (yearMonth >= effectiveEndMonth) {
                    needCalcMonthList.add(effectiveEndMonth);
                } else {
                    needCalcMonthList.addAll(monthRanges);
                }
                break;
            default:
                log.info("未知返利类型!!!");
                break;
        }
        return needCalcMonthList;
    }

    /**
     * 获取锁定期
     *
     * @param termCodes 期项编码集
     * @return 生效锁定期业务信息集合
     */
    @Override
    public List<ClosureContractItemVO> getClosureData(List<String> termCodes) {
        return this.closureInfoMapper.selectEffectiveClosureTermCodes(termCodes);
    }


    /**
     * 按月计算
     *
     * @param termList  已过滤期项对象集合
     * @param yearMonth 财务月
     * @return 计算结果集
     */
    @Override
    public List<ContractAccrual> calcBySingleMonth(List<ContractExpenseCalcDto> termList, Integer yearMonth) {
        List<ContractAccrual> calcList = new ArrayList<>();
        if (CollUtil.isNotEmpty(termList)) {
            // 构建经销商商编码和集团编码对照关系缓存集合
            List<CustomerMappingVO> customerMappingList = CUSTOMER_MAPPING_LOCAL_MAP.get();
            // 提取出期项下所有经销商集合用于出资源数据 Start ******************************************
            // sell-in
            List<String> sellInSoldToList = termList.stream()
                    .filter(item -> !StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                    .flatMap(item -> item.getSoldToList().stream()).map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
            // sell-out
            List<String> sellOutSoldToList = termList.stream()
                    .filter(item -> StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                    .flatMap(item -> item.getSoldToList().stream()).map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
            // 提取出所有门槛商品集合
            List<String> sellInSalesTargetMaterialList = termList.stream()
                    .filter(item -> !StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                    .flatMap(item -> item.getSalesTargetMaterialList().stream()).distinct().collect(Collectors.toList());
            List<String> sellOutSalesTargetMaterialList = termList.stream()
                    .filter(item -> StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                    .flatMap(item -> item.getSalesTargetMaterialList().stream()).distinct().collect(Collectors.toList());
            List<ExecResultSellData> targetSalesList = new ArrayList<>();
            // Target and calculation sales are each read separately for sell-in and sell-out so
            // that each sold-to is matched only against data of its own basis.
            targetSalesList.addAll(this.getSalesList(yearMonth, yearMonth, sellInSoldToList, sellInSalesTargetMaterialList, null, true));
            targetSalesList.addAll(this.getSalesList(yearMonth, yearMonth, sellOutSoldToList, sellOutSalesTargetMaterialList, null, false));
            // 提取出所有计算返利商品集合
            List<String> calcSellInMaterialList = termList.stream()
                    .filter(item -> !StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                    .flatMap(item -> item.getCalcMaterialList().stream())
                    .distinct()
                    .collect(Collectors.toList());
            List<String> calcSellOutMaterialList = termList.stream()
                    .filter(item -> StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                    .flatMap(item -> item.getCalcMaterialList().stream())
                    .distinct()
                    .collect(Collectors.toList());
            List<ExecResultSellData> calcSalesList = new ArrayList<>();
            calcSalesList.addAll(this.getSalesList(yearMonth, yearMonth, sellInSoldToList, calcSellInMaterialList, null, true));
            calcSalesList.addAll(this.getSalesList(yearMonth, yearMonth, sellOutSoldToList, calcSellOutMaterialList, null, false));
            // 提取出出资源数据 End ******************************************
            // 构建集团经销商与实际经销商对照关系map
            Map<String, Map<Long, List<String>>> relatedCustomerMap = customerMappingList.stream()
                    .collect(Collectors.groupingBy(CustomerMappingVO::getGroupCode,
                            Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new),
                                    list -> list.stream().collect(Collectors.groupingBy(BaseBusinessZonePojo::getBusinessZoneBitmap,
                                            Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new),
                                                    list1 -> list1.stream().map(CustomerMappingVO::getSoldToCode).distinct().collect(Collectors.toList())))))));
            // 集团关联经销商集合
            List<String> filteredRelatedSellInCustomerList = sellInSoldToList.stream()
                    .map(item -> relatedCustomerMap.getOrDefault(item, new HashMap<>()).values().stream()
                            .flatMap(Collection::stream).collect(Collectors.toList())).flatMap(Collection::stream).distinct().collect(Collectors.toList());
            List<String> filteredRelatedSellOutCustomerList = sellOutSoldToList.stream()
                    .map(item -> relatedCustomerMap.getOrDefault(item, new HashMap<>()).values().stream()
                            .flatMap(Collection::stream).collect(Collectors.toList())).flatMap(Collection::stream).distinct().collect(Collectors.toList());
            // 构建源销量数据
            List<ExecResultSellData> relatedCustomerSalesTargetList = new ArrayList<>();
            relatedCustomerSalesTargetList.addAll(this.getSalesList(yearMonth, yearMonth, filteredRelatedSellInCustomerList, sellInSalesTargetMaterialList, null, true));
            relatedCustomerSalesTargetList.addAll(this.getSalesList(yearMonth, yearMonth, filteredRelatedSellOutCustomerList, sellOutSalesTargetMaterialList, null, false));
            List<ExecResultSellData> relatedCustomerCalcSalesList = new ArrayList<>();
            relatedCustomerCalcSalesList.addAll(this.getSalesList(yearMonth, yearMonth, filteredRelatedSellInCustomerList, calcSellInMaterialList, null, true));
            relatedCustomerCalcSalesList.addAll(this.getSalesList(yearMonth, yearMonth, filteredRelatedSellOutCustomerList, calcSellOutMaterialList, null, false));
            // 构建KA指标map
            Map<Long, List<ContractSalesTarget>> kaSalesTargetMap =
                    this.getSalesTargetList(KacTypeEnum.KA_CONTRACT.getCode(), yearMonth, yearMonth).stream()
                            .collect(Collectors.groupingBy(ContractSalesTarget::getContractId));
            // 构建经销商指标map
            Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap =
                    this.getSalesTargetList(KacTypeEnum.DT_REBATE.getCode(), yearMonth, yearMonth).stream()
                            .collect(Collectors.groupingBy(ContractSalesTarget::getYearMonth));
            // 构建补录返利map
            Map<String, ContractRebateManualConfirm> manualConfirmDataMap = this.selectManualConfirmData(yearMonth, yearMonth,
                    termList.stream().map(ContractExpenseCalcDto::getTermsCode).collect(Collectors.toList()));
            // 循环期项进行计算
            termList.forEach(term -> {
                Map<String, List<String>> termRelatedCustomerMap = this.getRelatedCustomerMap(term, relatedCustomerMap);
                // 判断计算类型：比例或固定金额
                if (term.getCalcType().equals(ContractFixEnum.PERCENTAGE.getCode())) {
                    calcList.addAll(this.handlePercentageTerms(term, yearMonth,
                            targetSalesList, calcSalesList,
                            relatedCustomerSalesTargetList, relatedCustomerCalcSalesList,
                            kaSalesTargetMap, dtSalesTargetMap,
                            termRelatedCustomerMap, manualConfirmDataMap));
                } else {
                    calcList.addAll(this.handleFixedTerms(term, yearMonth,
                            targetSalesList, calcSalesList,
                            relatedCustomerSalesTargetList, relatedCustomerCalcSalesList,
                            kaSalesTargetMap, dtSalesTargetMap,
                            termRelatedCustomerMap, manualConfirmDataMap));
                }
            });
        }
        return calcList;
    }

}
