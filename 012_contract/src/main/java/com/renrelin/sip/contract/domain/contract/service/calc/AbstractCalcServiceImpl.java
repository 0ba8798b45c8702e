/*
 * Computes rebate accruals for percentage and fixed-amount contract terms and stores them as
 * accrual headers with per-SKU detail rows. Entry points such as calcContractExpense,
 * calcContractGap, traceBackTo and calcManualConfirmAccrual fill per-thread caches first:
 * materials, customers, customer-group mappings and manual-confirm models. They then load the
 * terms, set each term's month range in toDealEffectiveMonth, and read sales and targets in bulk.
 * handlePercentageTerms and handleFixedTerms turn each term into rows split by customer, business
 * zone and SKU, moving rounding tails onto the largest row. Multi-month results pass through
 * reverseAndTrueUp, which offsets earlier rows, before saveAccrual inserts them. Most entry points
 * clear the thread caches at the end.
 */
package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import com.renrelin.sip.closure.domain.closure.repository.ClosureInfoMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualDetailMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractGuidelineAccrualMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumTermsExtendMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumTermsMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractRebateManualConfirmMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractSalesTargetMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsCostMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.repository.ExecResultSellInMapper;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustTermsMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractCalculationGapService;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.enums.ContractAccrualTypeEnum;
import com.renrelin.sip.contract.enums.ContractDeductionFrequencyEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.CustomerMappingQueryDTO;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CustomerMappingVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.TagMaterialVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.tpm.activity.feign.client.ActivityClient;
import com.renrelin.sip.tpm.activity.vo.ActivityFinancialPeriodSettingVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.RedisUtils;
import com.renrelin.sip.vo.PageResult;
import jakarta.annotation.Resource;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.closure.vo.ClosureContractItemVO;
import com.renrelin.sip.contract.domain.contract.entity.ContractCalculationGap;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.entity.ContractTermsCost;
import com.renrelin.sip.contract.dto.ContractCalculationGapDTO;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.enums.ContractCalculateBaseEnum;
import com.renrelin.sip.contract.enums.ContractCalculationTypeEnum;
import com.renrelin.sip.contract.enums.ContractChangeTypeEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.tuple.ImmutablePair;
import com.renrelin.sip.contract.dto.ContractLayerSettingsDto;
import com.renrelin.sip.contract.enums.ContractLayeTypeEnum;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import java.math.RoundingMode;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.sip.contract.domain.contract.entity.ExecResultSellIn;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.enums.CalculationTypeEnum;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import java.util.HashSet;
import java.util.Optional;
import java.util.stream.Stream;
import com.renrelin.sip.closure.dto.ContractClosureAmountDto;
import com.renrelin.sip.closure.dto.ContractClosureCalcDto;
import com.renrelin.sip.closure.vo.ContractClosureAmountVO;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrualDetail;
import com.google.common.collect.Lists;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.utils.Asserts;
import static java.util.stream.Collectors.collectingAndThen;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toCollection;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.closure.enums.ContractClosureStatusEnum;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustInfo;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustTerms;
import java.time.LocalDateTime;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import com.renrelin.sip.contract.dto.ContractTraceSettingsDto;
import com.renrelin.sip.contract.enums.RebateFrequencyEnum;
import com.renrelin.sip.contract.enums.RebateFrequencySymbolEnum;
import com.renrelin.sip.contract.enums.CalculationConditionEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmModelEnum;
import com.renrelin.sip.contract.dto.ContractThresholdLevelSettingDto;
import com.renrelin.sip.contract.enums.AmountOrRateEnum;
import com.renrelin.sip.contract.enums.ThresholdLevelRulesEnum;
import java.util.Iterator;
import java.util.stream.IntStream;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumTerms;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumTermsExtend;
import com.renrelin.sip.contract.enums.RebateAmountAllocationEnum;
import java.time.YearMonth;
import com.renrelin.sip.contract.enums.SelectOrEliminateEnum;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.contract.domain.contract.entity.ContractGuidelineAccrual;
import org.springframework.beans.BeanUtils;

@Service
@Slf4j
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService, GuidelineCalcService {
    private static final Logger log = LoggerFactory.getLogger(AbstractCalcServiceImpl.class);
    /**
     * Used only to read the accrual financial period in getActualYearMonth.
     */
    @Resource
    private ActivityClient activityClient;
    /**
     * Supplies the enabled material list and the tag-to-material pairs that initMaterialData
     * caches, and the unfiltered material list that manualAdjust reads for SKU names.
     */
    @Resource
    private MaterialRelatedClient materialClient;
    /**
     * Returns the material series tree, whose parent codes initMaterialData walks to collect each
     * series' descendants.
     */
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    /**
     * Source of the customer-group mapping list and the customer list that fill the per-thread
     * caches.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    /**
     * Reads the series-level dictionary, whose keys decide which range types count as series
     * levels, and the manual-confirm model dictionary, which handlePercentageTerms uses for its
     * aggregate check.
     */
    @Resource
    private DictUtil dictUtil;
    @Resource
    private ContractAccrualMapper contractAccrualMapper;
    @Resource
    private ContractAccrualDetailMapper contractAccrualDetailMapper;
    /**
     * Serves both sales sources: getSalesList calls selectSellInInfo or selectSellOutInfo on it,
     * depending on the sell-in flag.
     */
    @Resource
    private ExecResultSellInMapper execResultSellInMapper;
    /**
     * getLumpSumTermsCode returns pairs of a term code and a comma-separated month list. Those
     * months mark periods already covered by an approved lump-sum record, and the term filters
     * skip them.
     */
    @Resource
    private ContractLumpsumInfoMapper lumpSumInfoMapper;
    @Resource
    private ContractSalesTargetMapper contractSalesTargetMapper;
    /**
     * Holds amounts uploaded per sold-to for a fixed-amount term. When they exist, they replace
     * the term's direct supply amount in lumpSumAmountSplit.
     */
    @Resource
    private ContractTermsCostMapper contractTermsCostMapper;
    @Resource
    private ContractTermsMapper contractTermsMapper;
    /**
     * Supplies the pending gap rows for calcContractGap and deletes them once their accruals are
     * saved.
     */
    @Resource
    private ContractCalculationGapService contractCalculationGapService;
    /**
     * Provides lock-period items. Their sold-to gap dimension is compared with term code plus
     * sold-to code plus month to exclude locked customers from recalculation.
     */
    @Resource
    private ClosureInfoMapper closureInfoMapper;
    @Resource
    private ContractLumpsumTermsMapper contractLumpsumTermsMapper;
    @Resource
    private ContractLumpsumTermsExtendMapper contractLumpsumTermsExtendMapper;

    @Resource
    private ContractGuidelineAccrualMapper contractGuidelineAccrualMapper;

    /**
     * Adjustment headers and, below, their lines; manualAdjust reads both to build manual-adjust
     * accrual rows.
     */
    @Resource
    private RebateAdjustInfoMapper rebateAdjustInfoMapper;
    @Resource
    private RebateAdjustTermsMapper rebateAdjustTermsMapper;
    /**
     * Manual-confirm rows: read for a month span during calculation, and marked complete once
     * their accruals are produced.
     */
    @Resource
    private ContractRebateManualConfirmMapper rebateManualConfirmMapper;

    /**
     * Used only by calcManualConfirmAccrual, which publishes the set of term codes being
     * recalculated for thirty minutes and deletes the key afterwards.
     */
    @Resource
    private RedisUtils redisUtils;

    // 按线程缓存本次计提所需的基础数据
    private static final ThreadLocal<Map<String, Map<String,List<String>>>> MATERIAL_SCOPE_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);
    /**
     * Material code to material, filled by initMaterialData from enabled materials.
     * toDealAccrualDetail reads SKU names from it, and a code missing here gives an empty name.
     */
    private static final ThreadLocal<Map<String,MaterialVO>> MATERIAL_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);
    /**
     * Customer-group mapping rows from initCustomerMappingData. The calculation methods regroup
     * them into group code, then business-zone bitmap, then distinct sold-to codes.
     */
    private static final ThreadLocal<List<CustomerMappingVO>> CUSTOMER_MAPPING_LOCAL_MAP = ThreadLocal.withInitial(ArrayList::new);
    /**
     * Sold-to code to customer, filled by initCustomer. Layer matching reads the level label from
     * it and row building reads sold-to and pay-to names, so codes used in layered or pay-to
     * lookups must be present.
     */
    private static final ThreadLocal<Map<String,CustomerVO>> CUSTOMER_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);
    /**
     * Manual-confirm model dictionary, mapping value to description. handlePercentageTerms treats
     * a term as aggregate when its model's description, trimmed, equals 聚合.
     */
    private static final ThreadLocal<Map<String,String>> MANUAL_CONFIRM_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);

    /**
     * 清理ThreadLocal数据，防止内存泄漏
     */
    private void cleanupThreadLocalData() {
        // Removing the values, rather than clearing them, lets the next get on this thread start
        // from a fresh empty map or list through withInitial. A pooled thread then does not carry
        // one run's data into another.
        try {
            MATERIAL_SCOPE_LOCAL_MAP.remove();
            MATERIAL_LOCAL_MAP.remove();
            CUSTOMER_MAPPING_LOCAL_MAP.remove();
            CUSTOMER_LOCAL_MAP.remove();
            MANUAL_CONFIRM_LOCAL_MAP.remove();
        } catch (Exception e) {
            log.warn("清理ThreadLocal数据时发生异常", e);
        }
    }

    /**
     * 获取实际业务年月
     */
    @Override
    public Integer getActualYearMonth(){
        // FeignUtil.data unwraps the remote result; a null result means no period is configured.
        ActivityFinancialPeriodSettingVO data = FeignUtil.data(activityClient.getFinancialPeriodInfo());
        // The fallback is the calendar month as yyyyMM: March 2024 gives 2024 * 100 + 3 = 202403.
        // Callers parse this format with the yyyyMM pattern.
        return data != null ? data.getAccrualFinancialPeriod().intValue() :
                LocalDate.now().getYear() * 100 + LocalDate.now().getMonthValue();
    }

    /**
     * 初始化客户映射数据
     */
    @Override
    public void initCustomerMappingData() {
        // The thread's list is cleared before refilling, so a second init on the same thread
        // replaces the mappings rather than appending to them.
        List<CustomerMappingVO> customerMappings = CUSTOMER_MAPPING_LOCAL_MAP.get();
        customerMappings.clear();
        
        // An empty query DTO is sent, so every mapping the service returns is cached. A null or
        // empty answer leaves the list empty.
        List<CustomerMappingVO> customerMappingList = FeignUtil.data(
                customerRelatedClient.customerMappingList(new CustomerMappingQueryDTO()));
        if (CollUtil.isNotEmpty(customerMappingList)) {
            customerMappings.addAll(customerMappingList);
        }
    }

    /**
     * 初始化物料信息Map
     * 提前计算所有递归子级系列编码
     */
    @Override
    public void initMaterialData() {
        // The outer key is a scope type: the ALL code, the TAG code, or a series level key. The
        // inner key is the ALL code, a tag name or a series code, and the value is a list of
        // material codes. getTermMaterialList resolves term ranges through this map.
        Map<String, Map<String,List<String>>> materialScopeMap = MATERIAL_SCOPE_LOCAL_MAP.get();
        materialScopeMap.clear();
        
        Map<String, MaterialVO> materialMap = MATERIAL_LOCAL_MAP.get();
        materialMap.clear();

        MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
        materialQueryDTO.nonPagination();
        // Only enabled materials enter the scope lists and the material map.
        materialQueryDTO.setStatus(BaseStatus.ENABLED);
        List<MaterialVO> materialList = FeignUtil.<PageResult<MaterialVO>>data(materialClient.materialList(materialQueryDTO)).getDatas();
        if(CollUtil.isNotEmpty(materialList)) {
            Map<String,List<String>> allMap = new HashMap<>();
            // The full list is stored with ALL as both the outer and the inner key.
            // getTermMaterialList reads its base list for ALL and elimination ranges from there.
            allMap.put(MaterialScopeTabEnum.ALL.code, materialList.stream().map(MaterialVO::getMaterialCode).collect(Collectors.toCollection(ArrayList::new)));

            materialScopeMap.put(MaterialScopeTabEnum.ALL.code,allMap);
            // Dictionary keys are level numbers held as strings. They are parsed with
            // Integer.parseInt below, so a non-numeric key throws.
            Map<String, String> seriesLevelMap = dictUtil.getValueNameMap("level_material_series");
            // 先查询全部的系列
            SeriesQueryDTO seriesQueryDTO = new SeriesQueryDTO();
            // The whole series list is loaded once and reused for every level and every recursive
            // child search.
            List<MaterialSeriesVO> seriesDataList = FeignUtil.data(materialSeriesClient.query(seriesQueryDTO));
            
            // 预先按系列编码分组物料
            List<Map.Entry<String, String>> seriesLevelList = seriesLevelMap.entrySet().stream().filter(item -> Integer.parseInt(item.getKey()) > 0).collect(Collectors.toList());
            // Materials are grouped by their own series code, so a series can gather the materials
            // of itself and its descendants without rescanning. groupingBy rejects a null key, so
            // each enabled material needs a series code.
            Map<String, List<MaterialVO>> materialMapBySeriesCode = materialList.stream().collect(Collectors.groupingBy(MaterialVO::getSeriesCode));
            
            // For each level above zero, builds a map from series code to the materials of that
            // series and its whole subtree. Example: level-1 series A with child B and grandchild
            // C gives A the materials of A, B and C, while B at level 2 gets those of B and C.
            seriesLevelList.forEach(item->{

                Map<String, List<String>> map = new HashMap<>();
                // 获取当前item层级的系列
                List<MaterialSeriesVO> itemSeriesList = seriesDataList.stream()
                    .filter(series -> series.getLevel().equals(Integer.parseInt(item.getKey())))
                    .collect(Collectors.toList());
                
                // 为每个系列一次性计算所有子级系列编码
                itemSeriesList.forEach(series -> {
                    // The list starts with the series itself, so materials assigned directly to it
                    // are included alongside its children's.
                    List<String> childCodes = new ArrayList<>();
                    childCodes.add(series.getCode());
                    findChildCodesRecursive(series.getCode(), seriesDataList, childCodes);
                    
                    // 汇总系列及其子级系列下的物料编码
                    map.put(series.getCode(), childCodes.stream()
                        .map(childCode -> materialMapBySeriesCode.getOrDefault(childCode, new ArrayList<>()))
                        .flatMap(List::stream)
                        .map(MaterialVO::getMaterialCode)
                        .distinct() // 去重
                        .collect(Collectors.toCollection(ArrayList::new)));
                });

                // Stored under the level key, so a term range whose type is that level can look
                // the series code up here.
                materialScopeMap.put(item.getKey(), map);
            });

            // The code map is filled only when the material list is non-empty; lookups then fall
            // back to an empty material with no name.
            materialList.forEach(item -> materialMap.put(item.getMaterialCode(), item));
        }

        // 按标签名分组物料编码
        List<TagMaterialVO> tagMaterials = FeignUtil.data(materialClient.getTagMaterial());
        // Tags are loaded whether or not materials were found. Entries without a tag name are
        // dropped, and codes under one tag are de-duplicated.
        if(CollUtil.isNotEmpty(tagMaterials)) {
            materialScopeMap.put(MaterialScopeTabEnum.TAG.code,
                tagMaterials.stream()
                    .filter(item -> ObjectUtils.isNotEmpty(item.getTagName()))
                    .collect(Collectors.groupingBy(
                            item -> String.valueOf(item.getTagName()),
                            Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new), 
                                list -> list.stream()
                                        .map(TagMaterialVO::getMaterialCode)
                                        .distinct()
                                        .collect(Collectors.toCollection(ArrayList::new)))
                    )));

        }
    }
    
    /**
     * 递归查找所有子级系列编码
     * 
     * @param currentParentCode 当前父级系列编码
     * @param seriesDataList 所有系列数据
     * @param result 结果集合
     */
    private void findChildCodesRecursive(String currentParentCode, List<MaterialSeriesVO> seriesDataList, List<String> result) {
        // Depth-first scan of the full list for children of the given code, adding each child and
        // then its own children. Cost grows with list size times subtree size. Parent links must
        // form a tree, since a cycle would recurse without end.
        for (MaterialSeriesVO vo : seriesDataList) {
            if (currentParentCode.equals(vo.getParentCode())) {
                result.add(vo.getCode());
                // 递归查找当前子级的子级
                findChildCodesRecursive(vo.getCode(), seriesDataList, result);
            }
        }
    }

    public void initCustomer() {
        // Cleared first, so the map reflects only this load.
        Map<String, CustomerVO> customerMap = CUSTOMER_LOCAL_MAP.get();
        customerMap.clear();
        
        List<CustomerVO> customerList = FeignUtil.data(customerRelatedClient.queryCustomer(new CustomerQueryDTO()));
        if(CollUtil.isNotEmpty(customerList)) {
            // Keyed by sold-to code; a later duplicate code replaces the earlier customer.
            customerList.forEach(item -> customerMap.put(item.getSoldToCode(), item));
        }
    }

    public void initManualConfirm() {
        Map<String, String> manualConfirmMap = MANUAL_CONFIRM_LOCAL_MAP.get();
        manualConfirmMap.clear();
        // Copies the dictionary, so handlePercentageTerms can map a term's manual model to its
        // description without another lookup.
        manualConfirmMap.putAll(dictUtil.getValueDescriptionMap("rebate_manual_confirm_model"));
    }

    /**
     * 计提费用
     * @param kacCode 执行条款编码
     * @param yearMonth  费用日期（为空时取当前财务期间）
     * @return: List<ContractAccrual> 计提记录
     **/
    @Transactional(rollbackFor = Exception.class)
    @Override
    public List<ContractAccrual> calcContractExpense(String kacCode, Integer yearMonth){
        // Rows from all four passes are collected here. They are saved together after the
        // manual-confirm rows are marked.
        List<ContractAccrual> contractAccrualList = new ArrayList<>();
        // A null month falls back to the configured financial period.
        if(yearMonth == null) {
            yearMonth = getActualYearMonth();
        }
        // The yyyyMM integer is parsed as a date: 202405 gives 2024-05-01, the first day of that
        // month.
        LocalDate expenseDate = LocalDateTimeUtil.parseDate(yearMonth.toString(), "yyyyMM");
        // For 202405 these three give 2024-05-01, 2024-04-01 and 2024-01-01. The term loaders use
        // them to fix each term's period.
        LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(expenseDate);
        LocalDate firstDayOfQuarter = DateUtils.getFirstDayOfQuarter(expenseDate);
        LocalDate firstDayOfYear = DateUtils.getFirstDayOfYear(expenseDate);
        // 设置物料数据
        initMaterialData();
        // 设置客户数据
        initCustomer();
        // 销售返利调整手动确认map
        initManualConfirm();
        // 设置客户映射数据
        initCustomerMappingData();
        // 重复计提，删除该月之前计提数据
        deleteCurrentMonthOldData(yearMonth, kacCode, List.of(),List.of(ContractAccrualTypeEnum.TRACE_BACK.getCode(),
                ContractAccrualTypeEnum.ADJUST_ADD.getCode(), ContractAccrualTypeEnum.ADJUST_SUBTRACT.getCode(), ContractAccrualTypeEnum.MANUAL_CONFIRM_ADD.getCode(),ContractAccrualTypeEnum.MANUAL_CONFIRM_SUBTRACT.getCode(), ContractAccrualTypeEnum.LUMPSUM_APPLY.getCode()   ));
        //获取所有条款
        List<ContractExpenseCalcDto> percentageTermsList = getPercentageTermsList(null, firstDayOfMonth, firstDayOfQuarter, firstDayOfYear,null,kacCode);
        // Loading has already run toDealEffectiveMonth, which marked each term actual or
        // estimated. That flag, together with the deduction frequency, routes the term below.
        if(CollUtil.isNotEmpty(percentageTermsList)){
            //按月
            List<ContractExpenseCalcDto> singleMonthList = percentageTermsList.stream().filter(item -> StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.MONTH.getCode()) || Boolean.FALSE.equals(item.getIsActual())).collect(Collectors.toList());
            // Monthly terms, and quarter or year terms in a month that does not close their
            // period, are single-month calculations. Their rows are not offset against earlier
            // rows.
            contractAccrualList.addAll(calcBySingleMonth(singleMonthList, yearMonth));

            //按季度 年
            List<ContractExpenseCalcDto> multipleMonthList = percentageTermsList.stream().filter(item -> !StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.MONTH.getCode()) && Boolean.TRUE.equals(item.getIsActual())).collect(Collectors.toList());
            // Quarter and year terms in the month that closes their period are calculated over the
            // whole period. They pass through reverseAndTrueUp, so earlier rows for that period
            // are reversed and the net change is booked.
            contractAccrualList.addAll(calcByMultipleMonth(multipleMonthList, yearMonth));
        }

        //获取所有一揽子条款
        List<ContractExpenseCalcDto> lumpSumTermsList = getLumpSumTermsList(null, yearMonth, firstDayOfMonth, firstDayOfQuarter, firstDayOfYear,null,kacCode);
        // Fixed-amount terms come next, excluding those whose period overlaps approved lump-sum
        // months. They are routed by the same frequency and actual flag.
        if(CollUtil.isNotEmpty(lumpSumTermsList)){
            //按月
            List<ContractExpenseCalcDto> singleMonthList = lumpSumTermsList.stream().filter(item -> StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.MONTH.getCode()) || Boolean.FALSE.equals(item.getIsActual())).collect(Collectors.toList());
            // Single-month fixed terms: estimate months receive their monthly share from
            // lumpSumAmountSplit.
            contractAccrualList.addAll(calcBySingleMonth(singleMonthList, yearMonth));

            //按季度 年
            List<ContractExpenseCalcDto> multipleMonthList = lumpSumTermsList.stream().filter(item -> !StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.MONTH.getCode()) && Boolean.TRUE.equals(item.getIsActual())).collect(Collectors.toList());
            // Period-closing fixed terms book the whole amount and are offset against the
            // estimates already booked.
            contractAccrualList.addAll(calcByMultipleMonth(multipleMonthList, yearMonth));
        }

        // Collects the manual-confirm ids that the calculations attached to their rows; rows
        // without ids are skipped by the filter.
        List<Long> manualIds = contractAccrualList.stream().map(ContractAccrual::getManualIds).filter(CollUtil::isNotEmpty).flatMap(Collection::stream).collect(Collectors.toList());
        if(CollUtil.isNotEmpty(manualIds)){
            // Marks those confirmations complete inside the same transactional method as the
            // inserts below.
            rebateManualConfirmMapper.updateActualIsCompleteByIds(manualIds);
        }

        // Insertion happens after all passes, so a failure in any pass leaves nothing written by
        // this call.
        saveAccrual(contractAccrualList);

        // 清理ThreadLocal数据，防止内存泄漏
        cleanupThreadLocalData();

        // Returns the rows as saved, including the reversals produced for period-closing terms.
        return contractAccrualList;
    }





    /**
     * 测算提交（差异化合同补价）
     *
     * @param kacCode   合同号
     * @param yearMonth 财务月
     * @return 测算结果
     */
    @Override
    public List<ContractAccrual> calcContractGap(String kacCode, Integer yearMonth) {
        // Collects accruals for every pending gap row of the contract, month by month. Months from
        // the financial month onward are left out.
        List<ContractAccrual> contractAccrualList = new ArrayList<>();
        // Each gap row names a term by its business item code and carries a change type and a sort
        // order. Rows for the same term collapse to the one with the smallest sort.
        List<ContractCalculationGap> needCalcGapList
                = contractCalculationGapService.getList(new ContractCalculationGapDTO(kacCode));
        if (CollUtil.isNotEmpty(needCalcGapList)) {
            // 构建期项待测算差异化集合（同一期项取排序最小的）
            Map<String, ContractCalculationGap> termGapMap = needCalcGapList.stream()
                    .collect(Collectors.toMap(ContractCalculationGap::getBusinessItemCode, Function.identity(),
                            BinaryOperator.minBy(Comparator.comparing(ContractCalculationGap::getSort))));
            // The period is resolved only when there is pending work.
            if (yearMonth == null) {
                yearMonth = this.getActualYearMonth();
            }
            // The caches are filled here because the calculation helpers read them from the
            // current thread.
            this.initMaterialData();
            this.initCustomer();
            this.initManualConfirm();
            this.initCustomerMappingData();
            // 层级判断用
            Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();
            // Term codes come from the gap keys and drive the lump-sum, term, cost and lock-period
            // lookups below.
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
                        // Material lists depend only on the term's ranges, so they are resolved
                        // once, before the month loop.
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
                // The loaded period is kept because toDealEffectiveMonth overwrites it for each
                // month. It is restored before each month's calculation.
                Integer effectiveStartMonth = term.getEffectiveStartMonth();
                Integer effectiveEndMonth = term.getEffectiveEndMonth();
                // The range is clipped at the financial month: a term from 202401 to 202412 with
                // financial month 202406 gives 202401 to 202406.
                List<Integer> monthRanges = DateUtils.getMonthRange(effectiveStartMonth, effectiveEndMonth > yearMonth ? yearMonth : effectiveEndMonth);
                // Nothing to recalculate when the term starts after the clipped end.
                if (CollUtil.isEmpty(monthRanges)) continue;
                // 获取需计算差异化补价的财务月list
                List<Integer> needCalcGapMonthList = this.toDealGapMonth(yearMonth, term, monthRanges, effectiveEndMonth);
                // toDealGapMonth picks the months to redo: the closing month of each full period,
                // or every month where the period is still open.
                if (CollUtil.isNotEmpty(needCalcGapMonthList)) {
                    // 循环每个财务月按照原来逻辑单独计算
                    for (Integer calcGapMonth : needCalcGapMonthList) {
                        // 当前及之后的财务月不计算差异化补价
                        if (calcGapMonth >= yearMonth) continue;
                        // 指标类变更且存在锁定期的经销商不参与计算
                        term.getSoldToList().forEach(item -> {
                            // The key is built the same way as the lock item's sold-to gap
                            // dimension: term T1, sold-to S9 and month 202403 give T1S9202403.
                            String closureGapDimension = term.getTermsCode() + item.getCode() + calcGapMonth;
                            // Only customer-target and term-target changes exclude locked
                            // customers. The flag is set on the shared DTO and is not reset here,
                            // so a customer excluded for one month stays excluded for later months
                            // of this term in this call.
                            if ((StringUtils.equals(termGapMap.get(term.getTermsCode()).getChangeType(), ContractChangeTypeEnum.CUSTOMER_TARGET.getCode())
                                    || StringUtils.equals(termGapMap.get(term.getTermsCode()).getChangeType(), ContractChangeTypeEnum.TERM_TARGET.getCode()))
                                    && closureDataMapByGapDimension.containsKey(closureGapDimension)) {
                                item.setNeedCalculate(Boolean.FALSE);
                            }
                        });
                        // 构建当前月下所在的季度所有月和年所有月
                        LocalDate expenseDate = LocalDateTimeUtil.parseDate(calcGapMonth.toString(), "yyyyMM");
                        // The quarter and year month lists of the recalculated month feed the
                        // lump-sum overlap check and toDealEffectiveMonth.
                        LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(expenseDate);
                        List<Integer> quarterMonths = DateUtils.getQuarterMonths(DateUtils.getFirstDayOfQuarter(expenseDate));
                        List<Integer> yearMonths = DateUtils.getYearMonths(DateUtils.getFirstDayOfYear(expenseDate));
                        // 忽略已拆分的总金额期项
                        if (StringUtils.equals(term.getCalcType(), ContractFixEnum.FIXED.getCode())) {
                            // A fixed term whose period overlaps approved lump-sum months is
                            // skipped for that month. Monthly terms check the month itself,
                            // quarterly terms any month of the quarter, yearly terms any month of
                            // the year.
                            List<Integer> lumpSumMonths = termCodeMap.getOrDefault(term.getTermsCode(), List.of());
                            if (CollUtil.isNotEmpty(lumpSumMonths)) {
                                boolean nonCalcLumpSum;
                                ContractDeductionFrequencyEnum frequencyEnum = ContractDeductionFrequencyEnum.getByCode(term.getDeductionFrequency());
                                switch (frequencyEnum) {
                                    case MONTH:
                                        nonCalcLumpSum = lumpSumMonths.contains(calcGapMonth);
                                        break;
                                    case QUARTER:
                                        nonCalcLumpSum = lumpSumMonths.stream().anyMatch(quarterMonths::contains);
                                        break;
                                    case YEAR:
                                        nonCalcLumpSum = lumpSumMonths.stream().anyMatch(yearMonths::contains);
                                        break;
                                    default:
                                        // Any other frequency skips the month.
                                        nonCalcLumpSum = true;
                                }
                                if (nonCalcLumpSum) continue;
                            }
                        }
                        // 重置日期且更新当前月生效日期
                        term.setEffectiveStartMonth(effectiveStartMonth);
                        // Restoring the loaded period first keeps the comparisons in
                        // toDealEffectiveMonth based on the contract's own dates rather than on
                        // the previous month's result.
                        term.setEffectiveEndMonth(effectiveEndMonth);
                        this.toDealEffectiveMonth(firstDayOfMonth, term, quarterMonths, yearMonths);
                        // 如果是总金期项需要基于对应期项进行筛选经销商 并按照上传每个经销商进行分摊
                        Map<String, BigDecimal> uploadAmountMapBySoldTo = uploadAmountMapByTermId.getOrDefault(term.getId(), null);
                        if (StringUtils.equals(term.getCalcType(), ContractFixEnum.FIXED.getCode())) {
                            // 有上传金额时按上传经销商过滤，并记录拆分起止月
                            if (uploadAmountMapBySoldTo != null) {
                                // With uploads, only uploaded sold-tos are kept, and the split
                                // range spans the whole contract period, overriding the one
                                // toDealEffectiveMonth set. The filtered sold-to list replaces the
                                // term's list for later months as well.
                                Set<String> uploadSoldToSet = uploadAmountMapBySoldTo.keySet();
                                term.setSoldToList(term.getSoldToList().stream()
                                        .filter(soldTo -> uploadSoldToSet.contains(soldTo.getCode()))
                                        .collect(Collectors.toList()));
                                // Computed as year * 100 + month: an effective start of 2024-04-15
                                // gives 202404.
                                term.setLumpSumSplitStartMonth(term.getEffectiveStartTime().getYear() * 100 + term.getEffectiveStartTime().getMonthValue());
                                term.setLumpSumSplitEndMonth(term.getEffectiveEndTime().getYear() * 100 + term.getEffectiveEndTime().getMonthValue());
                            }
                            // 把计算需要的统一到对象封装
                            term.setLumpSumUploadAmountMap(uploadAmountMapBySoldTo);
                        }
                        // Each recalculated month goes through calcByMultipleMonth with the
                        // current financial month. New rows are paired with existing rows for the
                        // same dimension, so only the difference is booked.
                        contractAccrualList.addAll(this.calcByMultipleMonth(Collections.singletonList(term), yearMonth));
                    }
                }
            }
            // Accruals are saved before the gap rows are deleted, so the gap rows remain pending
            // if saving throws.
            this.saveAccrual(contractAccrualList);
            // 测算完成,删除当前需测算补价的Gap业务项
            contractCalculationGapService.deleteCalculatedGap(needCalcGapList.stream().map(EntityImpl::getId).collect(Collectors.toSet()));
        }
        // 清理线程缓存数据
        this.cleanupThreadLocalData();
        // Returns the saved rows. With no pending gaps the list is empty and only the caches are
        // cleared.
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
        // Picks the months of the clipped range that need recalculation, based on the deduction
        // frequency.
        List<Integer> needCalcMonthList = new ArrayList<>();
        ContractDeductionFrequencyEnum frequencyEnum = ContractDeductionFrequencyEnum.getByCode(term.getDeductionFrequency());
        // requireNonNull throws when the frequency code maps to nothing.
        switch (Objects.requireNonNull(frequencyEnum)) {
            // 按月需要范围内月全部参与计算
            case MONTH:
                // Monthly terms recalculate every month in the range.
                needCalcMonthList.addAll(monthRanges);
                break;
            // 按季：完整季度取季末月，不完整季度以结束月结尾时取结束月，否则取该季度全部月份
            case QUARTER:
                // Grouping is done by DateUtils.groupByQuarter. Example: groups [202402, 202403]
                // and [202404, 202405, 202406] with end month 202412 yield 202402 and 202403 from
                // the partial group and 202406 from the full one.
                List<List<Integer>> quarterLists = DateUtils.groupByQuarter(monthRanges);
                for (List<Integer> quarterList : quarterLists) {
                    Integer quarterEndMonth = quarterList.get(quarterList.size() - 1);
                    if (quarterList.size() == 3) {
                        needCalcMonthList.add(quarterEndMonth);
                    } else {
                        // 如果最后一个月是合同结束月 优先算结束月
                        if (quarterEndMonth.equals(effectiveEndMonth)) {
                            // A partial quarter that ends at the contract end is settled once, at
                            // that month: a contract ending 202405 with group [202404, 202405]
                            // yields only 202405.
                            needCalcMonthList.add(effectiveEndMonth);
                        } else {
                            // A partial quarter that does not end at the contract end, such as the
                            // first quarter of a contract starting mid-quarter, recalculates each
                            // of its months.
                            needCalcMonthList.addAll(quarterList);
                        }
                    }
                }
                break;
            // 按年：已到结束月取结束月，否则取范围内所有月
            case YEAR:
                // Once the financial month reaches the contract end, only the end month is
                // settled; otherwise every month is redone. End 202412 with financial month 202406
                // redoes each month up to 202406.
                if (yearMonth >= effectiveEndMonth) {
                    needCalcMonthList.add(effectiveEndMonth);
                } else {
                    needCalcMonthList.addAll(monthRanges);
                }
                break;
            default:
                // Other frequencies return an empty list, so the term is skipped.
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
        // Delegates to the closure mapper. Callers group the result by sold-to gap dimension to
        // find locked customers.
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
        // Calculates single-month terms for the given month only. Results are returned without
        // offsetting earlier rows.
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
            // Sales are fetched once for all terms, split by source: terms whose basis is not
            // sell-out read sell-in. Material lists are unions across terms, so each term later
            // filters rows by its own materials, months, customers and zones.
            List<ExecResultSellData> targetSalesList = new ArrayList<>();
            // Both bounds are the month itself, so only this month's sales are read.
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
            // A second fetch with the calculation materials, which can differ from the target
            // materials.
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
            // Codes that are group codes expand to every member in every zone. Plain sold-to codes
            // find no group and add nothing.
            List<String> filteredRelatedSellOutCustomerList = sellOutSoldToList.stream()
                    .map(item -> relatedCustomerMap.getOrDefault(item, new HashMap<>()).values().stream()
                            .flatMap(Collection::stream).collect(Collectors.toList())).flatMap(Collection::stream).distinct().collect(Collectors.toList());
            // 构建源销量数据
            List<ExecResultSellData> relatedCustomerSalesTargetList = new ArrayList<>();
            // Member sales are fetched separately so they can be counted as a group's attached
            // channels.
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
                // Narrows the group mapping to this term's group sold-tos and the term's exact
                // business-zone bitmap.
                Map<String, List<String>> termRelatedCustomerMap = this.getRelatedCustomerMap(term, relatedCustomerMap);
                // 判断计算类型：比例或固定金额
                if (term.getCalcType().equals(ContractFixEnum.PERCENTAGE.getCode())) {
                    // Percentage terms rate sales; every other calculation type goes to the
                    // fixed-amount handler.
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




    /**
     * 销量数据持久层
     */




    /**
     * 多个月数据计算
     */
    @Override
    public List<ContractAccrual> calcByMultipleMonth(List<ContractExpenseCalcDto> termList, Integer yearMonth) {
        // Works like calcBySingleMonth, except that data spans from the earliest effective start
        // among the terms to the financial month, and each term's rows are offset against its
        // earlier rows.
        List<ContractAccrual> calcList = new ArrayList<>();
        if (CollUtil.isNotEmpty(termList)) {
            // The minimum start month computed below lets one query cover every term's range:
            // terms starting 202401 and 202404 with financial month 202406 read 202401 to 202406.
            List<CustomerMappingVO> customerMappingList = CUSTOMER_MAPPING_LOCAL_MAP.get();
            // 按条款设置的最小生效月
            Integer minMonth = termList.stream()
                    .map(ContractExpenseCalcDto::getEffectiveStartMonth)
                    .min(Comparator.naturalOrder())
                    .orElse(termList.get(termList.size() - 1).getEffectiveStartMonth());
            // 所有计算基础销售基础为sell_in的客户
            List<String> sellInSoldToList = termList.stream()
                    .filter(item -> !StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                    .flatMap(item -> item.getSoldToList().stream())
                    .map(ContractSoldToListDTO::getCode)
                    .collect(Collectors.toList());
            // 所有计算基础销售基础为sell_out的客户
            List<String> sellOutSoldToList = termList.stream()
                    .filter(item -> StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                    .flatMap(item -> item.getSoldToList().stream())
                    .map(ContractSoldToListDTO::getCode)
                    .collect(Collectors.toList());
            // 计算基础销售基础为sell_in的目标物料列表
            List<String> sellInSalesTargetMaterialList = termList.stream()
                    .filter(item -> !StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                    .flatMap(item -> item.getSalesTargetMaterialList().stream())
                    .distinct()
                    .collect(Collectors.toList());
            // 计算基础销售基础为sell_out的目标物料列表
            List<String> sellOutSalesTargetMaterialList = termList.stream()
                    .filter(item -> StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                    .flatMap(item -> item.getSalesTargetMaterialList().stream())
                    .distinct()
                    .collect(Collectors.toList());
            // 目标销售数据
            List<ExecResultSellData> targetSalesList = new ArrayList<>();
            // 计算基础为sell_in的最小月到当月的销售数据
            targetSalesList.addAll(getSalesList(minMonth, yearMonth, sellInSoldToList, sellInSalesTargetMaterialList, null, Boolean.TRUE));
            // 计算基础为sell_out的最小月到当月的销售数据
            targetSalesList.addAll(getSalesList(minMonth, yearMonth, sellOutSoldToList, sellOutSalesTargetMaterialList, null, Boolean.FALSE));
            // 所有计算基础为sell_in的计算产品列表
            List<String> calcSellInMaterialList = termList.stream()
                    .filter(item -> !StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                    .flatMap(item -> item.getCalcMaterialList().stream())
                    .distinct()
                    .collect(Collectors.toList());
            // 所有计算基础为sell_out的计算产品列表
            List<String> calcSellOutMaterialList = termList.stream()
                    .filter(item -> StringUtils.equals(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                    .flatMap(item -> item.getCalcMaterialList().stream())
                    .distinct()
                    .collect(Collectors.toList());
            // 用于计算的销售数据
            List<ExecResultSellData> calcSalesList = new ArrayList<>();
            // 计算基础为sell_in的最小月到当月的销售数据
            calcSalesList.addAll(getSalesList(minMonth, yearMonth, sellInSoldToList, calcSellInMaterialList, null, Boolean.TRUE));
            // 计算基础为sell_out的最小月到当月的销售数据
            calcSalesList.addAll(getSalesList(minMonth, yearMonth, sellOutSoldToList, calcSellOutMaterialList, null, Boolean.FALSE));
            // 客户所有关联的销售客户
            // 外层的key为客户组编码,内层key为业务区域位图，value为客户编码的列表；
            Map<String, Map<Long, List<String>>> relatedCustomerMap = customerMappingList.stream()
                    .collect(
                            Collectors.groupingBy(
                                    CustomerMappingVO::getGroupCode,
                                    Collectors.collectingAndThen(
                                            Collectors.toCollection(ArrayList::new),
                                            list -> list.stream()
                                                    .collect(
                                                            Collectors.groupingBy(
                                                                    BaseBusinessZonePojo::getBusinessZoneBitmap,
                                                                    Collectors.collectingAndThen(
                                                                            Collectors.toCollection(ArrayList::new),
                                                                            list1 -> list1.stream()
                                                                                    .map(CustomerMappingVO::getSoldToCode)
                                                                                    .distinct()
                                                                                    .collect(Collectors.toList())
                                                                    )
                                                            )
                                                    )
                                    )
                            )
                    );
            // 所有关联sellIn客户
            List<String> filteredRelatedSellInCustomerList = sellInSoldToList.stream()
                    .map(item -> relatedCustomerMap.getOrDefault(item, new HashMap<>()).values().stream()
                            .flatMap(Collection::stream)
                            .collect(Collectors.toList()))
                    .flatMap(Collection::stream)
                    .distinct()
                    .collect(Collectors.toList());
            // 所有关联sellOut客户
            List<String> filteredRelatedSellOutCustomerList = sellOutSoldToList.stream()
                    .map(item -> relatedCustomerMap.getOrDefault(item, new HashMap<>()).values().stream()
                            .flatMap(Collection::stream)
                            .collect(Collectors.toList()))
                    .flatMap(Collection::stream)
                    .distinct()
                    .collect(Collectors.toList());
            // 关联客户的目标销售数据
            List<ExecResultSellData> relatedCustomerSalesTargetList = new ArrayList<>();
            // 关联客户的计算销售数据
            List<ExecResultSellData> relatedCustomerCalcSalesList = new ArrayList<>();
            // 最小月到当月与目标产品列表相关的关联客户的目标销售数据
            relatedCustomerSalesTargetList.addAll(getSalesList(minMonth, yearMonth, filteredRelatedSellInCustomerList, sellInSalesTargetMaterialList, null, Boolean.TRUE));
            // Related-customer rows cover the same month span as the main rows.
            relatedCustomerSalesTargetList.addAll(getSalesList(minMonth, yearMonth, filteredRelatedSellOutCustomerList, sellOutSalesTargetMaterialList, null, Boolean.FALSE));
            // 最小月到当月与计算产品列表相关的关联客户的计算销售数据
            relatedCustomerCalcSalesList.addAll(getSalesList(minMonth, yearMonth, filteredRelatedSellInCustomerList, calcSellInMaterialList, null, Boolean.TRUE));
            relatedCustomerCalcSalesList.addAll(getSalesList(minMonth, yearMonth, filteredRelatedSellOutCustomerList, calcSellOutMaterialList, null, Boolean.FALSE));
            // key为合同id的销售目标列表
            Map<Long, List<ContractSalesTarget>> kaSalesTargetMap = getSalesTargetList(KacTypeEnum.KA_CONTRACT.getCode(), minMonth, yearMonth).stream()
                    .collect(Collectors.groupingBy(ContractSalesTarget::getContractId));
            // key为月的销售目标列表
            Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap = getSalesTargetList(KacTypeEnum.DT_REBATE.getCode(), minMonth, yearMonth).stream()
                    .collect(Collectors.groupingBy(ContractSalesTarget::getYearMonth));
            // 获取手动确认结果
            Map<String, ContractRebateManualConfirm> manualConfirmDataMap = selectManualConfirmData(minMonth,
                    yearMonth,
                    termList.stream()
                            .map(ContractExpenseCalcDto::getTermsCode)
                            .collect(Collectors.toList()));
            // 数据组装
            termList.forEach(term -> {
                // 获取当前条款下的所有销售客户
                Map<String, List<String>> termRelatedCustomerMap = getRelatedCustomerMap(term, relatedCustomerMap);
                // Rows for this term before offsetting.
                List<ContractAccrual> contractAccruals;
                if (term.getCalcType().equals(ContractFixEnum.PERCENTAGE.getCode())) {
                    // 处理每个条款的计算逻辑
                    // 百分比模型
                    contractAccruals = handlePercentageTerms(term, yearMonth, targetSalesList, calcSalesList, relatedCustomerSalesTargetList, relatedCustomerCalcSalesList,
                            kaSalesTargetMap, dtSalesTargetMap, termRelatedCustomerMap, manualConfirmDataMap);
                } else {
                    // 一次性模型
                    contractAccruals = handleFixedTerms(term, yearMonth, targetSalesList, calcSalesList, relatedCustomerSalesTargetList, relatedCustomerCalcSalesList,
                            kaSalesTargetMap, dtSalesTargetMap, termRelatedCustomerMap, manualConfirmDataMap);
                }
                // 冲销和正常数据组装的合并数据
                List<ContractAccrual> reverseAndTrueUpAccruals = reverseAndTrueUp(getOldContractAccrualData(term.getTermsCode(), term.getMonthRange()),
                        contractAccruals,
                        yearMonth);
                // Old rows are read for the term code over its month range. reverseAndTrueUp then
                // negates them and keeps the new rows, dropping pairs that cancel, so a rerun
                // books only the net change.
                calcList.addAll(reverseAndTrueUpAccruals);
            });
        }
        return calcList;
    }

    /**
     * 获取客户所有的关联销售客户
     */
    @Override
    public Map<String, List<String>> getRelatedCustomerMap(ContractExpenseCalcDto term, Map<String, Map<Long, List<String>>> relatedCustomerMap) {
        // Only group-type sold-tos get an entry. The value is the group's members in the term's
        // exact business-zone bitmap, or an empty list. toMap throws if the term lists the same
        // group twice.
        return term.getSoldToList().stream()
                .filter(soldToDTO -> StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode()))
                .collect(Collectors.toMap(ContractSoldToListDTO::getCode,
                        soldToDTO -> relatedCustomerMap.getOrDefault(soldToDTO.getCode(), new HashMap<>())
                                .getOrDefault(term.getBusinessZoneBitmap(), new ArrayList<>(0))));
    }

    /**
     * 获取主客户和战略客户
     */
    @Override
    public List<ContractSoldToListDTO> getOwnerAndStrategicCustomer(ContractExpenseCalcDto term, ContractSoldToListDTO soldToDTO) {
        // Decides which customers are compared with targets together, for one sold-to.
        List<ContractSoldToListDTO> soldToList = new ArrayList<>();
        // ka合同类型则为全量客户进行计算
        if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())) {
            // KA terms take every sold-to of the term.
            soldToList.addAll(term.getSoldToList());
        }
        // 如果是DT但客户是战略客户则通过战略客户名字查询所有关联的主客户
        if (StringUtils.equals(term.getKacType(), KacTypeEnum.DT_REBATE.getCode())
                && StringUtils.isNotBlank(soldToDTO.getGroupName())) {
            // For DT terms, a sold-to with a group name brings in all sold-tos sharing that name.
            // Example: S1 and S2 named G and S3 unnamed; S1 gives [S1, S2] and S3 gives [S3].
            soldToList.addAll(term.getSoldToList().stream()
                    .filter(item -> StringUtils.equals(soldToDTO.getGroupName(), item.getGroupName()))
                    .collect(Collectors.toCollection(ArrayList::new)));
        }
        if (CollUtil.isEmpty(soldToList)) {
            // Falls back to the sold-to alone, which is what an unnamed DT sold-to gets.
            soldToList.add(soldToDTO);
        }
        // CollUtil.distinct removes repeats, as judged by the DTO's equals, and keeps the order.
        return CollUtil.distinct(soldToList);
    }

    /**
     * 获取销售数据
     */
    @Override
    public List<ExecResultSellData> getSalesList(Integer minMonth, Integer yearMonth, List<String> soldToList, List<String> calcSkuList, List<String> eliminateSkuList, Boolean isSellIn) {
        // Without customers, no query is made and an empty list is returned.
        if (CollUtil.isEmpty(soldToList)) {
            return new ArrayList<>(0);
        }
        if (Boolean.TRUE.equals(isSellIn)) {
            // TRUE reads sell-in; FALSE or null reads sell-out.
            return execResultSellInMapper.selectSellInInfo(minMonth, yearMonth, soldToList, calcSkuList, null);
        }
        return execResultSellInMapper.selectSellOutInfo(minMonth, yearMonth, soldToList, calcSkuList, null);
    }

    /**
     * 计算是否达到目标
     */
    @Override
    public BigDecimal isSalesTargetMet(ContractExpenseCalcDto term,
                                       ContractSoldToListDTO soldToDTO,
                                       List<ExecResultSellData> targetSalesList,
                                       List<ExecResultSellData> relatedCustomerSalesList,
                                       List<ContractSoldToListDTO> ownerAndStrategicCustomers,
                                       Map<String, List<String>> termRelatedCustomerMap,
                                       Map<Long, List<ContractSalesTarget>> kaSalesTargetMap,
                                       Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap,
                                       List<Integer> monthRange) {
        // Returns the reaching rate (actual over target). As side effects it sets the term's calc
        // point, total target GS, isSalesIncomplete and sometimes isCalculateThreshold, and
        // callers read those fields right after the call.
        BigDecimal reachingRate = BigDecimal.ZERO;
        // Reset so a point from the previous sold-to or period cannot leak into this one.
        term.setCalcPoint(BigDecimal.ZERO);
        // 有战略客户名称即为战略客户
        Boolean isStrategicCustomer = StringUtils.isNotBlank(soldToDTO.getGroupName()) ? Boolean.TRUE : Boolean.FALSE;
        // key为月,内层key为销售客户，value为当月的销售目标
        Map<Integer, Map<String, BigDecimal>> mainCustomerTargetGsMap = new HashMap<>(monthRange.size());
        // key为月,内层key为主客户,value为销售客户的销售目标
        Map<Integer, Map<String, List<BigDecimal>>> relatedCustomerTargetGsMap = new HashMap<>(monthRange.size());
        // key为月,内层key为销售客户，value为当月的实际销售额
        Map<Integer, Map<String, BigDecimal>> mainCustomerActualGsMap = new HashMap<>(monthRange.size());
        // key为月,内层key为主客户,value为销售客户的实际销售额
        Map<Integer, Map<String, List<BigDecimal>>> relatedCustomerActualGsMap = new HashMap<>(monthRange.size());
        // 是否低履约
        Boolean isSalesIncomplete = toDealTargetMap(term,
                soldToDTO,
                targetSalesList,
                relatedCustomerSalesList,
                ownerAndStrategicCustomers,
                termRelatedCustomerMap,
                kaSalesTargetMap,
                dtSalesTargetMap,
                monthRange,
                mainCustomerTargetGsMap,
                relatedCustomerTargetGsMap,
                mainCustomerActualGsMap,
                relatedCustomerActualGsMap,
                isStrategicCustomer);
        // Stored on the term because getCalcTotalActualGs later reads it to choose whose sales to
        // sum.
        term.setIsSalesIncomplete(isSalesIncomplete);
        // 客户没有销售目标
        if (mainCustomerTargetGsMap.size() != monthRange.size()) {
            // A month without a recorded target gives no rate. A quarter where only two of the
            // three months have targets returns 0 with point 0.
            term.setCalcPoint(BigDecimal.ZERO);
            return reachingRate;
        }
        // 不达标
        if (Boolean.TRUE.equals(isSalesIncomplete)) {
            // 所有主客户总销售目标额
            BigDecimal mainCustomerTotalTargetGs = mainCustomerTargetGsMap.values().stream()
                    .flatMap(soldToMap ->
                            soldToMap.values().stream())
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // 所有关联客户总销售目标额
            BigDecimal relatedCustomerTotalTargetGs = relatedCustomerTargetGsMap.values().stream()
                    .flatMap(primaryCustomerMap ->
                            primaryCustomerMap.values().stream())
                    .flatMap(Collection::stream)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // Combined target: the owner and strategic customers' targets plus attached-channel
            // targets, over all months.
            BigDecimal totalTargetGs = mainCustomerTotalTargetGs.add(relatedCustomerTotalTargetGs);
            term.setTotalTargetGs(totalTargetGs);
            // 所有主客户总实际销售额
            BigDecimal mainCustomerTotalActualGs = mainCustomerActualGsMap.values().stream()
                    .flatMap(soldToMap -> soldToMap.values().stream())
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // 所有关联客户总实际销售额
            BigDecimal relatedCustomerTotalActualGs = relatedCustomerActualGsMap.values().stream()
                    .flatMap(primaryCustomerMap -> primaryCustomerMap.values().stream())
                    .flatMap(Collection::stream)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal totalActualGs = mainCustomerTotalActualGs.add(relatedCustomerTotalActualGs);
            // A strategic customer below the combined target is judged against its own target
            // instead.
            if (totalTargetGs.compareTo(totalActualGs) > 0 && Boolean.TRUE.equals(isStrategicCustomer)) {
                reachingRate = compareToOwnerTarget(
                        term,
                        soldToDTO,
                        monthRange,
                        mainCustomerTargetGsMap,
                        mainCustomerActualGsMap,
                        relatedCustomerTargetGsMap,
                        relatedCustomerActualGsMap
                );
            } else if (totalTargetGs.compareTo(totalActualGs) <= 0) {
                // Met or exceeded: the rate is actual over target, so 120 over 100 gives 1.2; a
                // zero on either side gives 1.
                reachingRate = dividePoint(totalActualGs, totalTargetGs, BigDecimal.ONE);
                // 战略客户按战略档位设定的返利比例计算，没有战略档位则取第一个档位
                if (Boolean.TRUE.equals(isStrategicCustomer) && term.getIsLayerBoo()) {
                    // Layered strategic customers use the strategy layer's rebate percent, or the
                    // first rule when none is marked strategy. Clearing isCalculateThreshold makes
                    // the TS use this point instead of threshold levels.
                    List<ContractLayerSettingsDto.LayerRuleDto> layerRules = term.getLayerSettings().getLayerRules();
                    ContractLayerSettingsDto.LayerRuleDto layerRuleDto = layerRules.stream()
                            .filter(item -> StringUtils.equals(item.getLayer(), ContractLayeTypeEnum.STRATEGY.getCode()))
                            .findFirst()
                            .orElse(layerRules.get(0));
                    term.setCalcPoint(layerRuleDto.getRebatePercent());
                    term.setIsCalculateThreshold(Boolean.FALSE);
                } else if (Boolean.FALSE.equals(isStrategicCustomer) && term.getIsLayerBoo()) {
                    // The customer's level label selects the layer, so a non-strategic layered
                    // sold-to must be in the customer cache.
                    CustomerVO customerVO = CUSTOMER_LOCAL_MAP.get().get(soldToDTO.getCode());
                    ContractLayerSettingsDto.LayerRuleDto layerRuleDto = term.getLayerSettings().getLayerRules().stream()
                            .filter(item -> StringUtils.equals(item.getLayer(), customerVO.getLevelLabel()))
                            .findFirst()
                            .orElse(null);
                    if (layerRuleDto != null) {
                        term.setCalcPoint(layerRuleDto.getRebatePercent());
                        term.setIsCalculateThreshold(Boolean.FALSE);
                    } else {
                        // No layer matches the label, so the direct supply value becomes the
                        // point.
                        term.setCalcPoint(term.getDirectSupply());
                    }
                } else {
                    term.setCalcPoint(term.getDirectSupply());
                }
            } else if (totalTargetGs.compareTo(totalActualGs) > 0 && term.getIsLayerBoo() && term.getLayerSettings().getIsDownGradeBoo()) {
                // Below target, with layering and downgrade enabled: compareToDownGradingTarget
                // may still grant the next layer's point.
                CustomerVO customerVO = CUSTOMER_LOCAL_MAP.get().get(soldToDTO.getCode());
                reachingRate = compareToDownGradingTarget(term, totalTargetGs, totalActualGs, customerVO, reachingRate);
            } else {
                // Otherwise the rate is actual over target, with 0 when either side is zero, and
                // the point stays 0. Example: 80 over 100 gives 0.8, which callers treat as not
                // met.
                reachingRate = dividePoint(totalActualGs, totalTargetGs, BigDecimal.ZERO);
            }
        } else if (Boolean.FALSE.equals(isSalesIncomplete)) {
            // 达标
            reachingRate = compareToOwnerTarget(
                    term,
                    soldToDTO,
                    monthRange,
                    mainCustomerTargetGsMap,
                    mainCustomerActualGsMap,
                    relatedCustomerTargetGsMap,
                    relatedCustomerActualGsMap
            );
        } else {
            term.setCalcPoint(BigDecimal.ZERO);
        }
        return reachingRate;
    }


    /**
     * 目标值的除法计算
     */
    private BigDecimal dividePoint(BigDecimal divisor, BigDecimal dividedNumber, BigDecimal defaultPoint) {
        // Divides the first argument by the second at 8 decimals, rounding half up, or returns the
        // default when either is zero. Example: 1 and 3 give 0.33333333. But 0 and 100 with
        // default 1 give 1, so a zero actual against a real target is not reported as zero by this
        // helper.
        return (divisor.compareTo(BigDecimal.ZERO) == 0 || dividedNumber.compareTo(BigDecimal.ZERO) == 0) ?
                defaultPoint : divisor.divide(dividedNumber, 8, RoundingMode.HALF_UP);
    }




    /**
     * 处理销售目标映射
     *
     * @param term                        费用条款计算DTO
     * @param soldToDTO                   客户信息
     * @param targetSalesList             目标销售数据
     * @param relatedCustomerTargetSalesList 关联客户销售数据
     * @param ownerAndStrategicCustomers  所有者和战略客户
     * @param termRelatedCustomerMap      条款关联客户映射
     * @param kaSalesTargetMap            KA销售目标映射
     * @param dtSalesTargetMap            DT销售目标映射
     * @param monthRange                  月份范围
     * @param mainCustomerTargetGsMap     主客户目标映射
     * @param relatedCustomerTargetGsMap  关联客户目标映射
     * @param mainCustomerActualGsMap     主客户实际映射
     * @param relatedCustomerActualGsMap  关联客户实际映射
     * @param isStrategicCustomer         是否战略客户
     * @return 战略客户的目标不完整时返回false，否则返回true
     */
    private Boolean toDealTargetMap(ContractExpenseCalcDto term, ContractSoldToListDTO soldToDTO,
                                    List<ExecResultSellData> targetSalesList, List<ExecResultSellData> relatedCustomerTargetSalesList,
                                    List<ContractSoldToListDTO> ownerAndStrategicCustomers, Map<String, List<String>> termRelatedCustomerMap,
                                    Map<Long, List<ContractSalesTarget>> kaSalesTargetMap, Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap,
                                    List<Integer> monthRange, Map<Integer, Map<String, BigDecimal>> mainCustomerTargetGsMap,
                                    Map<Integer, Map<String, List<BigDecimal>>> relatedCustomerTargetGsMap, Map<Integer, Map<String, BigDecimal>> mainCustomerActualGsMap,
                                    Map<Integer, Map<String, List<BigDecimal>>> relatedCustomerActualGsMap, Boolean isStrategicCustomer) {
        // Starts true. It turns false only for a strategic customer, when some owner or strategic
        // customer lacks a target in a month.
        boolean isSalesIncomplete = Boolean.TRUE;

        //处理条款终端分销目标范围
        List<String> termMaterialRangeCodes = term.getSalesTargetRange().stream().map(ContractTermRangeDTO::getCode)
                .collect(Collectors.toCollection(ArrayList::new));
        //处理条款下所有者/战略 客户
        List<String> termSoldToList = ownerAndStrategicCustomers.stream().map(ContractSoldToListDTO::getCode)
                .collect(Collectors.toCollection(ArrayList::new));

        // 如果是KA合同，则按合同ID取出分销目标并按年月分组
        Map<Integer, List<ContractSalesTarget>> salesTargetMapByMonth;
        // KA targets come from the term's contract and are limited to the month range. DT targets
        // are all DT targets of the fetched span, narrowed below by customer, material range and
        // zone.
        if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())) {
            salesTargetMapByMonth = kaSalesTargetMap.getOrDefault(term.getContractId(), new ArrayList<>(0)).stream()
                    .filter(item -> monthRange.contains(item.getYearMonth())).collect(Collectors.groupingBy(ContractSalesTarget::getYearMonth));
        } else {
            // 否则直接使用DT分销目标
            salesTargetMapByMonth = dtSalesTargetMap;
        }

        Map<String, BigDecimal> targetGsBySoldTo;
        Map<String, List<BigDecimal>> relatedCustomerGsBySoldTo;

        // The per-month maps are created fresh because the outer maps store them by reference.
        for (Integer month : monthRange) {
            targetGsBySoldTo = new HashMap<>();
            relatedCustomerGsBySoldTo = new HashMap<>();

            // KA合同：取终端品规范围和客户明细都完全一致的分销目标
            List<ContractSalesTarget> salesTargetList = salesTargetMapByMonth.getOrDefault(month, new ArrayList<>(0));
            // KA first looks for one target covering the whole customer set: its material codes
            // and sold-to codes must equal the term's, as sets of the same size. A term range {A,
            // B} matches a target {B, A} but not {A}.
            if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())) {
                for (ContractSalesTarget salesTarget : salesTargetList) {
                    //处理分销目标终端品规范围
                    List<String> targetMaterialRangeCodes = salesTarget.getMaterialRange().stream()
                            .map(ContractTermRangeDTO::getCode).collect(Collectors.toCollection(ArrayList::new));
                    boolean targetMaterialRangeCodesEqual = targetMaterialRangeCodes.size() == termMaterialRangeCodes.size()
                            && new HashSet<>(targetMaterialRangeCodes).containsAll(termMaterialRangeCodes);

                    //处理分销目标的客户范围
                    List<String> targetSoldToList = salesTarget.getSoldToList().stream().map(ContractSoldToListDTO::getCode)
                            .collect(Collectors.toCollection(ArrayList::new));
                    boolean soldToEqual = targetSoldToList.size() == termSoldToList.size()
                            && new HashSet<>(targetSoldToList).containsAll(termSoldToList);
                    // 终端品规范围相等并且客户明细相等
                    if (targetMaterialRangeCodesEqual && soldToEqual) {
                        // A match is stored under the current sold-to, and the search stops at the
                        // first one.
                        targetGsBySoldTo.put(soldToDTO.getCode(), salesTarget.getAmount());
                        break;
                    }
                }
            }

            // 未匹配到目标，则按单个客户的分销目标查找
            if (targetGsBySoldTo.isEmpty()) {
                //查询合同分销目标-按商务区段
                Map<String, List<ContractSalesTarget>> salesTargetMap = salesTargetList.stream()
                        .filter(target -> target.getSoldToList().size() == 1)
                        .collect(Collectors.groupingBy(t -> t.getSoldToList().get(0).getCode()));
                //终端品规范围路径必须相同
                List<String> termCodes = term.getSalesTargetRange().stream().map(ContractTermRangeDTO::getCode)
                        .collect(Collectors.toList());
                // Fallback: each owner or strategic customer looks for targets set for it alone,
                // with the same material range and a matching business zone.
                for (ContractSoldToListDTO soldTo : ownerAndStrategicCustomers) {
                    ContractSalesTarget salesTarget = salesTargetMap.getOrDefault(soldTo.getCode(), new ArrayList<>(0))
                            .stream()
                            .filter(item -> {
                                //处理分销目标终端品规范围
                                List<String> targetCodes = item.getMaterialRange().stream()
                                        .map(ContractTermRangeDTO::getCode)
                                        .collect(Collectors.toList());
                                boolean materialEqual = targetCodes.size() == termCodes.size()
                                                        && new HashSet<>(targetCodes).containsAll(termCodes);

                                // Contract targets must have exactly the same zone bitmap. Other
                                // targets need every one of their zone ids inside the term's zone
                                // ids: term zones {1, 2} accept a target for {2}.
                                boolean buEqual;
                                //商务区段存在两个维度因此需要判断
                                if (item.getContractId() != null) {
                                    buEqual = term.getBusinessZoneBitmap().equals(item.getBusinessZoneBitmap());
                                } else {
                                    buEqual = new HashSet<>(term.getBusinessZoneIdList())
                                            .containsAll(item.getBusinessZoneIdList());
                                }

                                return materialEqual && buEqual;
                            })
                            .collect(Collectors.collectingAndThen(
                                    Collectors.reducing((first, second) -> {
                                        // Several matching targets are summed, so 100 and 50 give
                                        // 150. The merged target keeps the first one's customers
                                        // and range.
                                        ContractSalesTarget merged = new ContractSalesTarget();
                                        merged.setAmount(first.getAmount().add(second.getAmount()));
                                        merged.setSoldToList(first.getSoldToList());
                                        merged.setMaterialRange(first.getMaterialRange());
                                        return merged;
                                    }), optional -> optional.orElse(null)
                            ));

                    // 有目标金额
                    if (salesTarget != null) {
                        // Only customers with a matching target enter the month's map, so the
                        // map's size shows coverage.
                        targetGsBySoldTo.put(soldTo.getCode(), salesTarget.getAmount());

                        // 附带渠道
                        if (StringUtils.equals(soldTo.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())
                                && termRelatedCustomerMap.containsKey(soldTo.getCode())) {
                            //排除掉等于当前的客户（即附带渠道包含当前客户）
                            List<String> attachedCustomers = termRelatedCustomerMap.get(soldTo.getCode()).stream().filter(attachedCustomer -> !StringUtils.equals(soldTo.getCode(), attachedCustomer)).collect(Collectors.toList());
                            // For a group, targets of its members other than the group code become
                            // attached-channel targets. Every matching target is added as a
                            // separate entry, not merged.
                            List<BigDecimal> attachedList = new ArrayList<>(attachedCustomers.size());
                            attachedCustomers.forEach(attachedCustomer -> salesTargetMap.getOrDefault(attachedCustomer, new ArrayList<>(0)).stream().filter(item -> {
                                //处理分销目标终端品规范围
                                List<String> targetCodes = item.getMaterialRange().stream().map(ContractTermRangeDTO::getCode).collect(Collectors.toList());
                                boolean materialEqual = targetCodes.size() == termCodes.size() && new HashSet<>(targetCodes).containsAll(termCodes);

                                boolean buEqual;
                                //商务区段存在两个维度因此需要判断
                                if (item.getContractId() != null) {
                                    buEqual = term.getBusinessZoneBitmap().equals(item.getBusinessZoneBitmap());
                                } else {
                                    buEqual = new HashSet<>(term.getBusinessZoneIdList()).containsAll(item.getBusinessZoneIdList());
                                }
                                return materialEqual && buEqual;
                            }).forEach(relateTarget -> attachedList.add(relateTarget.getAmount())));
                            // Groups without any attached target get no entry.
                            if (CollUtil.isNotEmpty(attachedList)) {
                                relatedCustomerGsBySoldTo.put(soldTo.getCode(), attachedList);
                            }
                        }
                    }
                }

                // 所有者和战略客户都存在目标
                if (targetGsBySoldTo.size() == ownerAndStrategicCustomers.size()) {
                    // Full coverage: every owner or strategic customer has a target this month.
                    mainCustomerTargetGsMap.put(month, targetGsBySoldTo);
                    relatedCustomerTargetGsMap.put(month, relatedCustomerGsBySoldTo);
                } else if (isStrategicCustomer) {
                    //部分客户未设置目标
                    isSalesIncomplete = Boolean.FALSE;
                    //所有者没目标，战略客户有目标的情况
                    if(targetGsBySoldTo.containsKey(soldToDTO.getCode())){
                        // Partial coverage keeps the month only when the current sold-to has its
                        // own target, so the month-count check in isSalesTargetMet can still pass
                        // for it. A non-strategic sold-to with partial coverage leaves the month
                        // out.
                        mainCustomerTargetGsMap.put(month, targetGsBySoldTo);
                        relatedCustomerTargetGsMap.put(month, relatedCustomerGsBySoldTo);
                    }
                }
            } else {
                // KA合同已匹配到目标，则直接放
                mainCustomerTargetGsMap.put(month, targetGsBySoldTo);
            }

            //--- 处理销售实际============
            if (targetGsBySoldTo.containsKey(soldToDTO.getCode())) {
                // Actuals are read only for months where the current sold-to has a target. Rows
                // must match the month, the customer set, the target materials and the zone, and
                // giveaways count only when the term allows them. Sales of one sold-to are added
                // together.
                Map<String, BigDecimal> mainCustomerActualGs = targetSalesList.stream()
                            .filter(sales -> sales.getTpmFinancialMonth().equals(month) && termSoldToList.contains(sales.getSoldToCode())
                            && term.getSalesTargetMaterialList().contains(sales.getMaterialCode())
                            && term.getBusinessZoneIdList().contains(sales.getBusinessZoneId())
                            && (term.getTargetContainFreeGoods() ? Boolean.TRUE : StringUtils.equals(sales.getIsGiveaway(), YesOrNo.NO.getCode())))
                            .collect(Collectors
                                    .toMap(ExecResultSellIn::getSoldToCode,
                                            item -> item.getGsSales(term.getDirectCalcSalesBasis(), term.getSalesWotax()),
                                            BigDecimal::add));
                mainCustomerActualGsMap.put(month, mainCustomerActualGs);

                // For each group among the owner and strategic customers, attached-channel actuals
                // are listed row by row, leaving out rows of the current sold-to.
                Map<String, List<BigDecimal>> attachedCustomersMap = new HashMap<>(ownerAndStrategicCustomers.size());
                for (ContractSoldToListDTO soldTo : ownerAndStrategicCustomers) {
                    List<String> termRelatedCustomers = termRelatedCustomerMap.getOrDefault(soldTo.getCode(), null);
                    if (CollUtil.isNotEmpty(termRelatedCustomers) && StringUtils.equals(soldTo.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
                        //排除当前客户
                        List<String> attachedCustomers = termRelatedCustomers.stream().filter(attachedCustomer -> !StringUtils.equals(soldToDTO.getCode(), attachedCustomer)).collect(Collectors.toList());
                        List<BigDecimal> attachedCustomerActualGs = relatedCustomerTargetSalesList.stream()
                                .filter(sales -> sales.getTpmFinancialMonth().equals(month) && attachedCustomers.contains(sales.getSoldToCode())
                                        && term.getSalesTargetMaterialList().contains(sales.getMaterialCode())
                                        && term.getBusinessZoneIdList().contains(sales.getBusinessZoneId())
                                        && (term.getTargetContainFreeGoods() ? Boolean.TRUE : StringUtils.equals(sales.getIsGiveaway(), YesOrNo.NO.getCode())))
                                .map(item -> item.getGsSales(term.getDirectCalcSalesBasis(), term.getSalesWotax()))
                                .collect(Collectors.toList());
                        // A group gets an entry even with no rows, as an empty list.
                        attachedCustomersMap.put(soldTo.getCode(), attachedCustomerActualGs);
                    }
                }
                relatedCustomerActualGsMap.put(month, attachedCustomersMap);
            }
            //----------------------
        }

        return isSalesIncomplete;
    }

    /**
     * 所有者目标对比
     * @param term 用来存储条款相关信息
     * @return BigDecimal 所有者目标对比结果
     */
    private BigDecimal compareToOwnerTarget(ContractExpenseCalcDto term, ContractSoldToListDTO soldToDTO, List<Integer> monthRange
            , Map<Integer, Map<String, BigDecimal>> mainCustomerTargetGsMap, Map<Integer, Map<String, BigDecimal>> mainCustomerActualGsMap
            , Map<Integer, Map<String, List<BigDecimal>>> relatedCustomerTargetGsMap, Map<Integer, Map<String, List<BigDecimal >>> relatedCustomerActualGsMap) {

        // 所有者目标对比
        BigDecimal ownerReachingRate = BigDecimal.ZERO;

        // 拿到所有者目标列表
        List<BigDecimal> ownerTargetList = mainCustomerTargetGsMap.values().stream().flatMap(
                soldToMap -> soldToMap.entrySet().stream()).filter(soldEntry
                -> StringUtils.equals(soldEntry.getKey(), soldToDTO.getCode())).map(Map.Entry::getValue).collect(Collectors.toList());

        // 如果目标数量和月份数量一致，则进行所有者目标对比， 不一致则所有者目标对比结果直接为0【不满足条款计算条件】
        if (ownerTargetList.size() == monthRange.size()) {
            // The owner needs a target in every month. Its customer entry is used only in the
            // layered branches, where it must exist.
            CustomerVO customerVO = CUSTOMER_LOCAL_MAP.get().get(soldToDTO.getCode());
            // 目标累加
            BigDecimal ownerTargetGs = ownerTargetList.stream().reduce(BigDecimal.ZERO, BigDecimal::add);

            // 拿到所有者实际业绩合计
            BigDecimal ownerActualGs = mainCustomerActualGsMap.values().stream().flatMap(soldToMap
                    -> soldToMap.entrySet().stream()).filter(soldEntry -> StringUtils.equals(soldEntry.getKey(), soldToDTO.getCode()))
                    .map(Map.Entry::getValue).reduce(BigDecimal.ZERO, BigDecimal::add);

            // 客户组： 多个客户组团到一起计算，2边都需要加上附带渠道的目标对比结果
            if (StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
                // 拿到附带渠道的目标
                BigDecimal relatedTargetGs = relatedCustomerTargetGsMap.values().stream().flatMap(
                        soldToMap -> soldToMap.entrySet().stream()).filter(soldEntry
                        -> StringUtils.equals(soldEntry.getKey(), soldToDTO.getCode())).map(Map.Entry::getValue)
                        .flatMap(Collection::stream).reduce(BigDecimal.ZERO, BigDecimal::add);

                // 拿到附带渠道的业绩
                BigDecimal relatedActualGs = relatedCustomerActualGsMap.values().stream().flatMap(
                        soldToMap -> soldToMap.entrySet().stream()).filter(soldEntry
                        -> StringUtils.equals(soldEntry.getKey(), soldToDTO.getCode())).map(Map.Entry::getValue)
                        .flatMap(Collection::stream).reduce(BigDecimal.ZERO, BigDecimal::add);

                // 目标业绩合计【需要加上附带渠道】
                ownerTargetGs = ownerTargetGs.add(relatedTargetGs);
                // 实际业绩合计【需要加上附带渠道】
                ownerActualGs = ownerActualGs.add(relatedActualGs);
            }

            // 记录累计目标业绩
            term.setTotalTargetGs(ownerTargetGs);

            // 所有者目标对比
            // 1.如果实际业绩【需要加上附带渠道】大于等于目标业绩【需要加上附带渠道】，并且存在分层，则进行分层计算，计算点位为分层规则对应的点位
            if (ownerActualGs.compareTo(ownerTargetGs) >= 0 && term.getIsLayerBoo()) {
                // Met, with layering: the rate is actual over target (110 over 100 gives 1.1), and
                // the point comes from the customer's layer.
                ownerReachingRate = dividePoint(ownerActualGs, ownerTargetGs, BigDecimal.ONE);
                // 取出当前客户的分层，然后通过分层找到对应的返点，设置计算点位
                ContractLayerSettingsDto.LayerRuleDto layerRuleDto = term.getLayerSettings().getLayerRules()
                        .stream()
                        .filter(item -> StringUtils.equals(item.getLayer(), customerVO.getLevelLabel()))
                        .findFirst().orElse(null);
                // A missing layer for the label falls back to the direct supply value without
                // clearing isCalculateThreshold, so threshold levels may still apply.
                if (layerRuleDto != null) {
                    term.setCalcPoint(layerRuleDto.getRebatePercent());
                    // 标记用于取用客户分层返点规则中实际填报的返点点位
                    term.setIsCalculateThreshold(Boolean.FALSE);
                } else {
                    term.setCalcPoint(term.getDirectSupply());
                }
            } else if (ownerActualGs.compareTo(ownerTargetGs) >= 0 && (StringUtils.isBlank(term.getIsLayer()) ||
                    StringUtils.equals(term.getIsLayer(), YesOrNo.NO.getCode()))) {
                // 2.如果【需要加上附带渠道】实际业绩大于等于目标业绩，并且不存在分层，则计算点位为直供点位
                ownerReachingRate = dividePoint(ownerActualGs, ownerTargetGs, BigDecimal.ONE);
                // Met, without layering (isLayer blank or NO): the point is the direct supply
                // value, and threshold levels stay enabled.
                term.setCalcPoint(term.getDirectSupply());
            } else if (ownerActualGs.compareTo(ownerTargetGs) < 0 && term.getIsLayerBoo() && term.getLayerSettings().getIsDownGradeBoo()) {
                // 3.未达成目标，存在分层并开启降级目标，则按降级目标对比
                ownerReachingRate = compareToDownGradingTarget(term, ownerTargetGs, ownerActualGs, customerVO, ownerReachingRate);
            } else {
                // 4.其余情况计算点位为0
                term.setCalcPoint(BigDecimal.ZERO);
            }
        }

        // Stays 0 when the owner lacks a target in some month; the term's point is then left as
        // the caller set it.
        return ownerReachingRate;
    }

    /**
     * 降级目标处理
     *
     * @param term 条款计算DTO
     * @param ownerTargetGs 所有者目标
     * @param ownerActualGs 所有者实际
     * @param customerVO 客户信息
     * @param ownerReachingRate 所有者完成率
     * @return 所有者完成率
     */
    private BigDecimal compareToDownGradingTarget(ContractExpenseCalcDto term, BigDecimal ownerTargetGs, BigDecimal ownerActualGs,
                                                  CustomerVO customerVO, BigDecimal ownerReachingRate) {
        //1.存在分层  并且 开启降级目标， 取需要降级对比客户的下一级分层，然后取该分层的返点点位作为条款计算点位
        BigDecimal downgradingTargetGs = term.getLayerSettings().getDowngradingTargetDecimal().multiply(ownerTargetGs);
        // The downgraded target is the configured decimal times the target: 0.9 and 100 give 90.
        // An actual of 95 passes, the rate becomes 95 / 90 = 1.05555556, and the point comes from
        // the first rule after the customer's layer whose sort is larger.
        if (ownerActualGs.compareTo(downgradingTargetGs) >= 0) {
            ContractLayerSettingsDto.LayerRuleDto layerRuleDto = term.getLayerSettings().getLayerRules()
                    .stream()
                    .filter(item -> StringUtils.equals(item.getLayer(), customerVO.getLevelLabel()))
                    .findFirst().flatMap(firstMatch -> term.getLayerSettings().getLayerRules()
                            .stream()
                            .filter(item -> item.getSort() > firstMatch.getSort())
                            .findFirst())
                    .orElse(null);
            ownerReachingRate = dividePoint(ownerActualGs, downgradingTargetGs, BigDecimal.ONE);
            // With no such rule the point is left unchanged. Below the downgraded target, the
            // incoming rate is returned as it was.
            if (layerRuleDto != null) {
                term.setCalcPoint(layerRuleDto.getRebatePercent());
                // 标记用于取用客户分层返点规则中实际填报的返点点位
                term.setIsCalculateThreshold(Boolean.FALSE);
            }
        }

        return ownerReachingRate;
    }

    @Override
    public List<ContractAccrual> getOldContractAccrualData(String changeTermCode, List<Integer> expenseYearMonths){
        // An empty term code returns no rows, without querying.
        if (ObjectUtil.isEmpty(changeTermCode)){
            return List.of();
        }

        // reverseAndTrueUp expects at most one row per reverse dimension from this query, since
        // its toMap throws on duplicate keys.
        return contractAccrualMapper.getAccrualDataGroupByExpenseMonth(changeTermCode, expenseYearMonths);
    }

    @Override
    public List<ContractAccrual> reverseAndTrueUp(List<ContractAccrual> oldList, List<ContractAccrual> newList, Integer yearMonth) {
        //1. 旧数据按冲销维度做映射
        Map<String, ContractAccrual> oldMap = oldList.stream().collect(Collectors.toMap(ContractAccrual::getReverseDimension, Function.identity()));

        // New rows come first in the stream, so their peek edits the matching old rows before the
        // second peek negates those rows. Rows are then grouped by reverse dimension. A group is
        // kept when its key ends with the financial month, or when its TS or finally TS nets to
        // non-zero. Old 100 and unchanged new 100 on a past key cancel and both drop; a new 120
        // keeps both the old -100 and the new 120.
        return Stream.concat(newList.stream().peek(item -> {
                    // A new row without an old counterpart edits a throwaway object, whose TS
                    // counts as 0.
                    ContractAccrual contractAccrual = oldMap.containsKey(item.getReverseDimension()) ?
                            oldMap.get(item.getReverseDimension()) : new ContractAccrual();
                    // The old row takes the new row's payment month and second data type before it
                    // is negated.
                    contractAccrual.setPaymentMonth(item.getPaymentMonth());
                    contractAccrual.setDataType2(item.getDataType2());
                    BigDecimal contractAccrualTs = Optional.ofNullable(contractAccrual.getTs()).orElse(BigDecimal.ZERO);
                    // For changed terms, an increase is tagged ADJUST_ADD. A decrease or equal
                    // amount is tagged ADJUST_SUBTRACT, and both the new and the old TS become 0,
                    // so the later negation reverses nothing on TS.
                    if (Boolean.TRUE.equals(item.getIsChanged())) {
                        if (item.getTs().compareTo(contractAccrualTs) > 0) {
                            //这里新的计提金额-旧的计提金额>0 生成调增
                            item.setDataTypeExtend(ContractAccrualTypeEnum.ADJUST_ADD.getCode());
                        } else {
                            //这里新的计提金额-旧的计提金额<=0 生成调减，并金额置为0
                            item.setDataTypeExtend(ContractAccrualTypeEnum.ADJUST_SUBTRACT.getCode());
                            item.setTs(BigDecimal.ZERO);
                            contractAccrual.setTs(BigDecimal.ZERO);
                        }
                    } else if (Boolean.TRUE.equals(item.getManualCalc())) {
                        if (item.getTs().compareTo(contractAccrualTs) > 0) {
                            //这里新的计提金额-旧的计提金额>0 生成调增
                            item.setDataTypeExtend(ContractAccrualTypeEnum.MANUAL_CONFIRM_ADD.getCode());
                        } else {
                            //这里新的计提金额-旧的计提金额<=0 生成调减，并金额置为0
                            item.setDataTypeExtend(ContractAccrualTypeEnum.MANUAL_CONFIRM_SUBTRACT.getCode());
                            item.setTs(BigDecimal.ZERO);
                            contractAccrual.setTs(BigDecimal.ZERO);
                        }
                    }
                    // The old row takes the new row's tag, so its reversal is labelled like its
                    // replacement.
                    contractAccrual.setDataTypeExtend(item.getDataTypeExtend());
                }),
                oldMap.values().stream().peek(item -> {
                    // Old rows become reversals; both amounts must be non-null.
                    item.setTs(item.getTs().negate()); // 计提金额
                    item.setFinallyTs(item.getFinallyTs().negate());// 入账金额
                    item.setDataType(ContractAccrualTypeEnum.REVERSE.getCode());
                    //冲销数据及自动系统数据
                    item.setCalculationType(CalculationTypeEnum.AUTOMATIC_SYSTEM.getCode());
                }))
                // 2.按冲销维度分组
                .collect(Collectors.groupingBy(ContractAccrual::getReverseDimension))
                .entrySet().stream()
                // 过滤条件: 根据条件对分组后的键值对进行过滤
                .filter(entry -> entry.getKey().endsWith(String.valueOf(yearMonth)) //条件：键的后缀是否为yearMonth
                        || entry.getValue().stream().map(ContractAccrual::getTs).reduce(BigDecimal.ZERO, BigDecimal::add).compareTo(BigDecimal.ZERO) != 0 //计提金额合计不为0
                        || entry.getValue().stream().map(ContractAccrual::getFinallyTs).reduce(BigDecimal.ZERO, BigDecimal::add).compareTo(BigDecimal.ZERO) != 0) //入账金额合计不为0
                // 3.展开并设置财务月
                .flatMap(entry -> entry.getValue().stream())
                .peek(item -> item.setFinancialMonth(yearMonth))
                .collect(Collectors.toList());
    }







    @Override
    public Boolean saveAccrual(List<ContractAccrual> dataList) {
        // Headers go in batches of 1000: 2500 rows become 1000, 1000 and 500.
        if (CollUtil.isNotEmpty(dataList)) {
            List<List<ContractAccrual>> partitionList = Lists.partition(dataList, 1000);
            partitionList.forEach(item -> contractAccrualMapper.batchInsertContractAccrual(item));
            // Every header needs a non-null detail list. Details with zero TS are dropped; headers
            // are not.
            List<ContractAccrualDetail> detailList = dataList.stream()
                    .flatMap(item -> item.getAccrualDetailList().stream())
                    .filter(detail -> detail.getTs().compareTo(BigDecimal.ZERO) != 0)
                    .collect(Collectors.toList());

            if (CollUtil.isNotEmpty(detailList)) {
                List<List<ContractAccrualDetail>> partitionList2 = Lists.partition(detailList, 1000);
                partitionList2.forEach(item -> contractAccrualDetailMapper.batchInsertContractAccrualDetail(item));
            }
        }
        // Returns TRUE whether or not anything was inserted.
        return Boolean.TRUE;
    }

    @Override
    public Boolean deleteCurrentMonthOldData(Integer yearMonth, String kacCode, List<String> termCodes, List<String> dateTypeExtendList) {
        // Calls the header delete and the detail delete with the same month, contract, term and
        // data-type filters. Returns true when either reports affected rows.
        Integer accrualUpdateNum = contractAccrualMapper.deleteAccrual(yearMonth, kacCode, termCodes, dateTypeExtendList);
        Integer accrualDetailUpdateNum = contractAccrualDetailMapper.deleteAccrualDetail(yearMonth, kacCode, termCodes, dateTypeExtendList);
        return accrualUpdateNum > 0 || accrualDetailUpdateNum > 0;
    }

    @Override
    public List<ContractClosureAmountDto> closureAmountCalculation(ContractClosureCalcDto contractClosureCalcDto) {
        // Works out system amounts for closure lines from the sales amounts entered on them,
        // instead of from recorded sales.
        List<String> termCodes = contractClosureCalcDto.getClosureAmountList().stream().map(ContractClosureAmountDto::getTermsCode).distinct().collect(Collectors.toList());
        // Percentage terms for the requested codes.
        List<ContractExpenseCalcDto> termList = contractAccrualDetailMapper.getTermsListByDate(null, ContractFixEnum.PERCENTAGE.getCode(), null, null, null, termCodes, null, null, null);
        //只有百分比类型的KA协议才需要计算
        Map<String, ContractExpenseCalcDto> needCalcTermMap = termList.stream()
                .filter(item -> StringUtils.equals(item.getKacType(), KacTypeEnum.KA_CONTRACT.getCode()) && !StringUtils.equalsAnyIgnoreCase(item.getDirectCalcSalesBasis(), ContractCalculateBaseEnum.SELLIN.getCode(), ContractCalculateBaseEnum.SELLIN_TRADE_DISCOUNT.getCode(), ContractCalculateBaseEnum.SELLOUT.getCode()))
                .collect(Collectors.toMap(ContractExpenseCalcDto::getTermsCode, Function.identity()));
        // Kept terms are KA terms whose sales basis is none of sell-in, sell-in trade discount or
        // sell-out. Each is switched to sell-in below, so its sales are read from the sell-in
        // table and it passes the basis check in handlePercentageTerms.
        if (CollUtil.isNotEmpty(needCalcTermMap)) {
            List<ContractAccrual> contractAccruals = new ArrayList<>(0);
            //查询物料信息到线程变量
            this.initMaterialData();
            //查询客户信息到线程变量
            this.initCustomer();
            //查询手工确认量比到线程变量
            this.initManualConfirm();
            //初始化客户映射数据，到线程变量
            this.initCustomerMappingData();
            //系列层级
            Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();
            // Term code to the distinct expense months named on its lines.
            Map<String, List<Integer>> needCalcExpenseMonthMapByTermCode = contractClosureCalcDto.getClosureAmountList().stream()
                    .collect(Collectors.groupingBy(ContractClosureAmountDto::getTermsCode, Collectors.collectingAndThen(
                                    Collectors.toCollection(ArrayList::new),
                                    list -> list.stream()
                                            .map(ContractClosureAmountDto::getExpenseMonth)
                                            .distinct()
                                            .collect(Collectors.toList())
                            )
                    ));
            //按条款编码分组的结案数据
            Map<String, List<ContractClosureAmountDto>> needCalcDtoMapByTermCode = contractClosureCalcDto.getClosureAmountList().stream().collect(Collectors.groupingBy(ContractClosureAmountDto::getTermsCode));
            // Codes that did not pass the filter are skipped.
            needCalcExpenseMonthMapByTermCode.forEach((key, value) -> {
                ContractExpenseCalcDto term = needCalcTermMap.get(key);
                if (term == null) {
                    return;
                }
                term.setDirectCalcSalesBasis(ContractCalculateBaseEnum.SELLIN.getCode());
                value.forEach(expenseMonth -> {
                    // Each expense month reshapes the term's period through toDealEffectiveMonth,
                    // so the same DTO is reused from month to month.
                    LocalDate expenseDate = LocalDateTimeUtil.parseDate(expenseMonth.toString(), "yyyyMM");
                    //月度第一天
                    LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(expenseDate);
                    //季度第一天
                    LocalDate firstDayOfQuarter = DateUtils.getFirstDayOfQuarter(expenseDate);
                    List<Integer> quarterMonths = DateUtils.getQuarterMonths(firstDayOfQuarter);
                    //获取年度所有月份
                    List<Integer> yearMonths = DateUtils.getYearMonths(firstDayOfQuarter);
                    //设置销量目标的物料信息
                    term.setSalesTargetMaterialList(getTermMaterialList(seriesLevelSet, term.getSalesTargetRange()));
                    //设置计算返利的物料信息
                    term.setCalcMaterialList(getTermMaterialList(seriesLevelSet, term.getCalcRebateRange()));
                    // 处理生效年月
                    toDealEffectiveMonth(firstDayOfMonth, term, quarterMonths, yearMonths);
                    // Sales are read from the period start set above up to the expense month.
                    Integer minMonth = term.getEffectiveStartMonth();
                    List<String> soldToList = term.getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
                    //获取销量目标范围的销售数据
                    List<String> salesTargetMaterialList = term.getSalesTargetMaterialList().stream().distinct().collect(Collectors.toList());
                    List<ExecResultSellData> targetSalesList = getSalesList(minMonth, expenseMonth, soldToList, salesTargetMaterialList, null, Boolean.TRUE);
                    //获取实际完成量
                    List<String> calcMaterialList = term.getCalcMaterialList().stream().distinct().collect(Collectors.toList());
                    List<ExecResultSellData> calcSalesList = getSalesList(minMonth, expenseMonth, soldToList, calcMaterialList, null, Boolean.TRUE);
                    // Recorded calculation sales are rescaled to the entered amounts before
                    // rating.
                    List<ExecResultSellData> inputGsList = toDealInputGs(expenseMonth, calcSalesList, needCalcDtoMapByTermCode, term);
                    Map<Long, List<ContractSalesTarget>> kaSalesTargetMap = getSalesTargetList(KacTypeEnum.KA_CONTRACT.getCode(), minMonth, expenseMonth).stream().collect(Collectors.groupingBy(ContractSalesTarget::getContractId));
                    // Related-customer lists, DT targets, the related map and manual confirmations
                    // are passed empty, so only own sales and KA targets count.
                    contractAccruals.addAll(handlePercentageTerms(term, expenseMonth, targetSalesList, inputGsList, new ArrayList<>(0), new ArrayList<>(0), kaSalesTargetMap, new HashMap<>(0), new HashMap<>(0), new HashMap<>()));
                });
            });
            // TS keyed by the closure calculation key. toMap throws on a duplicate key or a null
            // TS.
            Map<String, BigDecimal> tsMapByTermCode = contractAccruals.stream().collect(Collectors.toMap(ContractAccrual::getClosureAmountCalculationKey, ContractAccrual::getTs));
            contractClosureCalcDto.getClosureAmountList().forEach(item -> {
                // Lines without a computed row keep their existing system amount.
                if (tsMapByTermCode.containsKey(item.getDimensionKey())) {
                    item.setSystemCalculateAmount(tsMapByTermCode.get(item.getDimensionKey()));
                }
            });
        }
        // Caches are cleared even when no term qualified.
        cleanupThreadLocalData();
        // Returns the request's own list, updated in place.
        return contractClosureCalcDto.getClosureAmountList();
    }

    /**
     * 处理计算基数
     */
    private List<ExecResultSellData> toDealInputGs(Integer expenseMonth, List<ExecResultSellData> calcSalesList, Map<String, List<ContractClosureAmountDto>> needCalcDtoMapByTermCode, ContractExpenseCalcDto term) {
        // Spreads each sold-to's entered amount for the month across its sales rows by GS share.
        // Values are rounded to cents and the remainder goes to the largest row.
        List<ExecResultSellData> execResultList = new ArrayList<>();
        if (CollUtil.isNotEmpty(calcSalesList)) {
            // The term code comes from the request, so its lines are present.
            List<ContractClosureAmountDto> closureAmountList = needCalcDtoMapByTermCode.get(term.getTermsCode());
            for (ContractSoldToListDTO soldTo : term.getSoldToList()) {
                // Rows are not limited by month here, so the amount is spread over every month
                // read for the sold-to.
                List<ExecResultSellData> currentSoldToSalesList = calcSalesList.stream().filter(item -> StringUtils.equals(item.getSoldToCode(), soldTo.getCode())).collect(Collectors.toList());
                BigDecimal currentSoldToCalcTotalGs = currentSoldToSalesList.stream().map(item -> item.getGsSales(term.getDirectCalcSalesBasis(), term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal currentSoldToInputTotalGs = closureAmountList.stream().filter(item -> StringUtils.equals(soldTo.getCode(), item.getSoldToCode()) && Objects.equals(item.getExpenseMonth(), expenseMonth)).map(ContractClosureAmountDto::getSalesAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal tailDifferenceGs = currentSoldToInputTotalGs;
                for (ExecResultSellData item : currentSoldToSalesList) {
                    BigDecimal gsSales = item.getGsSales(term.getDirectCalcSalesBasis(), term.getSalesWotax());
                    // Example: an entered 100 over three rows of equal GS gives a point of
                    // 0.33333333 and 33.33 per row. The 0.01 left over is added to the first row
                    // after sorting.
                    BigDecimal point = dividePoint(gsSales, currentSoldToCalcTotalGs, BigDecimal.ZERO);
                    BigDecimal inputGs = currentSoldToInputTotalGs.multiply(point).setScale(2, RoundingMode.HALF_UP);
                    // All four value fields get the same amount, so the basis and tax choice no
                    // longer changes the value read.
                    item.setGsvWithTax(inputGs);
                    item.setGsvWithoutTax(inputGs);
                    item.setNivWithTax(inputGs);
                    item.setNivWithoutTax(inputGs);
                    tailDifferenceGs = tailDifferenceGs.subtract(item.getGsvWithTax());
                }
                // Sorted by the new value, largest first; this sorted order is what gets returned.
                List<ExecResultSellData> sortList = currentSoldToSalesList.stream().sorted(Comparator.comparing(ExecResultSellIn::getGsvWithTax).reversed()).collect(Collectors.toList());
                //尾部差异数据加入第一个数据
                if (tailDifferenceGs.compareTo(BigDecimal.ZERO) != 0) {
                    for (ExecResultSellData sales : sortList) {
                        BigDecimal add = tailDifferenceGs.add(sales.getGsvWithTax());
                        sales.setGsvWithTax(add);
                        sales.setGsvWithoutTax(add);
                        sales.setNivWithTax(add);
                        sales.setNivWithoutTax(add);
                        break;
                    }
                }
                execResultList.addAll(sortList);
            }
        } else {
            // Without sales, one row is built per entered line for the month, using the term's
            // first calculation material, which must exist.
            List<String> soldToCodes = term.getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
            List<ContractClosureAmountDto> closureAmountList = needCalcDtoMapByTermCode.get(term.getTermsCode());
            execResultList.addAll(closureAmountList.stream()
                    .filter(item -> soldToCodes.contains(item.getSoldToCode()) && Objects.equals(item.getExpenseMonth(), expenseMonth))
                    .map(item -> {
                        ExecResultSellData gsEntity = new ExecResultSellData();
                        gsEntity.setTpmFinancialMonth(expenseMonth);
                        gsEntity.setSoldToCode(item.getSoldToCode());
                        gsEntity.setGsvWithTax(item.getSalesAmount());
                        gsEntity.setGsvWithoutTax(item.getSalesAmount());
                        gsEntity.setNivWithTax(item.getSalesAmount());
                        gsEntity.setNivWithoutTax(item.getSalesAmount());
                        gsEntity.setMaterialCode(term.getCalcMaterialList().get(0));
                        return gsEntity;
                    }).collect(Collectors.toList()));
        }
        return execResultList;
    }


    @Override
    public List<ContractClosureAmountVO> manualCalculation(List<ContractClosureAmountDto> manualConfirmationList) {
        // The total is the system amount times the entered reaching rate, rounded half up to
        // cents: 1000.00 and 0.85 give 850.00. Both values must be present.
        return manualConfirmationList.stream().map(item -> {
            ContractClosureAmountVO contractClosureAmountVO = new ContractClosureAmountVO();
            contractClosureAmountVO.setId(item.getId());
            contractClosureAmountVO.setTotalAmount(item.getSystemCalculateAmount().multiply(item.getCalcReachingRate()).setScale(2, RoundingMode.HALF_UP));
            contractClosureAmountVO.setClosureWithTaxAmount(item.getClosureWithTaxAmount());
            return contractClosureAmountVO;
        }).collect(Collectors.toList());
    }









    @Override
    public List<ContractAccrual> traceBackTo(String kacCode, Integer traceBackToMonth, Integer yearMonth) {
        // Recalculates months in which a traced term booked zero, using trace settings whose
        // half-year and year targets are checked only at those periods' ends.
        List<ContractAccrual> calcList = new ArrayList<>();

        // Asserts.fail is given the emptiness test; the trace-back month feeds every range below.
        Asserts.fail(ObjectUtils.isEmpty(traceBackToMonth), "追溯计算时, 追溯月份不能为空!");

        //追溯月份范围
        List<Integer> monthsRanges = DateUtils.getMonthsUntil(traceBackToMonth);

        //查询已计提数据且实际计提金额为0的数据
        List<ContractAccrual> actualEqualZeroDataList = contractAccrualMapper.getActualEqualZeroData(kacCode, monthsRanges);
        // Nothing is calculated when no such rows exist. Saving an empty list does nothing, and
        // the caches are still cleared.
        if(CollUtil.isNotEmpty(actualEqualZeroDataList)) {
            if(yearMonth == null) {
                yearMonth = getActualYearMonth();
            }
            // Half-year month lists are built from the trace-back month.
            List<Integer> firstHalfYearMonths = DateUtils.getFirstHalfYearMonths(traceBackToMonth);
            List<Integer> secondHalfYearMonths = DateUtils.getSecondHalfYearMonths(traceBackToMonth);
            //判断当前月是否为前半年度的最后一个月份或者处于后半年度
            boolean firstHalfYearCanCalc = DateUtils.isLastMonthOfFirstHalfOrInSecondHalf(yearMonth, firstHalfYearMonths, secondHalfYearMonths);

            // The year's months are taken from the trace-back month; year settings and the
            // year-end check use this list.
            List<Integer> yearMonths = DateUtils.getYearMonths(traceBackToMonth);
            //判断当前月是否为后半年度的最后一个月或者全年度的最后一个月
            boolean lastMonthOfSecondHalfOrYear = DateUtils.isLastMonthOfSecondHalfOrYear(yearMonth, yearMonths);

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

            // The level keys decide which range types are resolved as series.
            Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();

            //查询合同信息
            List<ContractExpenseCalcDto> termList = sourceTracingTermsList(ContractFixEnum.PERCENTAGE.getCode(), kacCode, new ArrayList<>(needTraceBackTermMap.keySet()))
                    .stream()
                    .peek(traceTerm -> {
                        //标记为追溯计算
                        traceTerm.setIsTraceBackCalc(Boolean.TRUE);
                        traceTerm.setSalesTargetMaterialList(getTermMaterialList(seriesLevelSet, traceTerm.getSalesTargetRange()));
                        traceTerm.setCalcMaterialList(getTermMaterialList(seriesLevelSet, traceTerm.getCalcRebateRange()));
                    })
                    .collect(Collectors.toList());

            // Terms come from sourceTracingTermsList: traceable percentage terms with the
            // target-proportion condition.
            if(CollUtil.isNotEmpty(termList)){

                // Group mappings are read from the cache filled above.
                List<CustomerMappingVO> customerMappingList = CUSTOMER_MAPPING_LOCAL_MAP.get();
                //找出最小的月份
                //无月份时以当前月份兜底
                Integer minMonth = monthsRanges.stream().min(Comparator.naturalOrder()).orElse(LocalDate.now().getYear() * 100 + LocalDate.now().getMonthValue());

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
                // Sales are read from the earliest trace month to the financial month, so every
                // month being retraced is covered.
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

                // Each term is recalculated once for each expense month in which it booked zero.
                for (ContractExpenseCalcDto traceTerm : termList) {
                    Map<String, List<String>> termRelatedCustomerMap = getRelatedCustomerMap(traceTerm, relatedCustomerMap);

                    //获取当前合同需要计算的期间
                    List<Integer> needTraceBackMonths = needTraceBackTermMap.getOrDefault(traceTerm.getTermsCode(), new ArrayList<>(0));

                    for (Integer month : needTraceBackMonths) {
                        calcList.addAll(handleTraceTerm(traceTerm, yearMonth, targetSalesList, calcSalesList, relatedCustomerSalesTargetList, relatedCustomerCalcSalesList, kaSalesTargetMap, dtSalesTargetMap, termRelatedCustomerMap, month, firstHalfYearCanCalc, lastMonthOfSecondHalfOrYear, firstHalfYearMonths, secondHalfYearMonths, yearMonths));
                    }
                }
            }
        }

        // Rows are inserted without offsetting; they carry the trace-back tag set in
        // toDealContractAccrualEntity.
        saveAccrual(calcList);

        cleanupThreadLocalData();
        return calcList;
    }





    @Override
    public List<ContractAccrual> reverseAccrualWorkflow(List<ContractTerms> contractTermsCode, Integer actualYearMonth) {
        // Builds reversal rows only, by passing existing rows with no new rows to
        // reverseAndTrueUp. Nothing is saved here; the caller saves.
        List<ContractAccrual> saveList = new ArrayList<>();
        if (actualYearMonth == null) {
            actualYearMonth = getActualYearMonth();
        }

        LocalDate expenseDate = LocalDateTimeUtil.parseDate(actualYearMonth.toString(), "yyyyMM");
        // Monthly terms use the financial month alone; quarterly and yearly terms use the month
        // lists DateUtils returns for its quarter and year.
        List<Integer> quarterMonths = DateUtils.getQuarterMonths(DateUtils.getFirstDayOfQuarter(expenseDate));
        List<Integer> yearMonths = DateUtils.getYearMonths(DateUtils.getFirstDayOfYear(expenseDate));

        for (ContractTerms item : contractTermsCode) {
            ContractDeductionFrequencyEnum deductionFrequencyEnum = ContractDeductionFrequencyEnum.getByCode(item.getDeductionFrequency());
            // A null frequency makes the switch throw, so each term needs a known frequency code.
            switch (deductionFrequencyEnum) {
                case MONTH:
                    List<ContractAccrual> oldListMonth = getOldContractAccrualData(item.getTermsCode(), Collections.singletonList(actualYearMonth));
                    // Each old row becomes a negated REVERSE row. Groups that net to zero on both
                    // amounts and whose key does not end with the month are dropped.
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
                    // Other frequencies add nothing.
                    log.info(I18nUtil.getMessage("未知类型!"));
            }
        }

        return saveList;
    }











    @Override
    public Boolean manualAdjust(String adjustCode, Long id) {
        // At least one of the adjustment code or id is required.
        Asserts.fail(StringUtils.isBlank(adjustCode) && ObjectUtil.isEmpty(id), "单号和ID,不能同时为空!");

        List<ContractAccrual> accrualList = new ArrayList<>();

        // 查询已审批最新的单据明细
        RebateAdjustInfo rebateAdjustInfo = rebateAdjustInfoMapper.selectOne(Wrappers.lambdaQuery(RebateAdjustInfo.class)
                .eq(StringUtils.isNotBlank(adjustCode), RebateAdjustInfo::getAdjustCode, adjustCode)
                .eq(ObjectUtil.isNotEmpty(id), RebateAdjustInfo::getId, id)
                .eq(RebateAdjustInfo::getStatus, ContractStatusEnum.APPROVED.getCode())
                .orderByDesc(RebateAdjustInfo::getLastModifiedTime)
                .last("limit 1"));
        // Only the most recently modified approved adjustment matching the code or id is used.
        Asserts.fail(rebateAdjustInfo == null, "未查询到有效的单据");

        List<RebateAdjustTerms> rebateAdjustTerms = rebateAdjustTermsMapper.selectList(Wrappers.lambdaQuery(RebateAdjustTerms.class)
                .eq(RebateAdjustTerms::getRebateAdjustId, rebateAdjustInfo.getId()));
        // An adjustment without lines inserts nothing, but the caches are still cleared.
        if (CollUtil.isNotEmpty(rebateAdjustTerms)) {
            // 初始化客户和客户映射数据
            initCustomer();
            initManualConfirm();
            // Read after initCustomer, so it is the freshly loaded map.
            Map<String, CustomerVO> customerMap = CUSTOMER_LOCAL_MAP.get();
            initCustomerMappingData();
            List<CustomerMappingVO> customerMappings = CUSTOMER_MAPPING_LOCAL_MAP.get();

            // k:客户分组 v:关联经销商(code)
            Map<String, List<String>> relatedCustomerMap = customerMappings.stream()
                    .collect(Collectors.groupingBy(CustomerMappingVO::getGroupCode,
                            Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new),
                                    list -> list.stream()
                                            .map(CustomerMappingVO::getSoldToCode)//提取 soldToCode
                                            .distinct()//去重
                                            .collect(Collectors.toCollection(ArrayList::new)))));

            // k:经销商code,v:客户分组code
            Map<String, String> relatedCustomerGroupMap = customerMappings.stream()
                    .collect(Collectors.toMap(CustomerMappingVO::getSoldToCode, CustomerMappingVO::getGroupCode, (v1, v2) -> v1));

            // 初始化SKU数据
            MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
            // All materials are loaded, without the status filter that initMaterialData applies,
            // and only for SKU names. Duplicate codes keep the first material.
            materialQueryDTO.nonPagination();
            List<MaterialVO> materialList = FeignUtil.data(materialClient.materialList(materialQueryDTO)).getDatas();
            Map<String, MaterialVO> materialMap = materialList.stream().collect(Collectors.toMap(MaterialVO::getMaterialCode, Function.identity(), (v1, v2) -> v1));

            // Rows are booked in the current financial month, whatever each line's expense month.
            Integer yearMonth = getActualYearMonth();
            List<String> expenseTypeCodes = rebateAdjustTerms.stream()
                    .map(RebateAdjustTerms::getExpenseTypeCode)
                    .collect(Collectors.toList());
            List<String> soldToCodes = rebateAdjustTerms.stream()
                    .map(RebateAdjustTerms::getSoldToCode)
                    .collect(Collectors.toList());
            // Candidate terms match the lines' expense types and list at least one line sold-to
            // among their own sold-to codes.
            List<ContractExpenseCalcDto> termsList = contractAccrualDetailMapper.getTermsListByDate(null, null, null, null, null, null, null, null, expenseTypeCodes)
                    .stream()
                    .filter(item -> item.getSoldToList().stream()
                            .map(ContractSoldToListDTO::getCode)
                            .anyMatch(soldToCodes::contains))
                    .collect(Collectors.toList());

            if (CollUtil.isNotEmpty(termsList)) {
                // 按单据维度分组
                Map<String, List<RebateAdjustTerms>> rebateAdjustMap = rebateAdjustTerms.stream()
                        .collect(Collectors.groupingBy(RebateAdjustTerms::getDimensionKey));
                // 匹配最适合的期间
                rebateAdjustMap.forEach((key, value) -> {
                    // Lines are grouped by dimension key; the first line supplies the sold-to,
                    // expense month and zone for the group's row.
                    RebateAdjustTerms rebateAdjustTerm = value.get(0);
                    // AtomicBoolean lets the filter lambda report whether the match came through a
                    // group.
                    AtomicBoolean isRelatedCustomer = new AtomicBoolean(false);
                    // 适用期间、经销商匹配上
                    ContractExpenseCalcDto term = termsList.stream()
                            .filter(item -> {
                                // A term matches when one of its sold-tos equals the line's
                                // sold-to, or is a group containing it, and the term covers the
                                // expense month. The first matching term in list order wins.
                                boolean boo = false;
                                for (ContractSoldToListDTO sold : item.getSoldToList()) {
                                    List<String> relatedCustomers = StringUtils.equals(CustomerTypeEnum.CUSTOMER_GROUP.getCode(), sold.getType())
                                            ? relatedCustomerMap.getOrDefault(sold.getCode(), List.of()) : List.of();
                                    if ((StringUtils.equals(rebateAdjustTerm.getSoldToCode(), sold.getCode()) || relatedCustomers.contains(rebateAdjustTerm.getSoldToCode()))
                                            && item.getIsSection(rebateAdjustTerm.getExpenseMonth())) {
                                        boo = true;
                                        if (relatedCustomers.contains(rebateAdjustTerm.getSoldToCode())) {
                                            isRelatedCustomer.set(true);
                                        }
                                        break;
                                    }
                                }
                                return boo;
                            })
                            .findFirst()
                            .orElse(null);

                    // Groups with no matching term are left out without error.
                    if (term != null) {
                        // 构建数据
                        ContractAccrual contractAccrual = new ContractAccrual();
                        contractAccrual.setId(IdWorker.getId());
                        contractAccrual.setDeleted(0);
                        contractAccrual.setCalculationType(CalculationTypeEnum.REBATE_MANUAL_CONFIRM.getCode());//计算类型
                        contractAccrual.setClosureStatus(ContractClosureStatusEnum.CLOSURE_NO.getCode());//封闭状态
                        contractAccrual.setContractId(term.getContractId());
                        contractAccrual.setKacCode(term.getKacCode());
                        contractAccrual.setContractTermId(term.getId());
                        contractAccrual.setContractTermCode(term.getTermsCode());
                        contractAccrual.setExpenseTypeCode(term.getExpenseTypeCode());
                        contractAccrual.setExpenseTypeName(term.getExpenseTypeName());
                        contractAccrual.setSoldToCode(rebateAdjustTerm.getSoldToCode());
                        CustomerVO customerVO = customerMap.getOrDefault(rebateAdjustTerm.getSoldToCode(), new CustomerVO());
                        contractAccrual.setSoldToName(Optional.ofNullable(customerVO.getSoldToLocalName()).orElse(""));
                        contractAccrual.setDataType(ContractAccrualTypeEnum.MANUAL_ADJUST.getCode());
                        contractAccrual.setDataType2(ContractAccrualTypeEnum.MANUAL_ADJUST.getCode());
                        // The extended data type holds the adjustment code rather than a type
                        // code.
                        contractAccrual.setDataTypeExtend(rebateAdjustInfo.getAdjustCode());
                        contractAccrual.setExpenseMonth(rebateAdjustTerm.getExpenseMonth());
                        contractAccrual.setFinancialMonth(yearMonth);
                        contractAccrual.setPaymentMonth(yearMonth);
                        contractAccrual.setDeductionFrequency(term.getDeductionFrequency());
                        // When matched through a group, the row is paid to the group the sold-to
                        // maps to; otherwise it is paid to the sold-to.
                        contractAccrual.setPayToCode(isRelatedCustomer.get() ? relatedCustomerGroupMap.get(rebateAdjustTerm.getSoldToCode()) : rebateAdjustTerm.getSoldToCode());
                        contractAccrual.setPayToName(customerMap.getOrDefault(contractAccrual.getPayToCode(), new CustomerVO()).getSoldToLocalName());
                        contractAccrual.setSales(BigDecimal.ZERO);
                        // TS is the sum of the group's adjustment amounts. Finally TS copies it,
                        // and finance TS stays null.
                        contractAccrual.setTs(value.stream().map(RebateAdjustTerms::getAdjustAmount).reduce(BigDecimal.ZERO, BigDecimal::add));
                        contractAccrual.setFinanceTs(null);
                        contractAccrual.setFinallyTs(contractAccrual.getTs());
                        contractAccrual.setRatio(BigDecimal.ONE);
                        LocalDateTime now = LocalDateTime.now();
                        contractAccrual.setCreatedTime(now);
                        contractAccrual.setLastModifiedTime(now);
                        contractAccrual.setBusinessZoneId(rebateAdjustTerm.getBusinessZoneId());
                        contractAccrual.setBusinessZoneBitmap(rebateAdjustTerm.getBusinessZoneBitmap());

                        // One detail per line, carrying that line's amount as TS.
                        contractAccrual.setAccrualDetailList(value.stream()
                                .map(skuDetail -> {
                                    ContractAccrualDetail contractAccrualDetail = new ContractAccrualDetail();
                                    contractAccrualDetail.setId(IdWorker.getId());
                                    contractAccrualDetail.setContractAccrualId(contractAccrual.getId());
                                    contractAccrualDetail.setDeleted(0);
                                    contractAccrualDetail.setCalculationType(CalculationTypeEnum.AUTOMATIC_SYSTEM.getCode());

                                    contractAccrualDetail.setSkuCode(skuDetail.getSkuCode());
                                    MaterialVO materialVO = materialMap.getOrDefault(skuDetail.getSkuCode(), new MaterialVO());
                                    contractAccrualDetail.setSkuName(Optional.ofNullable(materialVO.getMaterialLocalName()).orElse(""));

                                    contractAccrualDetail.setContractId(term.getContractId());
                                    contractAccrualDetail.setKacCode(term.getKacCode());
                                    contractAccrualDetail.setContractTermId(term.getId());
                                    contractAccrualDetail.setContractTermCode(term.getTermsCode());
                                    contractAccrualDetail.setExpenseTypeCode(term.getExpenseTypeCode());
                                    contractAccrualDetail.setExpenseTypeName(term.getExpenseTypeName());
                                    contractAccrualDetail.setSoldToCode(contractAccrual.getSoldToCode());
                                    contractAccrualDetail.setSoldToName(contractAccrual.getSoldToName());
                                    contractAccrualDetail.setDataType(contractAccrual.getDataType());
                                    contractAccrualDetail.setDataType2(contractAccrual.getDataType2());
                                    contractAccrualDetail.setDataTypeExtend(contractAccrual.getDataTypeExtend());
                                    contractAccrualDetail.setExpenseMonth(contractAccrual.getExpenseMonth());
                                    contractAccrualDetail.setFinancialMonth(contractAccrual.getFinancialMonth());
                                    contractAccrualDetail.setDeductionFrequency(contractAccrual.getDeductionFrequency());
                                    contractAccrualDetail.setPayToCode(contractAccrual.getPayToCode());
                                    contractAccrualDetail.setPayToName(contractAccrual.getPayToName());

                                    contractAccrualDetail.setSales(BigDecimal.ZERO);
                                    contractAccrualDetail.setTs(skuDetail.getAdjustAmount());
                                    contractAccrualDetail.setRatio(BigDecimal.ONE);
                                    contractAccrualDetail.setCreatedTime(now);
                                    contractAccrualDetail.setLastModifiedTime(now);
                                    contractAccrualDetail.setBusinessZoneId(contractAccrual.getBusinessZoneId());
                                    contractAccrualDetail.setBusinessZoneBitmap(contractAccrual.getBusinessZoneBitmap());
                                    return contractAccrualDetail;
                                })
                                .collect(Collectors.toList()));
                        accrualList.add(contractAccrual);
                    }
                });
            }
            // Rows are inserted directly, without offsetting earlier rows.
            saveAccrual(accrualList);
        }
        cleanupThreadLocalData();
        return Boolean.TRUE;
    }


    @Override
    public Map<String, ContractRebateManualConfirm> selectManualConfirmData(Integer minMonth, Integer yearMonth, List<String> termCodes) {
        // Keyed by the confirmation's group-by dimension, keeping the first row on duplicates.
        // Calculations look rows up with the term's manual-confirm dimension for a customer and
        // the term end month.
        List<ContractRebateManualConfirm> contractRebateManualConfirms = rebateManualConfirmMapper.selectManualConfirmList(minMonth, yearMonth, termCodes);
        return contractRebateManualConfirms.stream()
                .collect(Collectors.toMap(ContractRebateManualConfirm::getGroupByDimension, Function.identity(), (v1, v2) -> v1));
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean calcManualConfirmAccrual() {
        // Recalculates past months for terms with pending manual confirmations, then marks those
        // confirmations complete.
        List<ContractAccrual> contractAccrualList = new ArrayList<>();
        // Pending confirmation rows, grouped below by term code.
        List<ContractRebateManualConfirm> contractRebateManualConfirms = rebateManualConfirmMapper.selectAccrualDataRange();
        if (CollUtil.isNotEmpty(contractRebateManualConfirms)) {
            try {
                Map<String, List<ContractRebateManualConfirm>> termGapMap = contractRebateManualConfirms.stream()
                        .collect(Collectors.groupingBy(ContractRebateManualConfirm::getRebateTermsCode));
                // The set of term codes is published under the key for thirty minutes and removed
                // in the finally block.
                redisUtils.set("REBATE_MANUAL_CALC_REDIS", new HashSet<>(termGapMap.keySet()), 30L, TimeUnit.MINUTES);
                Integer yearMonth = getActualYearMonth();
                // This financial month's rows for those terms are deleted with no data-type filter
                // before recalculation.
                deleteCurrentMonthOldData(yearMonth, null, new ArrayList<>(termGapMap.keySet()), null);
                // 初始化sku数据
                initMaterialData();
                // 初始化客户数据
                initCustomer();
                // 初始化人工确认数据
                initManualConfirm();
                // 初始化客户映射数据
                initCustomerMappingData();

                Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();
                List<String> termCodes = new ArrayList<>(termGapMap.keySet());
                List<ContractExpenseCalcDto> termList = contractAccrualDetailMapper.getTermsListByDate(null, null, null, null, null,
                                termCodes, null, null, null).stream()
                        .peek(item -> {
                            item.setSalesTargetMaterialList(getTermMaterialList(seriesLevelSet, item.getSalesTargetRange()));
                            item.setCalcMaterialList(getTermMaterialList(seriesLevelSet, item.getCalcRebateRange()));
                        }).collect(Collectors.toList());

                // 获取封账数据，按条款编码+经销商+月份分组
                Map<String, List<ClosureContractItemVO>> closureDataMapByGapDimension = getClosureData(termCodes).stream()
                        .collect(Collectors.groupingBy(ClosureContractItemVO::getSoldToGapDimension));

                for (ContractExpenseCalcDto term : termList) {
                    // The loaded period is kept so each month starts from the contract dates.
                    Integer effectiveStartMonth = term.getEffectiveStartMonth();
                    Integer effectiveEndMonth = term.getEffectiveEndMonth();
                    // Months to redo are the distinct months of the term's confirmations.
                    List<Integer> needCalcMonthList = termGapMap.getOrDefault(term.getTermsCode(), new ArrayList<>()).stream()
                            .map(ContractRebateManualConfirm::getYearMonth)
                            .distinct()
                            .collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(needCalcMonthList)) {
                        // The current month and later months are skipped, but their confirmations
                        // are still marked complete below.
                        for (Integer calcGapMonth : needCalcMonthList) {
                            // 只计算当前财务月之前的月份
                            if (calcGapMonth >= yearMonth) {
                                continue;
                            }
                            // Unlike gap recalculation, every locked sold-to is excluded
                            // regardless of change type, and the flag stays set for later months.
                            term.getSoldToList().forEach(item -> {
                                String closureGapDimension = term.getTermsCode() + item.getCode() + calcGapMonth;
                                if (closureDataMapByGapDimension.containsKey(closureGapDimension)) {
                                    item.setNeedCalculate(Boolean.FALSE);
                                }
                            });
                            LocalDate expenseDate = LocalDateTimeUtil.parseDate(calcGapMonth.toString(), "yyyyMM");
                            LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(expenseDate);
                            List<Integer> quarterMonths = DateUtils.getQuarterMonths(DateUtils.getFirstDayOfQuarter(expenseDate));
                            List<Integer> yearMonths = DateUtils.getYearMonths(DateUtils.getFirstDayOfYear(expenseDate));
                            ContractExpenseCalcDto expense = term;
                            // 重置生效期间后处理适用期间
                            expense.setEffectiveStartMonth(effectiveStartMonth);
                            expense.setEffectiveEndMonth(effectiveEndMonth);
                            // Recomputes the period for the confirmed month before calculating.
                            toDealEffectiveMonth(firstDayOfMonth, expense, quarterMonths, yearMonths);
                            // Offsets against earlier rows for the term's months, booked in the
                            // current financial month.
                            contractAccrualList.addAll(calcByMultipleMonth(Collections.singletonList(expense), yearMonth));
                        }
                    }
                }
                // 更新 ACTUAL_IS_COMPLETE 的值
                rebateManualConfirmMapper.updateActualIsCompleteByIds(contractRebateManualConfirms.stream()
                        .map(EntityImpl::getId)
                        .collect(Collectors.toList()));
                saveAccrual(contractAccrualList);
            } catch (Exception e) {
                // A failure is logged and thrown on, so the deletion and the completion marks
                // above are rolled back.
                log.error("人工确认计算异常: {}", "" + e);
                throw e;
            } finally {
                cleanupThreadLocalData();
                // The key is removed whether the run succeeded or failed.
                redisUtils.del(new String[]{"REBATE_MANUAL_CALC_REDIS"});
            }
        }
        return Boolean.TRUE;
    }


    private List<ContractAccrual> handleTraceTerm(ContractExpenseCalcDto traceTerm, Integer yearMonth, List<ExecResultSellData> targetSalesList, List<ExecResultSellData> calcSalesList,
                                                  List<ExecResultSellData> relatedCustomerSalesTargetList, List<ExecResultSellData> relatedCustomerCalcSalesList,
                                                  Map<Long, List<ContractSalesTarget>> kaSalesTargetMap, Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap, Map<String, List<String>> termRelatedCustomerMap,
                                                  Integer month, boolean firstHalfYearCanCalc, boolean lastMonthOfSecondHalfOrYear, List<Integer> firstHalfYearMonths, List<Integer> secondHalfYearMonths, List<Integer> yearMonths) {
        // For one term and one zero-booked month, gives each sold-to the accrual of its first
        // trace setting whose period targets are all met.
        List<ContractAccrual> calcList = new ArrayList<>();
        LocalDate expenseDate = LocalDateTimeUtil.parseDate(month.toString(), "yyyyMM");
        LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(expenseDate);
        LocalDate firstDayOfQuarter = DateUtils.getFirstDayOfQuarter(expenseDate);
        List<Integer> quarterMonths = DateUtils.getQuarterMonths(firstDayOfQuarter);
        // The period is reshaped for the traced month. The quarter comes from that month; the year
        // list comes from the caller.
        toDealEffectiveMonth(firstDayOfMonth, traceTerm, quarterMonths, yearMonths);
        for (ContractSoldToListDTO soldToDTO : traceTerm.getSoldToList()) {
            List<ContractAccrual> currentSoldToCalcList = new ArrayList<>();
            // Settings are tried in order; the first passing one produces the rows and ends the
            // loop.
            for (ContractTraceSettingsDto settingsDto : traceTerm.getTraceSettings()) {
                // toMap throws if a setting lists the same trace target twice.
                Map<String, ContractTraceSettingsDto.TraceSettings> settingMapByTraceTarget = settingsDto.getTraceSettings().stream().collect(Collectors.toMap(ContractTraceSettingsDto.TraceSettings::getTraceTarget, Function.identity()));
                ContractTraceSettingsDto.TraceSettings yearSetting = settingMapByTraceTarget.getOrDefault(RebateFrequencyEnum.YEAR.getCode(), null);
                // A setting with a year target is skipped unless the financial month is the last
                // of the second half or of the year. Half-year settings are gated the same way
                // below.
                if (yearSetting != null && yearSetting.getTraceFrequencyTarget() != null && !lastMonthOfSecondHalfOrYear) {
                    continue;
                }
                ContractTraceSettingsDto.TraceSettings firstHalfYearSetting = settingMapByTraceTarget.getOrDefault(RebateFrequencyEnum.FIRST_HALF_YEAR.getCode(), null);
                if (firstHalfYearSetting != null && firstHalfYearSetting.getTraceFrequencyTarget() != null && !firstHalfYearCanCalc) {
                    continue;
                }
                ContractTraceSettingsDto.TraceSettings secondHalfYearSetting = settingMapByTraceTarget.getOrDefault(RebateFrequencyEnum.SECOND_HALF_YEAR.getCode(), null);
                if (secondHalfYearSetting != null && secondHalfYearSetting.getTraceFrequencyTarget() != null && !lastMonthOfSecondHalfOrYear) {
                    continue;
                }
                ContractTraceSettingsDto.TraceSettings quarterSetting = settingMapByTraceTarget.getOrDefault(RebateFrequencyEnum.QUARTER.getCode(), null);
                // isSalesTargetMet overwrites this flag, and getCalcTotalActualGs reads whatever
                // the last check left there.
                traceTerm.setIsSalesIncomplete(Boolean.TRUE);
                traceTerm.setIsSalesIncomplete(Boolean.TRUE);
                List<ContractSoldToListDTO> ownerAndStrategicCustomers = getOwnerAndStrategicCustomer(traceTerm, soldToDTO);
                Map<String, List<ExecResultSellData>> mainCustomerCalcActualGsMap = getMainCustomerCalcActualGsMap(calcSalesList, ownerAndStrategicCustomers.stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList()), traceTerm.getCalcMaterialList(), traceTerm.getMonthRange(), traceTerm.getBusinessZoneIdList(), traceTerm.getCalcContainFreeGoods());
                Map<String, List<ExecResultSellData>> relatedCustomerCalcActualGsMap = getRelatedCustomerCalcActualGsMap(ownerAndStrategicCustomers, relatedCustomerCalcSalesList, termRelatedCustomerMap, traceTerm.getCalcMaterialList(),
                        traceTerm.getMonthRange(), traceTerm.getBusinessZoneIdList(), traceTerm.getCalcContainFreeGoods());
                // A period without a configured target counts as met.
                boolean yearIsMet = true;
                boolean firstHalfYearIsMet = true;
                boolean secondHalfYearIsMet = true;
                boolean quarterIsMet = true;
                // 计算
                if (yearSetting != null && yearSetting.getTraceFrequencyTarget() != null) {
                    BigDecimal reachingRate = isSalesTargetMet(traceTerm, soldToDTO, targetSalesList, relatedCustomerSalesTargetList, ownerAndStrategicCustomers, termRelatedCustomerMap, kaSalesTargetMap, dtSalesTargetMap, yearMonths);
                    // The year check compares against getCalcTraceFrequencyTarget, while the
                    // half-year and quarter checks use getTraceFrequencyTarget. Each comparison
                    // uses the setting's tracing condition.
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
                // All configured periods met: TS is calculation GS times the trace points, so
                // 10000 and 0.02 give 200.00.
                if (yearIsMet && firstHalfYearIsMet && secondHalfYearIsMet && quarterIsMet) {
                    BigDecimal calcTotalActualGs = getCalcTotalActualGs(traceTerm, mainCustomerCalcActualGsMap, relatedCustomerCalcActualGsMap, soldToDTO, ownerAndStrategicCustomers, termRelatedCustomerMap);
                    BigDecimal ts = calcTotalActualGs.multiply(settingsDto.getCalcTracePoints()).setScale(2, RoundingMode.HALF_UP);
                    // 计算 存储 计提明细
                    handleContractAccrual(traceTerm, soldToDTO, yearMonth, calcTotalActualGs, ts, mainCustomerCalcActualGsMap, relatedCustomerCalcActualGsMap, termRelatedCustomerMap, currentSoldToCalcList);
                    break;
                }
            }
            calcList.addAll(currentSoldToCalcList);
        }
        return calcList;
    }


    @Override
    public List<ContractExpenseCalcDto> getPercentageTermsList(String kacType, LocalDate firstDayOfMonth, LocalDate firstDayOfQuarter, LocalDate firstDayOfYear, List<String> termsCodes, String kacCode) {
        // Terms whose end time is not after the first day of the month are dropped: for May 2024,
        // a term ending 2024-05-01 is excluded.
        List<ContractExpenseCalcDto> termsListByDate = contractAccrualDetailMapper.getTermsListByDate(kacType, ContractFixEnum.PERCENTAGE.getCode(), firstDayOfMonth, firstDayOfQuarter, firstDayOfYear, termsCodes, kacCode, null, null).stream()
                .filter(item -> item.getEffectiveEndTime().isAfter(firstDayOfMonth)).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(termsListByDate)) {
            Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();
            List<Integer> quarterMonths = DateUtils.getQuarterMonths(firstDayOfQuarter);
            List<Integer> yearMonths = DateUtils.getYearMonths(firstDayOfYear);
            // Kept terms are DT rebates or invoice candidates, and not of unfixed frequency. Each
            // gets its material lists and its period for this month.
            return termsListByDate.stream()
                    .filter(item -> (StringUtils.equals(item.getKacType(), KacTypeEnum.DT_REBATE.getCode()) || StringUtils.equals(ContractCalculationTypeEnum.BE_A_CANDIDATE.getCode(), item.getOnOffInvoice())) && !StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.UNFIXED.getCode()))
                    .map(item -> {
                        item.setSalesTargetMaterialList(getTermMaterialList(seriesLevelSet, item.getSalesTargetRange()));
                        item.setCalcMaterialList(getTermMaterialList(seriesLevelSet, item.getCalcRebateRange()));
                        //处理生效月份列表
                        return toDealEffectiveMonth(firstDayOfMonth, item, quarterMonths, yearMonths);
                    }).collect(Collectors.toList());
        }
        return List.of();
    }



    @Override
    public List<ContractAccrual> handlePercentageTerms(ContractExpenseCalcDto term, Integer yearMonth,
                                                       List<ExecResultSellData> targetSalesList,
                                                       List<ExecResultSellData> calcSalesList,
                                                       List<ExecResultSellData> relatedCustomerSalesTargetList,
                                                       List<ExecResultSellData> relatedCustomerCalcSalesList,
                                                       Map<Long, List<ContractSalesTarget>> kaSalesTargetMap,
                                                       Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap,
                                                       Map<String, List<String>> termRelatedCustomerMap,
                                                       Map<String, ContractRebateManualConfirm> manualConfirmDataMap) {
        // Rows for each sold-to are gathered here. The TS tail starts null and is used only for KA
        // terms. Aggregate mode, read just below, rescales a whole sold-to's TS once rather than
        // row by row.
        List<ContractAccrual> calcList = new ArrayList<>();
        // TS尾差
        BigDecimal tailDifferenceTs = null;
        // 是否聚合 true 聚合  false 不聚合
        boolean isSumCalc = StringUtils.equals(MANUAL_CONFIRM_LOCAL_MAP.get()
                        .getOrDefault(term.getManualModel(), "").trim(),
                "聚合");
        /*
           循环计算公式售达方列表，分别进行计算金额
           1.1：判断需不需要计算
           1.2：判断是否达成目标，没达成目标，直接分摊（多层sold-to）
           1.3：达成目标，按等级或者按点计算
           1.4：商品金额是否包含赠品，已在拼接计算商品金额时候处理（mainCustomerCalcActualGsMap，relatedCustomerCalcActualGsMap）
          */
        for (ContractSoldToListDTO soldToDTO : term.getSoldToList()) {
            // 公式售达方列表是否需要计算
            if (Boolean.FALSE.equals(soldToDTO.getNeedCalculate())) {
                // Sold-tos flagged as not needing calculation, which the lock-period checks do,
                // are skipped.
                continue;
            }
            // 重置人工确认相关数据
            term.setManualCalc(false);
            // Manual-confirm state lives on the term and is reset for each sold-to, so the
            // previous sold-to's data cannot carry over.
            term.setManualIds(new ArrayList<>());
            term.setManualCalcMap(new HashMap<>());
            // 本次售达方计算数据
            List<ContractAccrual> currentSoldToCalcList = new ArrayList<>();
            // Reset before isSalesTargetMet may change it.
            term.setIsSalesIncomplete(true);
            // 计算依据不是 sell-in / sell-out 时，金额按0处理
            if (!StringUtils.equalsAnyIgnoreCase(term.getDirectCalcSalesBasis(),
                    ContractCalculateBaseEnum.SELLIN.getCode(),
                    ContractCalculateBaseEnum.SELLIN_TRADE_DISCOUNT.getCode(),
                    ContractCalculateBaseEnum.SELLOUT.getCode())) {
                // A basis other than the three supported ones yields zero rows for each business
                // zone, with zero GS, zero TS and ratio 0.
                calcList.addAll(toDealContractAccrualEntity(term, soldToDTO, yearMonth, BigDecimal.ZERO, BigDecimal.ZERO,
                        yearMonth, new ArrayList<>(), BigDecimal.ZERO, soldToDTO));
                continue;
            }
            // 获取owner和战略售达方编码
            List<ContractSoldToListDTO> ownerAndStrategicCustomers = this.getOwnerAndStrategicCustomer(term, soldToDTO);
            /*
            * 按 soldTo 分组，计算商品金额至【计算依据商品】，计算依据售达方
            *
            * */
            Map<String, List<ExecResultSellData>> mainCustomerCalcActualGsMap = this.getMainCustomerCalcActualGsMap(
                    calcSalesList, ownerAndStrategicCustomers.stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList()),
                    term.getCalcMaterialList(), term.getMonthRange(), term.getBusinessZoneIdList(), term.getCalcContainFreeGoods()
            );
            // Member sales for groups among the owner and strategic customers, keyed by member
            // code.
            Map<String, List<ExecResultSellData>> relatedCustomerCalcActualGsMap = this.getRelatedCustomerCalcActualGsMap(
                    ownerAndStrategicCustomers, relatedCustomerCalcSalesList, termRelatedCustomerMap,
                    term.getCalcMaterialList(), term.getMonthRange(), term.getBusinessZoneIdList(), term.getCalcContainFreeGoods()
            );
            // 【计算依据售达方】，计算【计算依据商品】的商品金额汇总
            BigDecimal calcTotalActualGs, ts;
            // 实际返点且按目标占比计算
            if (Boolean.TRUE.equals(term.getIsActual()) && StringUtils.equals(CalculationConditionEnum.Target_Proportion.getCode(),
                    term.getCalculationCondition())) {
                // 判断是否达成目标
                BigDecimal reachingRate = isSalesTargetMet(term, soldToDTO, targetSalesList, relatedCustomerSalesTargetList,
                        ownerAndStrategicCustomers, termRelatedCustomerMap, kaSalesTargetMap, dtSalesTargetMap, term.getMonthRange());
                // 未达成目标，TS 为0，直接生成计提数据
                if (reachingRate.compareTo(BigDecimal.ONE) < 0) {
                    // Target not reached, for example a rate of 0.8: rows carry actual GS but zero
                    // TS and ratio 0, per sold-to or per group member.
                    String directCalcSalesBasis = term.getDirectCalcSalesBasis();
                    // 循环计算依据售达方
                    if (!StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
                        List<ExecResultSellData> sllInList = mainCustomerCalcActualGsMap.getOrDefault(
                                soldToDTO.getCode(), new ArrayList<>(0)
                        );
                        BigDecimal currentSoldToGs = sllInList.stream().map(item -> item.getGsSales(directCalcSalesBasis, term.getSalesWotax()))
                                .reduce(BigDecimal.ZERO, BigDecimal::add);
                        currentSoldToCalcList.addAll(this.toDealContractAccrualEntity(
                                term, soldToDTO, yearMonth, currentSoldToGs, BigDecimal.ZERO, yearMonth, sllInList, BigDecimal.ZERO,
                                soldToDTO
                        ));
                    } else {
                        // Group members map to their sales rows. toMap needs distinct member
                        // codes, which the mapping build guarantees with distinct.
                        Map<String, List<ExecResultSellData>> relatedCustomerMap = termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0))
                                .stream().collect(Collectors.toMap(Function.identity(), item -> relatedCustomerCalcActualGsMap.getOrDefault(item, new ArrayList<>())));
                        List<String> currentRelatedSoldToCodeList = termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0));
                        for (String soldToCode : currentRelatedSoldToCodeList) {
                            List<ExecResultSellData> relatedSellInList = relatedCustomerMap.getOrDefault(soldToCode, new ArrayList<>(0));
                            BigDecimal relatedSoldToGs = relatedSellInList.stream().map(item -> item.getGsSales(directCalcSalesBasis, term.getSalesWotax()))
                                    .reduce(BigDecimal.ZERO, BigDecimal::add);
                            // Each member becomes the sold-to on its own row, while the pay-to
                            // stays the group.
                            currentSoldToCalcList.addAll(this.toDealContractAccrualEntity(
                                    term, new ContractSoldToListDTO(soldToCode, null, null), yearMonth, relatedSoldToGs,
                                    BigDecimal.ZERO, yearMonth, relatedSellInList, BigDecimal.ZERO, soldToDTO
                            ));
                        }
                    }
                    calcList.addAll(currentSoldToCalcList);
                    continue;
                }
                // 达成目标，ts 按等级或者按点计算
                calcTotalActualGs = this.getCalcTotalActualGs(term, mainCustomerCalcActualGsMap, relatedCustomerCalcActualGsMap,
                        soldToDTO, ownerAndStrategicCustomers, termRelatedCustomerMap);
                // Reached: TS uses threshold levels or the point that isSalesTargetMet set.
                ts = this.getTsByThresholdLevelOrPoint(term, calcTotalActualGs, term.getCalcPoint());
            } else {
                calcTotalActualGs = this.getCalcTotalActualGs(term, mainCustomerCalcActualGsMap, relatedCustomerCalcActualGsMap,
                        soldToDTO, ownerAndStrategicCustomers, termRelatedCustomerMap);
                // Actual periods take TS from getTs; estimate periods use the direct supply point.
                // isActual must be non-null here.
                if (term.getIsActual()) {
                    ts = this.getTs(term, kaSalesTargetMap, dtSalesTargetMap, termRelatedCustomerMap,
                            soldToDTO, calcTotalActualGs, ownerAndStrategicCustomers);
                    // When manual confirmation data exists, adjust TS by manual confirmation rate
                    boolean layerManualConfirm = term.getLayerSettings() != null && StringUtils.equals(
                            term.getLayerSettings().getIsManualConfirm(), YesOrNo.YES.getCode()
                    );
                    // Get related sold-to codes, or the sold-to code itself
                    List<String> customerCodes = termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), List.of(soldToDTO.getCode()));
                    // Apply manual adjustment for DT_REBATE contracts when conditions met
                    if (StringUtils.equals(term.getKacType(), KacTypeEnum.DT_REBATE.getCode())
                            && (StringUtils.equals(CalculationConditionEnum.MANUAL_JUDGMENT.getCode(), term.getCalculationCondition())
                            || layerManualConfirm) && customerCodes.stream()
                            .map(item -> manualConfirmDataMap.getOrDefault(term.getManualConfirmDimension(item, term.getEffectiveEndMonth()),
                                    new ContractRebateManualConfirm()).getManualConfirm())
                            .anyMatch(ObjectUtil::isNotEmpty)) {
                        // In aggregate mode the whole sold-to TS is rescaled once, using the
                        // current sold-to's own confirmation. Without one the rate is zero.
                        if (isSumCalc) {
                            // Manual confirmation data of the current sold-to
                            ContractRebateManualConfirm contractRebateManualConfirm = manualConfirmDataMap.getOrDefault(term.getManualConfirmDimension(soldToDTO.getCode(), term.getEffectiveEndMonth()), new ContractRebateManualConfirm());
                            // Calculate TS based on manual model
                            if (StringUtils.equals(term.getManualModel(), RebateManualConfirmModelEnum.AUTOMATIC_CALCULATION_OF_POINTS.getCode())) {
                                // Automatic calculation by points: total GS × rate
                                ts = calcTotalActualGs
                                        .multiply(Optional.ofNullable(contractRebateManualConfirm.getReachingRate()).orElse(BigDecimal.ZERO))
                                        .setScale(2, RoundingMode.HALF_UP);
                            } else if (StringUtils.equalsAnyIgnoreCase(term.getManualModel(), RebateManualConfirmModelEnum.COMPREHENSIVE_INDICATORS.getCode(), RebateManualConfirmModelEnum.AUTOMATIC_CALCULATION_OF_PROPORTION.getCode())) {
                                // Multi-metric calculation (composite index / proportion calculation)
                                ts = ts.multiply(Optional.ofNullable(contractRebateManualConfirm.getReachingRate()).orElse(BigDecimal.ZERO))
                                        .setScale(2, RoundingMode.HALF_UP);
                            } else {
                                // Other models - zero
                                ts = BigDecimal.ZERO;
                            }
                        }
                        // The manual flag is not set during gap recalculation, where the changed
                        // flag already drives the tags and months.
                        if (term.getIsChanged() == null || Boolean.FALSE.equals(term.getIsChanged())) {
                            term.setManualCalc(true);
                        }
                        // 人工确认数据集合
                        List<ContractRebateManualConfirm> manualConfirmList = customerCodes.stream().map(item -> manualConfirmDataMap.getOrDefault(
                                term.getManualConfirmDimension(item, term.getEffectiveEndMonth()), new ContractRebateManualConfirm()
                        )).collect(Collectors.toList());
                        // Sold-to to confirmed rate, 0 when the rate is missing.
                        // toDealContractAccrualEntity copies each sold-to's value onto its rows.
                        term.setManualCalcMap(manualConfirmList.stream().collect(Collectors.toMap(ContractRebateManualConfirm::getSoldToCode,
                                item -> Optional.ofNullable(item.getReachingRate()).orElse(BigDecimal.ZERO))));
                        term.getManualIds().addAll(manualConfirmList.stream().map(EntityImpl::getId).collect(Collectors.toList()));
                    }
                } else {
                    // Calculate TS: total actual GS × direct supply point
                    ts = calcTotalActualGs.multiply(term.getDirectSupplyPoint()).setScale(2, RoundingMode.HALF_UP);
                }
            }
            // Splits TS across the sold-to, its members and the business zones into the current
            // list.
            this.handleContractAccrual(term, soldToDTO, yearMonth, calcTotalActualGs, ts,
                    mainCustomerCalcActualGsMap, relatedCustomerCalcActualGsMap,
                    termRelatedCustomerMap, currentSoldToCalcList);
            // KA合同 计算TS尾差
            if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())) {
                // KA tail: it starts at the first sold-to's TS and drops by each sold-to's booked
                // rows. TS 100 split evenly among three sold-tos books 33.33 each and leaves 0.01.
                if (tailDifferenceTs == null) {
                    tailDifferenceTs = ts;
                }
                tailDifferenceTs = tailDifferenceTs.subtract(currentSoldToCalcList.stream().map(ContractAccrual::getTs)
                        .reduce(BigDecimal.ZERO, BigDecimal::add));
            }
            calcList.addAll(currentSoldToCalcList);
        }
        // TS 尾差加到 TS 最大的计提及其最大的明细上
        if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())
                && tailDifferenceTs != null && tailDifferenceTs.compareTo(BigDecimal.ZERO) != 0) {
            // The tail goes to the largest row and to that row's largest detail, and the list is
            // returned sorted by TS, largest first.
            List<ContractAccrual> sortList = calcList.stream()
                    .sorted(Comparator.comparing(ContractAccrual::getTs).reversed())
                    .collect(Collectors.toList());
            for (ContractAccrual accrual : sortList) {
                accrual.setTs(tailDifferenceTs.add(accrual.getTs()));
                accrual.setFinallyTs(accrual.getTs());
                // 更新明细
                List<ContractAccrualDetail> detailSortList = accrual.getAccrualDetailList().stream()
                        .sorted(Comparator.comparing(ContractAccrualDetail::getTs).reversed())
                        .collect(Collectors.toList());
                for (ContractAccrualDetail detail : detailSortList) {
                    detail.setTs(detail.getTs().add(tailDifferenceTs));
                    break;
                }
                accrual.setAccrualDetailList(detailSortList);
                break;
            }
            return sortList;
        }
        // 不聚合 按各售达方人工确认数据调整 TS
        if (StringUtils.equals(term.getKacType(), KacTypeEnum.DT_REBATE.getCode())
                && (StringUtils.equals(CalculationConditionEnum.MANUAL_JUDGMENT.getCode(), term.getCalculationCondition())
                || (term.getLayerSettings() != null && StringUtils.equals(term.getLayerSettings().getIsManualConfirm(),
                YesOrNo.YES.getCode()))) && !isSumCalc) {
            // Non-aggregate DT manual terms rescale each row and its details using the row's own
            // sales and confirmed value.
            calcList.forEach(item -> {
                if (CollUtil.isNotEmpty(item.getManualIds())) {
                    // 人工确认判断方式 调整TS
                    BigDecimal manualTs = getManualTs(term, item.getSales(), item.getManualCalcValue(), item.getTs());
                    item.setTs(manualTs);
                    item.setFinallyTs(manualTs);
                    if (CollUtil.isNotEmpty(item.getAccrualDetailList())) {
                        item.getAccrualDetailList().forEach(detail -> detail.setTs(getManualTs(term, detail.getSales(),
                                item.getManualCalcValue(), detail.getTs())));
                    }
                }
            });
        }
        return calcList;
    }

    private BigDecimal getManualTs(ContractExpenseCalcDto term, BigDecimal sales, BigDecimal manualCalcValue,
                                   BigDecimal ts) {
        // Points model: sales times value, so 5000 and 0.03 give 150.00. Composite and proportion
        // models: TS times value, so 200 and 0.5 give 100.00. Other models give 0.
        BigDecimal manualTs;
        // 人工确认判断方式 调整TS
        if (StringUtils.equals(term.getManualModel(), RebateManualConfirmModelEnum.AUTOMATIC_CALCULATION_OF_POINTS.getCode())) {
            // 按点数计算
            manualTs = sales.multiply(manualCalcValue)
                    .setScale(2, RoundingMode.HALF_UP);
        } else if (StringUtils.equalsAnyIgnoreCase(term.getManualModel(), RebateManualConfirmModelEnum.COMPREHENSIVE_INDICATORS.getCode(),
                RebateManualConfirmModelEnum.AUTOMATIC_CALCULATION_OF_PROPORTION.getCode())) {
            // 综合指标 / 占比计算
            manualTs = ts.multiply(manualCalcValue).setScale(2, RoundingMode.HALF_UP);
        } else {
            manualTs = BigDecimal.ZERO;
        }
        return manualTs;
    }

    private BigDecimal getTs(ContractExpenseCalcDto term, Map<Long, List<ContractSalesTarget>> kaSalesTargetMap,
                             Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap,
                             Map<String, List<String>> termRelatedCustomerMap, ContractSoldToListDTO soldToDTO,
                             BigDecimal calcTotalActualGs, List<ContractSoldToListDTO> ownerAndStrategicCustomers) {
        // Chooses where the point comes from: the strategy layer for named sold-tos, the customer
        // level's layer otherwise, or targets with threshold levels. Without a layer, the total
        // target GS is computed first, because percentage-based threshold bounds derive from it.
        BigDecimal ts;
        // Named sold-tos with layering take the strategy layer or the first rule: GS 10000 at
        // point 0.05 gives 500.00.
        if (StringUtils.isNotBlank(soldToDTO.getGroupName()) && term.getIsLayerBoo()) {
            // 系统计算取战略系数,客户组不进行判断达成目标
            ContractLayerSettingsDto.LayerRuleDto layerRuleDto = term.getLayerSettings().getLayerRules()
                    .stream().filter(item -> StringUtils.equals(item.getLayer(), ContractLayeTypeEnum.STRATEGY.getCode()))
                    .findFirst().orElse(term.getLayerSettings().getLayerRules().get(0));
            term.setIsCalculateThreshold(false);
            ts = calcTotalActualGs.multiply(layerRuleDto.getRebatePercentPoint()).setScale(2, RoundingMode.HALF_UP);
        } else if (StringUtils.isBlank(soldToDTO.getGroupName()) && term.getIsLayerBoo()) {
            // 按层级计算、根据等级找系数
            ContractLayerSettingsDto.LayerRuleDto layerRuleDto = term.getLayerSettings().getLayerRules().stream().filter(item ->
                    StringUtils.equals(item.getLayer(), CUSTOMER_LOCAL_MAP.get().get(soldToDTO.getCode()).getLevelLabel())
            ).findFirst().orElse(null);
            // The sold-to must be in the customer cache for its level label to be read above.
            if (layerRuleDto != null) {
                // 总商品金额 × 层级返点点数
                term.setIsCalculateThreshold(false);
                ts = calcTotalActualGs.multiply(layerRuleDto.getRebatePercentPoint()).setScale(2, RoundingMode.HALF_UP);
            } else {
                // 目标GS判断是否达成门槛
                term.setTotalTargetGs(this.calculateGsTarget(term, kaSalesTargetMap, dtSalesTargetMap,
                        ownerAndStrategicCustomers, termRelatedCustomerMap));
                // 按门槛等级或点数计算 TS
                ts = this.getTsByThresholdLevelOrPoint(term, calcTotalActualGs, term.getDirectSupplyPoint());
            }
        } else {
            // 目标GS判断是否达成门槛
            term.setTotalTargetGs(this.calculateGsTarget(term, kaSalesTargetMap, dtSalesTargetMap,
                    ownerAndStrategicCustomers, termRelatedCustomerMap));
            // 按门槛等级或点数计算 TS
            ts = this.getTsByThresholdLevelOrPoint(term, calcTotalActualGs, term.getDirectSupplyPoint());
        }
        return ts;
    }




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
            // For KA terms and DT groups, a sold-to's share of TS follows its GS share of the
            // total calculation GS. A total of 1000 with TS 50 and sold-to GS 400 gives 0.4 and
            // 20.00.
            Map<String, List<ExecResultSellData>> relatedCustomerMap = new HashMap<>();
            //判断当前客户是不是（客户集团）
            if (StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
                // Group members map to their calculation sales rows.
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
                // Ratio 1 is recorded on these rows.
                currentSoldToCalcList.addAll(toDealContractAccrualEntity(term, soldToDTO, yearMonth, currentSoldToGs, currentSoldToTs, yearMonth, currentSoldToSellInList, BigDecimal.ONE, soldToDTO));

            }
            //当前客户是客户集团，
            else {
                //客户集团下的相关客户按各自Gs占比分摊Ts
                List<String> currentRelatedSoldToCodeList = termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0));
                // The group's share is split again by each member's GS within the group: group GS
                // 400 and TS 20 with member GS 100 give 0.25 and 5.00.
                for (String soldToCode : currentRelatedSoldToCodeList) {
                    List<ExecResultSellData> relatedSellInList = relatedCustomerMap.getOrDefault(soldToCode, new ArrayList<>(0));
                    BigDecimal relatedSoldToGs = relatedSellInList.stream().map(item -> item.getGsSales(directCalcSalesBasis, term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
                    //占比率
                    BigDecimal relatedPoint = dividePoint(relatedSoldToGs, currentSoldToTotalGs, BigDecimal.ZERO);
                    BigDecimal relatedTs = currentSoldToTs.multiply(relatedPoint).setScale(2, RoundingMode.HALF_UP);
                    currentSoldToCalcList.addAll(toDealContractAccrualEntity(term, new ContractSoldToListDTO(soldToCode, null, null, Boolean.TRUE), yearMonth, relatedSoldToGs, relatedTs, yearMonth, relatedSellInList, BigDecimal.ONE, soldToDTO));
                }
            }
        }
        // 其他情况直接按当前客户生成
        else {
            // Other DT sold-tos take the whole TS against the total calculation GS.
            currentSoldToCalcList.addAll(toDealContractAccrualEntity(term, soldToDTO, yearMonth, calcTotalActualGs, ts, yearMonth, mainCustomerCalcActualGsMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0)), BigDecimal.ONE, soldToDTO));
        }

    }

    public BigDecimal calculateGsTarget(ContractExpenseCalcDto term, Map<Long, List<ContractSalesTarget>> kaSalesTargetMap, Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap, List<ContractSoldToListDTO> ownerAndStrategicCustomers, Map<String, List<String>> termRelatedCustomerMap) {

        // Sums matched targets over the term's months, main and attached: three months of 100 main
        // and 20 attached give 360. getTs stores the result as the total target GS.
        BigDecimal gsTarget = BigDecimal.ZERO;

        //处理产品范围
        List<String> termMaterialRangeCodes = term.getSalesTargetRange().stream().map(ContractTermRangeDTO::getCode).collect(Collectors.toCollection(ArrayList::new));
        //获取条款关联客户代码
        List<String> termSoldToList = ownerAndStrategicCustomers.stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toCollection(ArrayList::new));
        Map<Integer, List<ContractSalesTarget>> salesTargetMapByMonth;
        //ka指标按合同获取，并按条款月份范围过滤后按月分组
        if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())) {
            // KA targets come from the term's contract for its months; DT targets use the fetched
            // map as it is.
            salesTargetMapByMonth = kaSalesTargetMap.getOrDefault(term.getContractId(), new ArrayList<>(0)).
                    stream().filter(item -> term.getMonthRange().contains(item.getYearMonth())).collect(Collectors.groupingBy(ContractSalesTarget::getYearMonth));
        } else {
            salesTargetMapByMonth = dtSalesTargetMap;
        }
        //逐月匹配销售目标并累加目标Gs
        for (Integer month : term.getMonthRange()) {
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
            // A KA target covering the whole customer set is stored under the first customer code
            // of the term.
            for (ContractSalesTarget salesTarget : salesTargetList) {
                List<String> targetMaterialRangeCodes = salesTarget.getMaterialRange().stream().map(ContractTermRangeDTO::getCode).collect(Collectors.toCollection(ArrayList::new));
                boolean targetMaterialRangeCodesEqual = targetMaterialRangeCodes.size() == termMaterialRangeCodes.size() && new HashSet<>(targetMaterialRangeCodes).containsAll(termMaterialRangeCodes);
                List<String> targetSoldToList = salesTarget.getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toCollection(ArrayList::new));
                boolean soldToEqual = targetSoldToList.size() == termSoldToList.size() && new HashSet<>(targetSoldToList).containsAll(termSoldToList);
                if (targetMaterialRangeCodesEqual && soldToEqual) {
                    targetGsBySoldTo.put(termSoldToList.get(0), salesTarget.getAmount());
                    break;
                }
            }
        }
        // Runs for DT terms, whose map starts empty, and for KA terms with no whole-set match.
        // Unlike toDealTargetMap, it takes only the first target with the same material range and
        // does not compare zones.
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
                        // Group members other than the group itself add their first matching
                        // target as attached amounts.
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
        // Each accrual takes the smaller of its own ratio and the rate. Example: rate 80 becomes
        // 0.80; ratios 0.5 then 0.9 give 0.5 then 0.8.
        for (ContractAccrual contractAccrual : defaultContractAccrualList) {
            //出现不一致时，取较小的达成率计算
            BigDecimal rate = contractAccrual.getRatio().compareTo(reachingRate) < 0 ? contractAccrual.getRatio() : reachingRate;
            // Rounds HALF_DOWN, unlike the half-up rounding elsewhere, so 10.005 becomes 10.00.
            // Only TS is scaled; finally TS is not, and the list is changed in place.
            BigDecimal realTs = contractAccrual.getTs().multiply(rate).setScale(2, RoundingMode.HALF_DOWN);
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
        // Chooses whose sales form the total that TS is calculated on.
        BigDecimal calcTotalActualGs;
        String directCalcSalesBasis = term.getDirectCalcSalesBasis();
        // When isSalesIncomplete is FALSE, the strategic customer was judged alone, and the total
        // starts from its own rows rather than from the whole customer set.
        if (Boolean.FALSE.equals(term.getIsSalesIncomplete())) {
            //只按当前客户及其相关客户计算
            List<ExecResultSellData> mainSellInList = mainCustomerGsMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0));
            List<ExecResultSellData> relatedSellInList = relatedCustomerGsMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0));
            BigDecimal mainSellInGs = mainSellInList.stream().map(sellIn -> sellIn.getGsSales(directCalcSalesBasis, term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal relatedSellInGs = relatedSellInList.stream().filter(item -> !StringUtils.equals(item.getSoldToCode(), soldToDTO.getCode())).map(sellIn -> sellIn.getGsSales(directCalcSalesBasis, term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
            calcTotalActualGs = mainSellInGs.add(relatedSellInGs);
        } else {
            //把所有负责客户及集团相关客户合计计算
            List<ExecResultSellData> mainSellInList = ownerCustomerList.stream().filter(item -> !StringUtils.equals(item.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())).map(item -> mainCustomerGsMap.getOrDefault(item.getCode(), new ArrayList<>(0))).flatMap(Collection::stream).collect(Collectors.toList());
            List<ExecResultSellData> relatedSellInList = ownerCustomerList.stream().filter(item -> StringUtils.equals(item.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())).map(item -> termRelatedCustomerMap.getOrDefault(item.getCode(), new ArrayList<>(0))).flatMap(Collection::stream).map(item -> relatedCustomerGsMap.getOrDefault(item, new ArrayList<>(0))).flatMap(Collection::stream).collect(Collectors.toList());
            // Otherwise: non-group owners' own sales plus group members' sales. S1 with 100 and
            // group G whose members have 50 and 30 give 180.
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
        // Threshold levels apply only when both isCalculateThreshold and isThreshold are TRUE, and
        // layer matches turn the first off. Otherwise the result is GS times point, rounded half
        // up to cents: 10000 and 0.03 give 300.00.
        if (Boolean.TRUE.equals(term.getIsCalculateThreshold()) && Boolean.TRUE.equals(term.getIsThreshold())) {
            return thresholdLevelTs(term, calcTotalActualGs);
        } else {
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
                // Whole-amount rule with fixed bounds. Levels [0, 100000) at percentage 0.01,
                // [100000, 200000) at 0.02 and from 200000 at 0.03: GS 150000 reaches the first
                // top (1000.00), then falls inside the second, giving 150000 x 0.02 = 3000.00. GS
                // 250000 ends at 250000 x 0.03 = 7500.00.
                for (ContractThresholdLevelSettingDto thresholdLevel : thresholdLevelSettings) {
                    //系列为升序，如果当前阈值等级的下限大于实际Gs 则阈值等级下限未达到，直接退出
                    if (calcTotalActualGs.compareTo(thresholdLevel.getLowThresholdAmount()) < 0) {
                        break;
                    }
                    //如果上限不为空且达到上限，则按照上限计算并继续判断下一等级
                    if (thresholdLevel.getTopThresholdAmount() != null && calcTotalActualGs.compareTo(thresholdLevel.getTopThresholdAmount()) >= 0) {
                        // A reached top gives top times the level's percentage, and the loop moves
                        // on to the next level.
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
                        // Inside a level, the whole GS is rated and the search ends.
                        ts = calcTotalActualGs.multiply(term.getCalcPoint()).setScale(2, RoundingMode.HALF_UP);
                        //找到等级即跳出
                        break;

                    }

                }
            } else {
                // The same walk, with bounds taken from the ByPercentage getters applied to the
                // term's total target GS.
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
                    // Progressive rule: each reached level adds the part of GS inside it times its
                    // calc point. With the bounds above and points 0.01, 0.02 and 0.03, GS 250000
                    // gives 1000 + 2000 + 1500 = 4500.00.
                    BigDecimal incrementGs;
                    //如果上限不为空，则对上限进行判断
                    if (thresholdLevel.getTopThresholdAmount() != null) {
                        //达到阈值等级配置的上限，则按该等级区间的全部金额计算
                        if (calcTotalActualGs.compareTo(thresholdLevel.getTopThresholdAmount()) >= 0) {
                            // A level's full width counts when GS reaches its top.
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
                    // The same progressive sum, with both bounds converted from the term's total
                    // target GS.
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

        // Stays 0 when GS is below the first level's low bound.
        return ts;
    }




    /**
     * 根据主客户获取对应计算实绩gs信息
     */
    private Map<String, List<ExecResultSellData>> getMainCustomerCalcActualGsMap(List<ExecResultSellData> calcSalesList,
                                                                                 List<String> ownerCustomerList,
                                                                                 List<String> materialList,
                                                                                 List<Integer> monthRange,
                                                                                 List<Long> buIdList,
                                                                                 boolean containFreeGoods) {
        // Keeps rows within the month range, customer set, material list and zone ids; giveaways
        // are kept only when the term counts them. Rows are grouped by sold-to code.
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
        // Member codes of the groups among the owner and strategic customers.
        List<String> filterList = ownerCustomerList.stream().filter(item -> StringUtils.equals(item.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode()))
                .map(ContractSoldToListDTO::getCode)
                .collect(Collectors.toList());
        List<String> relatedCustomers = termRelatedCustomerMap.entrySet().stream()
                .filter(item -> filterList.contains(item.getKey()))
                .flatMap(item -> item.getValue().stream())
                .collect(Collectors.toList());
        // Filtered like the main map and keyed by member code.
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
        // Percentage terms with the target-proportion condition, for the given codes and contract.
        List<ContractExpenseCalcDto> list = contractAccrualDetailMapper.getTermsListByDate(
                null, ContractFixEnum.PERCENTAGE.getCode(), null,
                null, null, termsCodes, kacCode,
                CalculationConditionEnum.Target_Proportion.getCode(), null);

        // Keeps only terms with tracing on that are DT rebates or invoice candidates and not of
        // unfixed frequency.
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
        // Same date filter as the percentage loader: the end time must be after the first day of
        // the month.
        if (CollUtil.isNotEmpty(termsListByDate)) {
            // 产品系列层级列表
            Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();

            // 查询当前季度下所有月份
            List<Integer> quarterMonths = DateUtils.getQuarterMonths(firstDayOfQuarter);
            // 查询当前年下所有月份
            List<Integer> yearMonths = DateUtils.getYearMonths(firstDayOfYear);

            // Each kept term gets its period for this month before its material lists.
            List<ContractExpenseCalcDto> filterList = termsListByDate.stream()
                    .filter(item -> (StringUtils.equals(item.getKacType(), KacTypeEnum.DT_REBATE.getCode()) || StringUtils.equals(ContractCalculationTypeEnum.BE_A_CANDIDATE.getCode(), item.getOnOffInvoice()))
                            && !StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.UNFIXED.getCode()))
                    .peek(item -> {
                        toDealEffectiveMonth(firstDayOfMonth, item, quarterMonths, yearMonths);
                        item.setSalesTargetMaterialList(getTermMaterialList(seriesLevelSet, item.getSalesTargetRange()));
                        item.setCalcMaterialList(getTermMaterialList(seriesLevelSet, item.getCalcRebateRange()));
                    })
                    .collect(Collectors.toList());
            // Approved lump-sum month lists per term code, parsed from comma text: 202404,202405
            // gives [202404, 202405]. A non-numeric part throws.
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
                // Drops terms whose period overlaps lump-sum months. Monthly terms drop when the
                // month is listed; quarterly and yearly terms drop when any listed month falls in
                // the quarter or year. A quarterly term in 202405 with [202404] listed is dropped.
                return filterList.stream().filter(
                        item -> {
                            List<Integer> lumpSumMonths = termCodeMap.getOrDefault(item.getTermsCode(), List.of());
                            if(CollUtil.isEmpty(lumpSumMonths)){
                                return true;
                            }
                            // 是否锁定
                            boolean hasIntersection;
                            ContractDeductionFrequencyEnum frequencyEnum = ContractDeductionFrequencyEnum.getByCode(item.getDeductionFrequency());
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
                                    hasIntersection = true;
                                    break;
                            }
                            return !hasIntersection;
                        }
                ).peek(term -> {
                    term.setSalesTargetMaterialList(getTermMaterialList(seriesLevelSet, term.getSalesTargetRange()));
                    term.setCalcMaterialList(getTermMaterialList(seriesLevelSet, term.getCalcRebateRange()));
                    // Uploaded amounts restrict the sold-tos and stretch the split over the
                    // contract period, as in calcContractGap.
                    Map<String, BigDecimal> uploadAmountMapBySoldTo = uploadAmountMapByTermId.getOrDefault(term.getId(), null);
                    if (uploadAmountMapBySoldTo != null) {
                        Set<String> uploadSoldToSet = uploadAmountMapBySoldTo.keySet();
                        term.setSoldToList(term.getSoldToList().stream().filter(soldTo -> uploadSoldToSet.contains(soldTo.getCode())).collect(Collectors.toList()));
                        term.setLumpSumSplitStartMonth(term.getEffectiveStartTime().getYear() * 100 + term.getEffectiveStartTime().getMonthValue());
                        term.setLumpSumSplitEndMonth(term.getEffectiveEndTime().getYear() * 100 + term.getEffectiveEndTime().getMonthValue());
                    }
                    term.setLumpSumUploadAmountMap(uploadAmountMapBySoldTo);
                }).collect(Collectors.toList());
            }
            // Reached only when no term passed the first filter, so the list is empty.
            return filterList;
        }
        return List.of();
    }

    @Override
    public List<ContractAccrual> handleFixedTerms(ContractExpenseCalcDto lumpSumTerm, Integer yearMonth, List<ExecResultSellData> targetSalesList, List<ExecResultSellData> calcSalesList, List<ExecResultSellData> relatedCustomerSalesTargetList, List<ExecResultSellData> relatedCustomerCalcSalesList, Map<Long, List<ContractSalesTarget>> kaSalesTargetMap, Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap, Map<String, List<String>> termRelatedCustomerMap, Map<String, ContractRebateManualConfirm> manualConfirmDataMap) {
        List<ContractAccrual> calcList = new ArrayList<>();
        // Amounts per customer code are split once per term, then adjusted sold-to by sold-to.
        Map<String, BigDecimal> soldToAmountMap = lumpSumAmountSplit(lumpSumTerm, termRelatedCustomerMap, yearMonth);
        List<String> customerCodes = lumpSumTerm.getSoldToList().stream().map(item -> termRelatedCustomerMap.getOrDefault(item.getCode(), List.of(item.getCode()))).flatMap(Collection::stream).collect(Collectors.toList());
        // True when any customer of the term has a manual confirmation for the term end month.
        boolean isManualConfirmed = customerCodes.stream().map(item -> manualConfirmDataMap.getOrDefault(lumpSumTerm.getManualConfirmDimension(item, lumpSumTerm.getEffectiveEndMonth()), new ContractRebateManualConfirm()).getManualConfirm())
                .anyMatch(ObjectUtil::isNotEmpty);

        // 执行计算 循环所有关联客户信息 生成计提记录
        for (ContractSoldToListDTO soldToDTO : lumpSumTerm.getSoldToList()) {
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

            // Target-proportion actual periods: a rate of at least 1 books the split amount with
            // ratio 1; below 1, an empty map books 0 with ratio 0.
            if(Boolean.TRUE.equals(lumpSumTerm.getIsActual())
                    && StringUtils.equals(CalculationConditionEnum.Target_Proportion.getCode(), lumpSumTerm.getCalculationCondition())){
                // 实绩考核定额 指标达成时按拆分金额生成费用 未达成时金额为0
                BigDecimal reachingRate = isSalesTargetMet(lumpSumTerm, soldToDTO, targetSalesList, relatedCustomerSalesTargetList, ownerAndStrategicCustomers, termRelatedCustomerMap, kaSalesTargetMap, dtSalesTargetMap, lumpSumTerm.getMonthRange());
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
            // Composite and proportion models scale each customer's amount by the confirmed rate
            // over 100, at 4 decimals: 1000 and 85 give 0.8500 and 850.00. A customer without a
            // confirmation gets 0, and a confirmation that exists must have a non-null rate.
            if (StringUtils.equalsAnyIgnoreCase(
                    lumpSumTerm.getManualModel(), RebateManualConfirmModelEnum.COMPREHENSIVE_INDICATORS.getCode(), RebateManualConfirmModelEnum.AUTOMATIC_CALCULATION_OF_PROPORTION.getCode()
            )) {
                // 没有人工确认数据的客户计提金额为0 否则按确认的达成比例计算
                List<String> customerCodes = StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode()) ?
                        termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), List.of(soldToDTO.getCode())) : List.of(soldToDTO.getCode());
                // Nothing changes when no customer of the term is confirmed.
                if (isManualConfirmed) {
                    IntStream.range(0, customerCodes.size()).forEach(index -> {
                        String customer = customerCodes.get(index);
                        String manualConfirmDimension = lumpSumTerm.getManualConfirmDimension(customer, lumpSumTerm.getEffectiveEndMonth());
                        ContractRebateManualConfirm contractRebateManualConfirm = manualConfirmDataMap.get(manualConfirmDimension);
                        BigDecimal reachingRate = BigDecimal.ZERO;
                        if (contractRebateManualConfirm != null) {
                            reachingRate = contractRebateManualConfirm.getReachingRate().compareTo(BigDecimal.ZERO) != 0 ? contractRebateManualConfirm.getReachingRate().divide(new BigDecimal(100), 4, RoundingMode.HALF_UP) : BigDecimal.ZERO;
                            lumpSumTerm.getManualIds().add(contractRebateManualConfirm.getId());
                        }

                        // The map is updated in place, so the term's next sold-to sees the
                        // adjusted amounts.
                        soldToAmountMap.put(customer, soldToAmountMap.getOrDefault(customer, BigDecimal.ZERO).multiply(reachingRate).setScale(2, RoundingMode.HALF_UP));
                    });
                    if(lumpSumTerm.getIsChanged() == null || Boolean.FALSE.equals(lumpSumTerm.getIsChanged())){
                        lumpSumTerm.setManualCalc(Boolean.TRUE);
                    }

                }
            } else if (StringUtils.equalsAnyIgnoreCase(
                    lumpSumTerm.getManualModel(), RebateManualConfirmModelEnum.DISTRIBUTOR_HAVE_GUIDED_STORES.getCode(), RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_RANKING.getCode(),
                    RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_AMOUNT.getCode()
            )) {
                // Distributor models replace the amount with the confirmed achieve amount, or 0
                // when there is none.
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

                        soldToAmountMap.put(customer, achieveAmount);
                    });
                    if(lumpSumTerm.getIsChanged() == null || Boolean.FALSE.equals(lumpSumTerm.getIsChanged())){
                        lumpSumTerm.setManualCalc(Boolean.TRUE);
                    }
                }
            } else {
                // Any other model books 0 for the sold-to's customers once anything for the term
                // is confirmed.
                List<String> customerCodes = StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode()) ?
                        termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), List.of(soldToDTO.getCode())) : List.of(soldToDTO.getCode());
                if (isManualConfirmed) {
                    IntStream.range(0, customerCodes.size()).forEach(index -> {
                        String customer = customerCodes.get(index);
                        soldToAmountMap.put(customer, BigDecimal.ZERO);
                    });
                    if(lumpSumTerm.getIsChanged() == null || Boolean.FALSE.equals(lumpSumTerm.getIsChanged())){
                        lumpSumTerm.setManualCalc(Boolean.TRUE);
                    }
                }
            }
        }
    }






    public void processLumpSumContractAccrual(ContractExpenseCalcDto lumpSumTerm, ContractSoldToListDTO soldToDTO, Integer yearMonth,
                                               String directCalcSalesBasis,
                                               Map<String, List<ExecResultSellData>> mainCustomerCalcActualGsMap,
                                               Map<String, List<ExecResultSellData>> relatedCustomerCalcActualGsMap,
                                               Map<String, List<String>> termRelatedCustomerMap,
                                               Map<String, BigDecimal> soldToAmountMap,
                                               List<ContractAccrual> calcList,
                                               BigDecimal reachingRate) {
        // A plain sold-to books its split amount against its own sales. A group books each
        // member's amount against that member's sales, with the group as pay-to.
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
            Map<String, List<ExecResultSellData>> relatedCustomerMap = termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0))
                    .stream().collect(Collectors.toMap(Function.<String>identity(), item -> relatedCustomerCalcActualGsMap.getOrDefault(item, new ArrayList<>(0))));
            List<String> currentRelatedSoldToCodeList = termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0));
            for (String soldToCode : currentRelatedSoldToCodeList) {
                List<ExecResultSellData> relatedSellInList = relatedCustomerMap.getOrDefault(soldToCode, new ArrayList<>(0));
                BigDecimal relatedSoldToGs = relatedSellInList.stream()
                        .map(item -> item.getGsSales(directCalcSalesBasis, lumpSumTerm.getSalesWotax()))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                calcList.addAll(toDealContractAccrualEntity(lumpSumTerm, new ContractSoldToListDTO(soldToCode, null, null), yearMonth, relatedSoldToGs,
                        soldToAmountMap.getOrDefault(soldToCode, BigDecimal.ZERO),
                        yearMonth, relatedSellInList, reachingRate, soldToDTO));
            }
        }
    }

    @Override
    public Map<String, BigDecimal> lumpSumAmountSplit(ContractExpenseCalcDto lumpSumTerm, Map<String, List<String>> termRelatedCustomerMap, Integer yearMonth){
        Map<String, BigDecimal> splitMap = new HashMap<>();
        //无上传费用时按条款金额拆分，否则按上传的费用拆分
        if (lumpSumTerm.getLumpSumUploadAmountMap() == null) {
            // The term's direct supply holds the amount.
            BigDecimal lumpSumAmount = lumpSumTerm.getDirectSupply();
            ContractDeductionFrequencyEnum frequencyEnum = ContractDeductionFrequencyEnum.getByCode(lumpSumTerm.getDeductionFrequency());
            if (ObjectUtil.equals(frequencyEnum, ContractDeductionFrequencyEnum.MONTH)) {
                processLumpSumTerm(lumpSumTerm, termRelatedCustomerMap, lumpSumAmount, splitMap);
            } else {
                BigDecimal otherSituationLumpSumAmount = lumpSumAmount;
                // Quarter and year estimate months take their even share of the split range: 3000
                // over 202404 to 202406 gives 1000.00 for 202405. Closing months book the whole
                // amount.
                if (Boolean.FALSE.equals(lumpSumTerm.getIsActual())) {
                    //单月自动拆分金额
                    Map<Integer, BigDecimal> monthlyAmountMap = distributeAmountByMonth(
                            DateUtils.getMonthRange(lumpSumTerm.getLumpSumSplitStartMonth(), lumpSumTerm.getLumpSumSplitEndMonth()),
                            lumpSumAmount);
                    otherSituationLumpSumAmount = monthlyAmountMap.getOrDefault(yearMonth, BigDecimal.ZERO);
                }
                processLumpSumTerm(lumpSumTerm, termRelatedCustomerMap, otherSituationLumpSumAmount, splitMap);
            }
        } else {
            Map<String, BigDecimal> lumpSumUploadAmountMap = lumpSumTerm.getLumpSumUploadAmountMap();
             lumpSumTerm.getSoldToList().forEach(soldTo -> {
                 // Sold-tos without an uploaded amount are given nothing.
                 BigDecimal lumpSumAmount = lumpSumUploadAmountMap.get(soldTo.getCode());
                 if (lumpSumAmount != null) {
                     //按月
                     Map<Integer, BigDecimal> monthlyAmountMap = distributeAmountByMonth(
                             DateUtils.getMonthRange(lumpSumTerm.getLumpSumSplitStartMonth(), lumpSumTerm.getLumpSumSplitEndMonth()),
                             lumpSumAmount);
                     // Uploaded amounts are spread evenly over the split range, and then only the
                     // months in the term's month range are summed. Each call gets a copy of the
                     // term that holds only this sold-to, so it writes entries for that sold-to alone.
                     ContractExpenseCalcDto soldToTerm = new ContractExpenseCalcDto();
                     // Example: 1200 uploaded over 202401 to 202412 is 100 a month, so a closing
                     // quarter from 202404 to 202406 books 300.00.
                     BeanUtils.copyProperties(lumpSumTerm, soldToTerm);
                     soldToTerm.setSoldToList(Collections.singletonList(soldTo));
                     processLumpSumTerm(soldToTerm, termRelatedCustomerMap, lumpSumTerm.getMonthRange().stream()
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
        // Gives the full amount to each plain sold-to and to each group member.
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
        // A zero amount writes nothing, so callers read 0 by default.
        if (lumpSumAmount.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }

        if (StringUtils.equals(lumpSumTerm.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())
                || StringUtils.equals(lumpSumTerm.getAmountAllocation(), RebateAmountAllocationEnum.SHARE.getCode())) {
            // 结算金额平均分配到各售达方，尾差计入最后一个售达方
            List<ContractSoldToListDTO> soldToList = lumpSumTerm.getSoldToList();
            int soldToSize = soldToList.size();
            // KA or share allocation splits the amount evenly to cents, with the remainder on the
            // last sold-to: 100 over three gives 33.33, 33.33 and 34.34 minus 1.00, that is 33.34.
            // At least one sold-to is needed, or the division throws.
            BigDecimal splitAverageAmount = lumpSumAmount.divide(BigDecimal.valueOf(soldToSize), 2, RoundingMode.HALF_UP);
            BigDecimal totalSplitAmount = splitAverageAmount.multiply(BigDecimal.valueOf(soldToSize - 1));
            IntStream.range(0, soldToSize).forEach(i -> {
                ContractSoldToListDTO soldTo = soldToList.get(i);
                boolean isEndSoldTo = (i == soldToSize - 1);
                BigDecimal amount = isEndSoldTo ? lumpSumAmount.subtract(totalSplitAmount) : splitAverageAmount;
                if (StringUtils.equals(soldTo.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
                    // 当前售达方为客户组的情况
                    List<String> relatedCustomers = termRelatedCustomerMap.getOrDefault(soldTo.getCode(), new ArrayList<>());
                    // A group's share is split again among its members.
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
            // In other allocations, each unnamed sold-to, or each member of an unnamed group, gets
            // the full amount.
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
            // Example: 33.33 over two members gives 16.67, and the last gets 33.33 - 16.67 =
            // 16.66.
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
            // Example: 1000 over three months gives 333.33, 333.33 and 333.34. An empty list makes
            // the division throw.
            if (i == dateRangeList.size() - 1) {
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

        // Example: 600 over 202402 (29 days) and 202403 (31 days) is 10 a day, so February gets
        // 290.00 and March the remaining 310.00.
        for (int i = 0; i < dateRangeList.size(); i++) {
            int yearMonth = dateRangeList.get(i);
            // 直接使用yearMonth计算该月的天数，无需解析年份和月份
            int daysInMonth = getDaysInMonth(yearMonth);

            BigDecimal monthAmount;
            if (i == dateRangeList.size() - 1) {
                // 调整最后一个月的金额, 处理尾数
                monthAmount = totalAmount.subtract(accumulatedAmount);
            } else {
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
        // 202402 gives YearMonth 2024-02 and 29 days; a month part outside 1 to 12 throws.
        YearMonth ym = YearMonth.of(yearMonth / 100, yearMonth % 100); // 将yyyyMM格式转换为YearMonth对象
        // 获取这个月的天数
        return ym.lengthOfMonth();
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void lumpSumActual(Long contractInfoId) {
        // Books actual rows for an approved lump-sum application: existing rows for each term's
        // period are reversed first, then one row is added per month entry with that entry's
        // amount.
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
            // Takes the latest version of the term by modification time; the term must exist.
            ContractTerms contractTerms = contractTermsMapper.selectOne(
                    new LambdaQueryWrapper<ContractTerms>()
                            .eq(ContractTerms::getTermsCode, lumpSumTerm.getTermsCode())
                            .orderByDesc(ContractTerms::getLastModifiedTime).last("limit 1"));

            //先冲回历史的累计
            saveList.addAll(reverseAccrualWorkflow(Collections.singletonList(contractTerms), actualYearMonth));

            String directCalcSalesBasis = contractTerms.getDirectCalcSalesBasis();
            // A DTO built from the term and the application line; calculation materials come from
            // the line's own range. The actual and lump-sum-apply flags give the rows the
            // LUMPSUM_APPLY extended type.
            ContractExpenseCalcDto contractExpenseCalcDto = new ContractExpenseCalcDto();
            contractExpenseCalcDto.setContractId(contractTerms.getContractId());
            contractExpenseCalcDto.setKacCode(lumpSumTerm.getBusinessCode());
            contractExpenseCalcDto.setId(contractTerms.getId());
            contractExpenseCalcDto.setTermsCode(contractTerms.getTermsCode());
            contractExpenseCalcDto.setExpenseTypeCode(contractTerms.getExpenseTypeCode());
            contractExpenseCalcDto.setExpenseTypeName(contractTerms.getExpenseTypeName());
            contractExpenseCalcDto.setIsActual(Boolean.TRUE);
            contractExpenseCalcDto.setIsLumpSumApply(Boolean.TRUE);
            contractExpenseCalcDto.setDeductionFrequency(contractTerms.getDeductionFrequency());
            //重新计算计算范围
            contractExpenseCalcDto.setCalcMaterialList(getTermMaterialList(seriesLevelSet, lumpSumTerm.getMaterialRange()));
            contractExpenseCalcDto.setBusinessZoneBitmap(contractTerms.getBusinessZoneBitmap());
            contractExpenseCalcDto.setBusinessZoneIdList(contractTerms.getBusinessZoneIdList());
            // The line's sold-to is a plain customer and is also the pay-to.
            ContractSoldToListDTO soldToDTO = new ContractSoldToListDTO(lumpSumTerm.getSoldToCode(), CustomerTypeEnum.CUSTOMER.getCode(), null);
            if (lumpSumExtendMap.containsKey(lumpSumTerm.getId())) {
                List<ContractLumpsumTermsExtend> LumpSumTermsExtends = lumpSumExtendMap.get(lumpSumTerm.getId());
                for (ContractLumpsumTermsExtend lumpSumTermsExtend : LumpSumTermsExtends) {
                    // Sell-in sales for that month only; the month text is parsed as an integer.
                    List<ExecResultSellData> calcSalesList = getSalesList(Integer.parseInt(lumpSumTermsExtend.getYearMonth()),
                            Integer.parseInt(lumpSumTermsExtend.getYearMonth()),
                            List.of(lumpSumTerm.getSoldToCode()), contractExpenseCalcDto.getCalcMaterialList(), null, Boolean.TRUE);
                    BigDecimal soldToGs = calcSalesList.stream().map(item -> item.getGsSales(directCalcSalesBasis, contractTerms.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
                    // TS is the entered amount, the financial month is the current one, and the
                    // ratio is 1.
                    saveList.addAll(toDealContractAccrualEntity(contractExpenseCalcDto, soldToDTO, Integer.parseInt(lumpSumTermsExtend.getYearMonth()), soldToGs, lumpSumTermsExtend.getAmount(), actualYearMonth, calcSalesList, BigDecimal.ONE, soldToDTO));
                }
            }
        }
        saveAccrual(saveList);
    }





    /**
     * 处理生效月份及均摊月份数据
     */
    private ContractExpenseCalcDto toDealEffectiveMonth(LocalDate today, ContractExpenseCalcDto dto, List<Integer> nowQuarterMonth, List<Integer> nowYearMonth) {
        // Sets the term's period, its actual flag, the split range for fixed terms and the month
        // range, all for the given month.
        ContractDeductionFrequencyEnum frequencyEnum = ContractDeductionFrequencyEnum.getByCode(dto.getDeductionFrequency());
        int year = today.getYear();
        int month = today.getMonthValue();
        int yearMonth = year * 100 + month;
        switch (frequencyEnum) {
            // Monthly: the month itself, always actual.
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
                // A quarterly term closes when the contract ends this month or the quarter does.
                // For a contract from 202401 to 202412, month 202406 gives 202404 to 202406,
                // actual. Month 202405 gives 202405 alone, as an estimate, with a split range of
                // 202404 to 202406.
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
                    dto.setEffectiveStartMonth(yearMonth);
                    dto.setEffectiveEndMonth(yearMonth);
                    dto.setIsActual(Boolean.FALSE);
                }
                break;
            case YEAR:
                // Yearly works the same way. The split range for fixed terms runs from the later
                // of year start and contract start to year end.
                int yearStartMonth = nowYearMonth.get(0);
                int yearEndMonth = nowYearMonth.get(nowYearMonth.size() - 1);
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
            // Other frequencies keep the loaded period.
            default:
        }
        // The month range drives every sales and target filter for the term.
        dto.setMonthRange(DateUtils.getMonthRange(dto.getEffectiveStartMonth(), dto.getEffectiveEndMonth()));
        return dto;
    }

    /**
     * 获取合同各条款分配的物料集合
     */
    private List<String> getTermMaterialList(Set<String> seriesLevelSet, List<ContractTermRangeDTO> rangeDTOList) {
        // Builds the material codes of a term's range list, or their complement when the list
        // eliminates.
        if (CollUtil.isNotEmpty(rangeDTOList)) {
            Map<String, Map<String, List<String>>> materialScopeMap = MATERIAL_SCOPE_LOCAL_MAP.get();
            // The ALL bucket is also the base list used for elimination. It is copied, so removeAll
            // below leaves the cached ALL entry whole for later terms.
            List<String> allMaterialList = new ArrayList<>(materialScopeMap.getOrDefault(MaterialScopeTabEnum.ALL.code, new HashMap<>())
                    .getOrDefault(MaterialScopeTabEnum.ALL.code, new ArrayList<>(0)));
            List<String> materialList = new ArrayList<>();
            for (ContractTermRangeDTO contractTermRangeDTO : rangeDTOList) {
                // ALL adds every enabled material; TAG looks the code up as a tag name; SKU adds
                // the code itself; a series level looks the series code up in that level's bucket.
                // Other types add nothing.
                if (StringUtils.equals(contractTermRangeDTO.getMaterialRangeType(), MaterialScopeTabEnum.ALL.code)) {
                    materialList.addAll(allMaterialList);
                } else if (StringUtils.equals(contractTermRangeDTO.getMaterialRangeType(), MaterialScopeTabEnum.TAG.code)) {
                    materialList.addAll(materialScopeMap.getOrDefault(contractTermRangeDTO.getMaterialRangeType(), new HashMap<>())
                            .getOrDefault(contractTermRangeDTO.getCode(), new ArrayList<>(0)));
                } else if (StringUtils.equals(contractTermRangeDTO.getMaterialRangeType(), MaterialScopeTabEnum.SKU.code)) {
                    materialList.add(contractTermRangeDTO.getCode());
                } else if (seriesLevelSet.contains(contractTermRangeDTO.getMaterialRangeType())) {
                    materialList.addAll(materialScopeMap.getOrDefault(contractTermRangeDTO.getMaterialRangeType(), new HashMap<>())
                            .getOrDefault(contractTermRangeDTO.getCode(), new ArrayList<>(0)));
                }
            }
            // The first entry's flag decides for the whole list. ALL [A, B, C] with SKU B
            // eliminated gives [A, C]; selected lists are returned de-duplicated.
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
        // One row per business zone of the term, each taking a share of TS by its share of GS:
        // zone GS 60 and 40 of 100 with TS 10 give 6.00 and 4.00.
        List<ContractAccrual> calcList = new ArrayList<>();
        BigDecimal tailDifferenceTs = totalTs;
        for (Long buId : term.getBusinessZoneIdList()) {
            // 根据业务区域拆分金额
            List<ExecResultSellData> sellInByBu = calcActualGsList.stream().filter(item -> ObjectUtil.equals(item.getBusinessZoneId(), buId)).collect(Collectors.toList());
            BigDecimal currentSoldToGsByBu = sellInByBu.stream().map(item -> item.getGsSales(term.getDirectCalcSalesBasis(), term.getSalesWotax())).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal point = dividePoint(currentSoldToGsByBu, totalGs, BigDecimal.ZERO);
            BigDecimal currentSoldToTsByBu = totalTs.multiply(point).setScale(2, RoundingMode.HALF_UP);
            tailDifferenceTs = tailDifferenceTs.subtract(currentSoldToTsByBu);
            calcList.add(toDealContractAccrualEntity(term, soldTo, expenseMonth, currentSoldToGsByBu, currentSoldToTsByBu, yearMonth, sellInByBu, reachingRate, mainSoldTo, buId));
        }
        // 处理尾差
        if (BigDecimal.ZERO.compareTo(tailDifferenceTs) != 0) {
            // The remainder goes to the largest row. With zero GS every share is 0, so the whole
            // TS lands on one row. An empty zone list yields no rows at all.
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
        // The bitmap holds only this zone's position.
        contractAccrual.setBusinessZoneBitmap(BitmapUtils.fromPositions(List.of(buId)));
        CustomerVO customerVO = customerVOMap.getOrDefault(soldTo.getCode(), new CustomerVO());
        contractAccrual.setSoldToName(Optional.ofNullable(customerVO.getSoldToLocalName()).orElse(""));
        contractAccrual.setDataType(Boolean.TRUE.equals(term.getIsActual()) ? ContractAccrualTypeEnum.ACTUAL.getCode() : ContractAccrualTypeEnum.ACCRUAL.getCode());
        // Normal rows use the given expense month; changed or manual rows use the term's end
        // month.
        if (!Boolean.TRUE.equals(term.getIsChanged()) && Boolean.FALSE.equals(term.getManualCalc())) {
            contractAccrual.setExpenseMonth(expenseMonth);
        } else {
            contractAccrual.setExpenseMonth(term.getEffectiveEndMonth());
        }
        contractAccrual.setFinancialMonth(yearMonth);
        // Second type, in order of precedence: changed, trace back, manual, lump-sum apply,
        // otherwise actual or accrual. Changed rows leave the extended type for reverseAndTrueUp
        // to set.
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
        // The sold-to's confirmed value, or 0 when absent; handlePercentageTerms reads it back to
        // rescale rows.
        contractAccrual.setManualCalcValue(term.getManualCalcMap().getOrDefault(contractAccrual.getSoldToCode(), BigDecimal.ZERO));
        // Actual rows pay in the later of the financial month and the expense month: expense
        // 202403 with financial 202405 gives 202405. Unchanged manual rows pay in the expense
        // month.
        if (Boolean.TRUE.equals(term.getIsActual())) {
            if (term.getIsChanged() != null && !Boolean.FALSE.equals(term.getIsChanged()) || !Boolean.TRUE.equals(term.getManualCalc())) {
                contractAccrual.setPaymentMonth(yearMonth >= contractAccrual.getExpenseMonth() ? yearMonth : contractAccrual.getExpenseMonth());
            } else {
                contractAccrual.setPaymentMonth(contractAccrual.getExpenseMonth());
            }
        } else if (Boolean.FALSE.equals(term.getIsActual())) {
            // Estimate rows pay at the end of the quarter or year, or at the term end if that
            // comes first: financial 202405 with a term ending 2024-05-15 gives 202405. Other
            // frequencies leave the payment month unset.
            LocalDate currentDate = LocalDateTimeUtil.parseDate(yearMonth.toString(), "yyyyMM");
            if (StringUtils.equals(term.getDeductionFrequency(), ContractDeductionFrequencyEnum.QUARTER.getCode())) {
                contractAccrual.setPaymentMonth(DateUtils.getLastDayOfQuarter(currentDate).isAfter(term.getEffectiveEndTime()) ? term.getEffectiveEndTime().getYear() * 100 + term.getEffectiveEndTime().getMonthValue() : DateUtils.getQuarterLastYearMonth(currentDate));
            } else if (StringUtils.equals(term.getDeductionFrequency(), ContractDeductionFrequencyEnum.YEAR.getCode())) {
                LocalDate lastDayOfYear = DateUtils.getLastDayOfYear(currentDate);
                contractAccrual.setPaymentMonth(lastDayOfYear.isAfter(term.getEffectiveEndTime()) ? term.getEffectiveEndTime().getYear() * 100 + term.getEffectiveEndTime().getMonthValue() : lastDayOfYear.getYear() * 100 + lastDayOfYear.getMonthValue());
            }
        }
        contractAccrual.setDeductionFrequency(term.getDeductionFrequency());
        contractAccrual.setPayToCode(mainSoldTo.getCode());
        // The pay-to must be in the customer cache.
        contractAccrual.setPayToName(customerVOMap.get(mainSoldTo.getCode()).getSoldToLocalName());
        // Sales are rounded to cents; TS is kept as given.
        contractAccrual.setSales(totalGs.setScale(2, RoundingMode.HALF_UP));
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


    /** 合约销售目标表 */
    /** 梳理测算费用 */

    /**  所有商品 */
    /** 所有客户大区映射关系 */

    /**
     * 到货率计提明细
     * @param contractAccrual 合同提奖
     * @param term 计提合约项
     * @param tailDifferenceTs 尾差金额
     * @param calcActualGsList 建议计提GS实际列表
     * @param totalGs 建议计提GS总数
     * @param reachingRate 达成率
     * @return 到货率计提明细
     */
    public List<ContractAccrualDetail> toDealAccrualDetail(ContractAccrual contractAccrual, ContractExpenseCalcDto term, BigDecimal tailDifferenceTs, List<ExecResultSellData> calcActualGsList,
                                                            BigDecimal totalGs, BigDecimal reachingRate) {
        // The third argument is the row's TS. totalTs keeps that value while tailDifferenceTs
        // counts down the remainder.
        List<ContractAccrualDetail> detailList = new ArrayList<>();
        BigDecimal totalTs = tailDifferenceTs;
        // Without calculation materials there are no details.
        if (CollUtil.isEmpty(term.getCalcMaterialList())) {
            return detailList;
        }
        //dt返利默认按照sellIn
        String calcSalesBasis = StringUtils.equals(term.getKacType(), KacTypeEnum.DT_REBATE.getCode()) && StringUtils.isBlank(term.getDirectCalcSalesBasis()) ? ContractCalculateBaseEnum.SELLIN.getCode() : term.getDirectCalcSalesBasis();
        // GS per material, added across rows. DT terms with a blank basis read sell-in values.
        Map<String, BigDecimal> materialSalesMap = calcActualGsList.stream().collect(Collectors.toMap(ExecResultSellIn::getMaterialCode, item1 -> item1.getGsSales(calcSalesBasis, term.getSalesWotax()), BigDecimal::add));
        //获取商品信息
        Map<String, MaterialVO> materialMap = MATERIAL_LOCAL_MAP.get();
        // One detail per calculation material, including materials without sales; saveAccrual
        // later drops their zero-TS details.
        for (String material : term.getCalcMaterialList()) {
            ContractAccrualDetail contractAccrualDetail = new ContractAccrualDetail();
            contractAccrualDetail.setId(IdWorker.getId());
            contractAccrualDetail.setContractAccrualId(contractAccrual.getId());
            contractAccrualDetail.setDeleted(0);
            contractAccrualDetail.setCalculationType(CalculationTypeEnum.AUTOMATIC_SYSTEM.getCode());
            contractAccrualDetail.setSkuCode(material);
            MaterialVO materialVO = materialMap.getOrDefault(material, new MaterialVO());
            contractAccrualDetail.setSkuName(Optional.ofNullable(materialVO.getMaterialLocalName()).orElse(""));
            contractAccrualDetail.setContractId(term.getContractId());
            contractAccrualDetail.setKacCode(term.getKacCode());
            contractAccrualDetail.setContractTermId(term.getId());
            contractAccrualDetail.setContractTermCode(term.getTermsCode());
            contractAccrualDetail.setExpenseTypeCode(term.getExpenseTypeCode());
            contractAccrualDetail.setExpenseTypeName(term.getExpenseTypeName());
            contractAccrualDetail.setSoldToCode(contractAccrual.getSoldToCode());
            contractAccrualDetail.setSoldToName(contractAccrual.getSoldToName());
            contractAccrualDetail.setDataType(contractAccrual.getDataType());
            contractAccrualDetail.setDataType2(contractAccrual.getDataType2());
            contractAccrualDetail.setDataTypeExtend(contractAccrual.getDataTypeExtend());
            contractAccrualDetail.setExpenseMonth(contractAccrual.getExpenseMonth());
            contractAccrualDetail.setFinancialMonth(contractAccrual.getFinancialMonth());
            contractAccrualDetail.setDeductionFrequency(contractAccrual.getDeductionFrequency());
            contractAccrualDetail.setPayToCode(contractAccrual.getPayToCode());
            contractAccrualDetail.setPayToName(contractAccrual.getPayToName());
            BigDecimal materialGs = materialSalesMap.getOrDefault(material, BigDecimal.ZERO);
            contractAccrualDetail.setSales(materialGs.setScale(2, RoundingMode.HALF_UP));
            // Each detail's share of the row TS is its material GS over the row GS: TS 10.00 over
            // three materials of equal GS gives 3.33 each, and 0.01 goes to the largest.
            contractAccrualDetail.setTs(totalTs.multiply(dividePoint(materialGs, totalGs, BigDecimal.ZERO)).setScale(2, RoundingMode.HALF_UP));
            contractAccrualDetail.setRatio(reachingRate);
            contractAccrualDetail.setBusinessZoneId(contractAccrual.getBusinessZoneId());
            contractAccrualDetail.setBusinessZoneBitmap(contractAccrual.getBusinessZoneBitmap());
            LocalDateTime now = LocalDateTime.now();
            contractAccrualDetail.setCreatedTime(now);
            contractAccrualDetail.setLastModifiedTime(now);
            tailDifferenceTs = tailDifferenceTs.subtract(contractAccrualDetail.getTs());
            detailList.add(contractAccrualDetail);
        }
        // 尾差补到金额最大的明细上
        if (BigDecimal.ZERO.compareTo(tailDifferenceTs) != 0) {
            // Sorted largest first, and the first detail takes the remainder; the sorted list is
            // returned.
            List<ContractAccrualDetail> sortList = detailList.stream().sorted(Comparator.comparing(ContractAccrualDetail::getTs).reversed()).collect(Collectors.toList());
            Iterator<ContractAccrualDetail> iterator = sortList.iterator();
            if (iterator.hasNext()) {
                ContractAccrualDetail item = iterator.next();
                BigDecimal add = tailDifferenceTs.add(item.getTs());
                item.setTs(add);
            }
            return sortList;
        }
        return detailList;
    }

    /**
     * 获取目标销售列表
     * @param kacType 金额类型
     * @param startMonth 开始月份
     * @param endMonth 结束月份
     * @return List<ContractSalesTarget>
     */
    public List<ContractSalesTarget> getSalesTargetList(String kacType, Integer startMonth, Integer endMonth) {
        // Targets for one contract type and month span.
        return contractSalesTargetMapper.selectSalesTargetList(kacType, startMonth, endMonth);
    }

    @Override
    public Boolean guidelineCalc(String kacCode, Integer yearMonth) {
        // Builds guideline estimates for a month in a separate table, treating targets as sales.
        if (yearMonth == null) {
            yearMonth = getActualYearMonth();
        }
        LocalDate date = LocalDateTimeUtil.parseDate(yearMonth.toString(), "yyyyMM");
        LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(date);
        //初始化所需的数据
        this.initMaterialData();
        this.initCustomer();
        this.initManualConfirm();
        // Earlier guideline rows for the month, and for the contract when one is given, are
        // removed through realDelete before recalculation.
        this.initCustomerMappingData();
        //删除该月计算过的数据
        contractGuidelineAccrualMapper.realDelete("contract_guideline_accrual",
                new LambdaQueryWrapper<ContractGuidelineAccrual>()
                        .eq(ContractGuidelineAccrual::getFinancialMonth, yearMonth)
                        .eq(StringUtils.isNotBlank(kacCode), ContractGuidelineAccrual::getKacCode, kacCode));
        //获取本月需要计算的数据
        List<ContractExpenseCalcDto> needCalcList = new ArrayList<>();
        // An effectively final copy for use in the lambdas.
        Integer finalYearMonth = yearMonth;
        // All three period dates are the first of the month. Every term is then forced into a
        // one-month estimate, and target-proportion conditions become unconditional.
        needCalcList.addAll(this.getPercentageTermsList(null, firstDayOfMonth, firstDayOfMonth, firstDayOfMonth, null, kacCode)
                .stream().peek(item -> {
                    item.setEffectiveStartMonth(finalYearMonth);
                    item.setEffectiveEndMonth(finalYearMonth);
                    item.setMonthRange(List.of(finalYearMonth));
                    item.setIsActual(Boolean.FALSE);
                    if (StringUtils.equals(CalculationConditionEnum.Target_Proportion.getCode(), item.getCalculationCondition())) {
                        item.setCalculationCondition(CalculationConditionEnum.UNCONDITIONAL.getCode());
                    }
                }).collect(Collectors.toList()));

        // Fixed terms get the same one-month treatment.
        needCalcList.addAll(this.getLumpSumTermsList(null, yearMonth, firstDayOfMonth, firstDayOfMonth, firstDayOfMonth, null, kacCode)
                .stream().peek(item -> {
                    item.setEffectiveStartMonth(finalYearMonth);
                    item.setEffectiveEndMonth(finalYearMonth);
                    item.setMonthRange(List.of(finalYearMonth));
                    item.setIsActual(Boolean.FALSE);
                    if (StringUtils.equals(CalculationConditionEnum.Target_Proportion.getCode(), item.getCalculationCondition())) {
                        item.setCalculationCondition(CalculationConditionEnum.UNCONDITIONAL.getCode());
                    }
                }).collect(Collectors.toList()));
        //计算出梳理测算费用
        List<ContractAccrual> contractAccruals = this.guidelineCalcBySingleMonth(needCalcList, yearMonth);
        if (CollUtil.isNotEmpty(contractAccruals)) {
            List<ContractGuidelineAccrual> contractGuidelineAccruals = contractAccruals.stream().map(item -> {
                ContractGuidelineAccrual contractGuidelineAccrual = new ContractGuidelineAccrual();
                // Properties are copied except the id, and each guideline row gets a new id.
                BeanUtils.copyProperties(item, contractGuidelineAccrual, "id");
                contractGuidelineAccrual.setId(IdWorker.getId(contractGuidelineAccrual));
                return contractGuidelineAccrual;
            }).collect(Collectors.toList());
            contractGuidelineAccrualMapper.batchInsert(contractGuidelineAccruals);
        }
        cleanupThreadLocalData();
        return null;
    }

    @Override
    public List<ContractAccrual> guidelineCalcBySingleMonth(List<ContractExpenseCalcDto> termList, Integer yearMonth) {
        // Rates terms against their targets instead of recorded sales.
        List<ContractAccrual> calcList = new ArrayList<>();
        if (CollUtil.isNotEmpty(termList)) {
            List<CustomerMappingVO> customerMappingList = CUSTOMER_MAPPING_LOCAL_MAP.get();
            Map<String, Map<Long, List<String>>> relatedCustomerMap = customerMappingList.stream().collect(Collectors.groupingBy(CustomerMappingVO::getGroupCode, Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new),
                    list -> list.stream().collect(Collectors.groupingBy(BaseBusinessZonePojo::getBusinessZoneBitmap, Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new),
                            list1 -> list1.stream().map(CustomerMappingVO::getSoldToCode).distinct().collect(Collectors.toList()))))
            )));
            //获取本月dt目标
            List<ContractSalesTarget> dtSalesTargetList = this.getSalesTargetList(KacTypeEnum.DT_REBATE.getCode(), yearMonth, yearMonth);
            //获取ka目标信息
            Map<Long, List<ContractSalesTarget>> kaSalesTargetMap = this.getSalesTargetList(KacTypeEnum.KA_CONTRACT.getCode(), yearMonth, yearMonth).stream().collect(Collectors.groupingBy(ContractSalesTarget::getContractId));
            termList.forEach(term -> {
                Map<String, List<String>> termRelatedCustomerMap = this.getRelatedCustomerMap(term, relatedCustomerMap);
                //自己和关联的soldto
                List<String> termAllSoldToList = termRelatedCustomerMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
                List<String> termSoldToList = term.getSoldToList().stream().map(ContractSoldToListDTO::getCode).collect(Collectors.toList());
                List<ExecResultSellData> calcSalesList = new ArrayList<>();
                List<ExecResultSellData> relatedCustomerCalcSalesList = new ArrayList<>();
                // The first calculation material tags the rows built from targets, so each term
                // needs at least one.
                String calcMaterial = term.getCalcMaterialList().get(0);
                if (StringUtils.equals(term.getKacType(), KacTypeEnum.DT_REBATE.getCode())) {
                    // DT: single-customer targets of the term's customers and members; the later
                    // target wins when codes repeat.
                    Map<String, ContractSalesTarget> salesTargetMap = dtSalesTargetList.stream().filter(item -> {
                        return termAllSoldToList.contains(item.getSoldToList().get(0).getCode()) || termSoldToList.contains(item.getSoldToList().get(0).getCode());
                    }).collect(Collectors.toMap(item -> item.getSoldToList().get(0).getCode(), item -> item, (k1, k2) -> k2));
                    //计算关联soldTo为本身,按照自己目标去算
                    termSoldToList.forEach(soldToCode -> {
                        List<String> relatedSoldToList = termRelatedCustomerMap.getOrDefault(soldToCode, new ArrayList<>(0));
                        ContractSalesTarget salesTarget = salesTargetMap.get(soldToCode);
                        if (salesTarget != null) {
                            // The sold-to's own target becomes its sales row.
                            calcSalesList.add(this.createExecResultSellIn(yearMonth, soldToCode, salesTarget.getAmount(), calcMaterial, term.getCalcContainFreeGoods(), term.getBusinessZoneBitmap()));
                        }
                        // Member targets become related rows, recorded under the sold-to's code.
                        relatedCustomerCalcSalesList.addAll(relatedSoldToList.stream().filter(relatedSoldTo -> !relatedSoldTo.equals(soldToCode) && salesTargetMap.containsKey(relatedSoldTo)).map(relatedSoldTo -> this.createExecResultSellIn(yearMonth, soldToCode, salesTargetMap.get(relatedSoldTo).getAmount(), calcMaterial, term.getCalcContainFreeGoods(), term.getBusinessZoneBitmap())).collect(Collectors.toList()));
                    });
                } else {
                    term.getSoldToList().forEach(soldToDTO -> {
                        // KA: toDealTargetMap, run with empty sales, fills in this month's
                        // targets.
                        List<ContractSoldToListDTO> ownerAndStrategicCustomers = this.getOwnerAndStrategicCustomer(term, soldToDTO);
                        Map<Integer, Map<String, BigDecimal>> mainCustomerTargetGsMap = new HashMap<>(1);
                        //获取目标金额
                        this.toDealTargetMap(term, soldToDTO, new ArrayList<>(0), new ArrayList<>(0), ownerAndStrategicCustomers, termRelatedCustomerMap, kaSalesTargetMap, new HashMap<>(0), term.getMonthRange(), mainCustomerTargetGsMap,
                                new HashMap<>(0), new HashMap<>(0), new HashMap<>(0), false);
                        if (CollUtil.isNotEmpty(mainCustomerTargetGsMap)) {
                            calcSalesList.add(this.createExecResultSellIn(yearMonth, soldToDTO.getCode(), mainCustomerTargetGsMap.get(yearMonth).get(soldToDTO.getCode()), calcMaterial, term.getCalcContainFreeGoods(), term.getBusinessZoneBitmap()));
                        }
                    });
                }
                //按照目标销售计算
                if (term.getCalcType().equals(ContractFixEnum.PERCENTAGE.getCode())) {
                    // Target lists and maps are passed empty. The terms are estimates, so
                    // percentage TS is GS times the direct supply point.
                    calcList.addAll(this.handlePercentageTerms(term, yearMonth, new ArrayList<>(0), calcSalesList, new ArrayList<>(0), relatedCustomerCalcSalesList, new HashMap<>(0), new HashMap<>(0),termRelatedCustomerMap,new HashMap<>()));
                } else {
                    // Fixed terms split their amount the same way as in the monthly calculation.
                    calcList.addAll(this.handleFixedTerms(term, yearMonth, new ArrayList<>(0), calcSalesList, new ArrayList<>(0), relatedCustomerCalcSalesList,  new HashMap<>(0), new HashMap<>(0),termRelatedCustomerMap,new HashMap<>()));
                }

            });
        }
        return calcList;
    }


    private ExecResultSellData createExecResultSellIn(Integer yearMonth, String soldToCode, BigDecimal amount, String calcMaterial, boolean containFreeGoods, Long businessZoneBitmap) {
        // Builds a sales row from a target amount, with all four value fields set to it. The
        // giveaway flag follows the term's setting, so the giveaway filter keeps the row either
        // way.
        ExecResultSellData gsEntity = new ExecResultSellData();
        gsEntity.setTpmFinancialMonth(yearMonth);
        gsEntity.setSoldToCode(soldToCode);
        gsEntity.setGsvWithTax(amount);
        gsEntity.setGsvWithoutTax(amount);
        gsEntity.setNivWithTax(amount);
        gsEntity.setNivWithoutTax(amount);
        gsEntity.setMaterialCode(calcMaterial);
        gsEntity.setIsGiveaway(containFreeGoods ? YesOrNo.YES.getCode() : YesOrNo.NO.getCode());
        // The target counts in the term's business zones, the way actual sales are matched to a term.
        gsEntity.setBusinessZoneBitmap(businessZoneBitmap);
        return gsEntity;
    }


}
