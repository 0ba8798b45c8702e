/*
 * Lists accruals awaiting closure and enriches each row, assembles closure forms, validates and
 * calculates closure amounts, saves contract and rebate closures, and exports both lists to Excel.
 * pageList, contractSelectInfo, selectByClosureCode and contractExport all follow one path: they
 * fetch accrual rows from ContractAccrualService, look up the sold-to customers by code, then run
 * initData. initData batch-loads terms, closure items, sales targets, SKU names and manual-confirm
 * rows, then fills every row in a single pass. save runs closureAmountCalculation for KA
 * contracts, resets the accruals' closure status, persists through ContractClosureService and
 * rewrites the per-month split rows. saveRebateClosure rebuilds its row list through pageList from
 * the stored filter before updating statuses and saving, so listing and submission share the same
 * enrichment rules.
 */
package com.renrelin.sip.contract.application.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.domain.closure.entity.ClosureInfo;
import com.renrelin.sip.closure.domain.closure.repository.ClosureInfoMapper;
import com.renrelin.sip.closure.domain.closure.service.ContractClosureService;
import com.renrelin.sip.closure.dto.ContractClosureAmountDto;
import com.renrelin.sip.closure.dto.ContractClosureApprovalDto;
import com.renrelin.sip.closure.dto.ContractClosureCalcDto;
import com.renrelin.sip.closure.dto.ContractClosureDto;
import com.renrelin.sip.closure.dto.ContractClosureInfoDto;
import com.renrelin.sip.closure.dto.ContractSelectInfoDto;
import com.renrelin.sip.closure.dto.query.ContractClosureInfoQuery;
import com.renrelin.sip.closure.enums.ClosureTypeEnum;
import com.renrelin.sip.closure.enums.ClosureWithTaxAmountlimitationEnum;
import com.renrelin.sip.closure.enums.ContractClosureStatusEnum;
import com.renrelin.sip.closure.vo.ClosureContractItemVO;
import com.renrelin.sip.closure.vo.ClosureContractSplitVO;
import com.renrelin.sip.closure.vo.ClosureInfoVO;
import com.renrelin.sip.closure.vo.ClosureInfototalVO;
import com.renrelin.sip.closure.vo.ContractClosureAmountVO;
import com.renrelin.sip.closure.vo.ContractClosureExcelVO;
import com.renrelin.sip.closure.vo.ContractClosureInfoVO;
import com.renrelin.sip.closure.vo.ContractClosureVO;
import com.renrelin.sip.closure.vo.RebateClosureExcelVO;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.application.ContractClosureApiService;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractRebateManualConfirmMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractSalesTargetMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustTermsMapper;
import com.renrelin.sip.contract.domain.contract.repository.RebateStatisticsMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractAccrualService;
import com.renrelin.sip.contract.domain.contract.service.ContractService;
import com.renrelin.sip.contract.domain.contract.service.DiffContractService;
import com.renrelin.sip.contract.domain.contract.service.calc.CalcService;
import com.renrelin.sip.contract.dto.ContractLayerSettingsDto;
import com.renrelin.sip.contract.dto.ContractThresholdLevelSettingDto;
import com.renrelin.sip.contract.dto.ContractTraceSettingsDto;
import com.renrelin.sip.contract.enums.AmountOrRateEnum;
import com.renrelin.sip.contract.enums.CalculationConditionEnum;
import com.renrelin.sip.contract.enums.CalculationTypeEnum;
import com.renrelin.sip.contract.enums.ContractAccrualTypeEnum;
import com.renrelin.sip.contract.enums.ContractCalculationStatusEnum;
import com.renrelin.sip.contract.enums.ContractDeductionFrequencyEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmModelEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.contract.vo.RebateContractStatusVo;
import com.renrelin.sip.contract.vo.RebateManualConfirmAppendVO;
import com.renrelin.sip.contract.vo.RebateSalesTargetVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.ActivityMaterialVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.enums.BaseStatus;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

import static com.renrelin.sip.closure.enums.ContractClosureStatusEnum.CLOSURED;
import static com.renrelin.sip.closure.enums.ContractClosureStatusEnum.CLOSURE_NO;
import static com.renrelin.sip.closure.enums.ContractClosureStatusEnum.CLOSURING;
import static com.renrelin.sip.closure.enums.ContractClosureStatusEnum.OPEN;
import static com.renrelin.sip.contract.enums.KacTypeEnum.DT_REBATE;

/**
 * The class keeps no mutable fields of its own. Apart from getTokenUser, inherited from
 * BaseApplicationService, each method works only from its arguments and the data it queries.
 */
@Service
@Slf4j()
public class ContractClosureApiServiceImpl extends BaseApplicationService implements ContractClosureApiService {
    /**
     * Closure domain service: supplies the option lists, closure item lookups, closure
     * persistence, and the split rows written by notRebateCycle.
     */
    @Resource
    private ContractClosureService contractClosureService;

    /**
     * Used only by updateAttachmentFile, to load a stored closure by id and write it back.
     */
    @Resource
    private ClosureInfoMapper closureInfoMapper;

    /**
     * Source of the accrual rows shown as closure entries, in summary or per-SKU form, of their
     * totals, and of the rows matching selected records.
     */
    @Resource
    private ContractAccrualService contractAccrualService;

    /**
     * Loads contract headers by id for selectByClosureCode and by kac code for determineAmount.
     */
    @Resource
    private ContractService contractService;

    /**
     * Finds the contract flagged isCalculate=1 for a kac code; contractSelectInfo and
     * closureAmountCalculation both read it.
     */
    @Resource
    private ContractInfoMapper contractInfoMapper;

    @Resource
    private RebateAdjustTermsMapper rebateAdjustTermsMapper;

    /**
     * Resolves dictionary groups to code-to-label maps; initDict requests every group the
     * enrichment helpers read.
     */
    @Resource
    private DictUtil dictUtil;

    /**
     * Resolves SKU codes to material names in getSkuMap.
     */
    @Resource
    private MaterialRelatedClient materialRelatedClient;

    /**
     * Looks up customers by sold-to code; every listing path turns the reply into a code-keyed map
     * before calling initData.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    /**
     * Returns manual-confirm rows for a list of terms codes; initData groups them by dimension for
     * the manual-confirm text.
     */
    @Resource
    private ContractRebateManualConfirmMapper contractRebateManualConfirmMapper;

    /**
     * Queried in batches of sold-to codes by getRebateSalesTargetVOS, to total sales targets per
     * row.
     */
    @Resource
    private ContractSalesTargetMapper contractSalesTargetMapper;


    /**
     * Resets accrual closure statuses during save and saveRebateClosure, and answers the accrual
     * id and row count queries.
     */
    @Resource
    private ContractAccrualMapper contractAccrualMapper;

    /**
     * Loads terms by code for list enrichment, and by contract for amount validation.
     */
    @Resource
    private ContractTermsMapper contractTermsMapper;

    /**
     * Only delegated to, by diffRelatedCustomers and materialScope.
     */
    @Resource
    private DiffContractService diffContractService;

    /**
     * Reads the closureWithTaxAmountlimitation system parameter, which picks the limit mode and
     * the split mode.
     */
    @Resource
    private SysClient sysClient;

    /**
     * Performs the amount calculation, manual calculation and trace-back; this class validates
     * around those calls.
     */
    @Resource
    private CalcService calcService;

    /**
     * Gives the signing status per year and sold-to code for rows that arrive without one.
     */
    @Resource
    private RebateStatisticsMapper rebateStatisticsMapper;

    /**
     * Supplies the business unit id-to-name map used to label business zone bitmaps.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;


    /**
     * The option lists in this group come straight from the closure domain service, unchanged.
     */
    @Override
    public List<CommonVO> conclusionStatus() {
        return contractClosureService.conclusionStatus();
    }

    @Override
    public List<CommonVO> closureType() {
        return contractClosureService.closureType();
    }

    @Override
    public List<CommonVO> closureTypeList() {
        return contractClosureService.closureTypeList();
    }

    /**
     * One option per CalculationTypeEnum constant, code paired with name, in declaration order.
     */
    @Override
    public List<CommonVO> calculationMethod() {
        return Arrays.stream(CalculationTypeEnum.values()).map(item -> new CommonVO(item.getCode(), item.getName())).collect(Collectors.toList());
    }

    /**
     * Loads one page of closure rows and enriches them in place. rebateExport and
     * resetClosureInfoList call it too, so any change here also alters the rebate export and
     * rebate submission.
     */
    @Override
    public List<ContractClosureInfoVO> pageList(ContractClosureInfoQuery query) {
        List<ContractClosureInfoVO> closurePageList;
        // Only the exact YES code chooses per-SKU rows; null or any other value gives the summary
        // rows.
        if (YesOrNo.YES.getCode().equals(query.getIsShowSku())) {
            // sku维度
            closurePageList = contractAccrualService.closureSKuPageList(query);
        } else {
            closurePageList = contractAccrualService.closurePageList(query);
        }
        // An empty page skips the customer lookup and the enrichment, so it is returned as is
        // without a remote call.
        if (CollUtil.isNotEmpty(closurePageList)) {
            // 获取售达方名称
            Map<String, CustomerVO> soldCodeMap = FeignUtil.data(
                    customerRelatedClient.queryCustomerByCode(
                            closurePageList.stream().map(ContractClosureInfoDto::getSoldToCode).distinct().collect(Collectors.toList())
                    )
            ).stream().collect(Collectors.toMap(CustomerVO::getSoldToCode, item -> item));
            // 初始加数据
            initData(closurePageList, soldCodeMap);
        }
        // The returned rows are the same objects the accrual service gave, now carrying names,
        // statuses and derived text.
        return closurePageList;
    }

    /**
     * Splits a yyyyMM integer into its year by integer division, e.g. 202405 gives 2024. Values
     * below 100000 or above 999912 fail with a localised message before the division.
     */
    private int extractYear(int yearMonth) {
        // 校验 yearMonth 是否有效
        Asserts.fail(yearMonth < 100000 || yearMonth > 999912, I18nUtil.getMessage("年月无效: ") + yearMonth);
        return yearMonth / 100; // 提取年份
    }

    /**
     * 获取售达方返利合同状态
     */
    private Map<String, Map<Integer, RebateContractStatusVo>> getRebateContractStatusVoMap(List<ContractClosureInfoVO> closureList) {
        // 获取是否签约为空的列表
        closureList = closureList.stream()
                .filter(contractClosureInfoVO -> StringUtils.isEmpty(contractClosureInfoVO.getIsSigning()))
                .collect(Collectors.toList());

        // 1. 按 expenseMonth 提取年份并分组，去重并映射 soldToCode
        Map<Integer, Set<String>> yearSoldToCodesMap = closureList.stream()
                .collect(Collectors.groupingBy(contractClosureInfoVO -> extractYear(contractClosureInfoVO.getExpenseMonth()),
                        Collectors.mapping(ContractClosureInfoDto::getSoldToCode, Collectors.toSet())));

        // 2. 执行查询并获取结果列表
        List<RebateContractStatusVo> rebateContractStatusVos = yearSoldToCodesMap.entrySet().stream()
                .flatMap(entry -> rebateStatisticsMapper.getContractStatus(entry.getKey(), new ArrayList<>(entry.getValue())).stream())
                .collect(Collectors.toList());

        // 3. 构建生成map
        return rebateContractStatusVos.stream()
                .collect(Collectors.groupingBy(RebateContractStatusVo::getSoldToCode,
                        Collectors.toMap(
                                RebateContractStatusVo::getYear,
                                Function.identity(),
                                (existing, replacement) -> existing,
                                HashMap::new)));
    }

    /**
     * 列表加载数据
     *
     * @param closureList 合同结案列表
     */
    private void initData(List<ContractClosureInfoVO> closureList, Map<String, CustomerVO> soldCodeMap) {
        // Enrichment runs in two phases. First come batch lookups for the whole list: signing
        // status per sold-to and year, dictionaries, terms, closure items, sales targets, SKU
        // names, business units and manual confirms. Then one pass per row reads only those maps,
        // so the per-row work makes no further queries. An empty list returns here before any
        // lookup.
        if (CollectionUtils.isEmpty(closureList)) {
            return;
        }

        // 按售达方查询签约状态
        Map<String, Map<Integer, RebateContractStatusVo>> rebateContractStatusVoMap = getRebateContractStatusVoMap(closureList);

        // 数据字典
        Map<String, Map<String, String>> dictMap = initDict();
        // Keyed by terms code. Rows whose terms are missing get an empty ContractTerms later,
        // which renders as no threshold, no trace and no layering.
        Map<String, ContractTerms> contractTermsMap = getLongContractTermsMap(closureList);
        // Keyed as soldTo_expenseType_terms_bitmap, the same shape
        // generateGetClosureContractItemListKey builds per row, so each row finds its own closure
        // items.
        Map<String, List<ClosureContractItemVO>> closureContractItemListMap = getClosureContractItemListMap(closureList);

        // 已录入销量目标
        List<RebateSalesTargetVO> rebateSalesTargetVOList = getRebateSalesTargetVOS(closureList);

        // 货号表
        Map<String, String> skuMap = getSkuMap(closureList);

        // 业务单元
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();

        // 返利人工确认关系
        Map<String, List<RebateManualConfirmAppendVO>> manualConfirmMap = contractRebateManualConfirmMapper.selectManualConfirmData(
                closureList.stream().map(ContractClosureInfoDto::getTermsCode).collect(Collectors.toList()))
                .stream().collect(Collectors.groupingBy(RebateManualConfirmAppendVO::getDimension));

        // Order inside the loop matters. Closure and signing status are settled first, customer
        // status next, and checkContractCalculationStatus runs last because it reads isSigning,
        // soldToStatus and the ts that closureInfoSetting may replace.
        for (ContractClosureInfoVO closureInfoVO : closureList) {
            // 结案状态
            if (StringUtils.isEmpty(closureInfoVO.getClosureStatus())) {
                // 未结案
                closureInfoVO.setClosureStatus(CLOSURE_NO.getCode());
                // A row with no closure status at all is shown as not closed.
                closureInfoVO.setClosureStatusName(CLOSURE_NO.getMessage());
            } else {
                // 优先级最高
                ContractClosureStatusEnum contractClosureStatusEnum = Arrays.stream(closureInfoVO.getClosureStatus().split(","))
                        .distinct()
                        .map(ContractClosureStatusEnum::getByCode)
                        .max(Comparator.comparing(ContractClosureStatusEnum::getOrder))
                        .orElse(null);
                // The status column can hold several comma-separated codes. Duplicates are dropped
                // and the enum with the greatest order wins, so a value like 'x,y,x' compares only
                // x and y. If nothing maps to an enum, the raw value stays untouched.
                if (contractClosureStatusEnum != null) {
                    closureInfoVO.setClosureStatus(contractClosureStatusEnum.getCode());
                    closureInfoVO.setClosureStatusName(contractClosureStatusEnum.getMessage());
                }
            }

            // 签约状态缺失
            if (StringUtils.isEmpty(closureInfoVO.getIsSigning())) {
                // 获取售达方对应年份的合同状态
                Map<Integer, RebateContractStatusVo> contractStatusVoMap = rebateContractStatusVoMap.get(closureInfoVO.getSoldToCode());
                // The year comes from expenseMonth, matching how getRebateContractStatusVoMap
                // grouped its queries. Only rows without isSigning were queried, once per year
                // with that year's distinct sold-to codes. The result map is keyed by sold-to and
                // then year, and keeps the first status when one repeats.
                int year = extractYear(closureInfoVO.getExpenseMonth());
                // A row whose sold-to or year has no status record falls through to the not-signed
                // default.
                if (CollUtil.isNotEmpty(contractStatusVoMap) && contractStatusVoMap.containsKey(year)) {
                    RebateContractStatusVo rebateContractStatusVo = contractStatusVoMap.get(year);
                    closureInfoVO.setIsSigning(rebateContractStatusVo.getContractStatus());
                    closureInfoVO.setIsSigningName(rebateContractStatusVo.getContractStatusName());
                } else {
                    // 签约状态(默认是否)
                    closureInfoVO.setIsSigning(YesOrNo.NO.getCode());
                    // The label for the not-signed default is fixed text here, not taken from the
                    // dictionary.
                    closureInfoVO.setIsSigningName("未签约");
                }
            }

            // 当前累加后的计提金额
            closureInfoVO.setSystemCalculateAmount(closureInfoVO.getTs());

            // 售达方信息
            if (null != soldCodeMap.get(closureInfoVO.getSoldToCode())) {
                // Customers missing from the lookup leave the name and status fields as they were
                // queried.
                CustomerVO customerVO = soldCodeMap.get(closureInfoVO.getSoldToCode());
                closureInfoVO.setSoldToName(customerVO.getSoldToLocalName());
                closureInfoVO.setSoldToStatus(customerVO.getStatus().getCode());
                closureInfoVO.setSoldToStatusName(customerVO.getStatusName());
            }
            // 数据字典翻译
            dictionaryValueSetting(closureInfoVO, dictMap);

            // 计算返利类型
            if (DT_REBATE.getCode().equals(closureInfoVO.getKacType())) {
                // 筛选当前售达方对应年月的销量目标
                Set<Integer> yearMonthSet = new HashSet<>(getYearMonthList(closureInfoVO));
                // Terms absent from the map fall back to an empty ContractTerms, so the text
                // builders still run and produce their 'none' forms.
                ContractTerms contractTerms = contractTermsMap.getOrDefault(closureInfoVO.getTermsCode(), new ContractTerms());
                // Sales targets are narrowed to this row's sold-to and to the months from
                // getYearMonthList; the target's string yearMonth is compared as an integer. E.g.
                // expenseMonthList '202401,202402' keeps the targets for both months.
                List<RebateSalesTargetVO> currentSalesTargetVOList = rebateSalesTargetVOList.stream().filter(item -> yearMonthSet.contains(Integer.parseInt(item.getYearMonth()))
                        && item.getSoldToCode().equals(closureInfoVO.getSoldToCode())).collect(Collectors.toList());

                // Only DT_REBATE rows get the rebate text, the target total, the ACTUAL data type
                // and the default closure amount; other kac types skip all of it.
                rebateHandle(closureInfoVO, dictMap, contractTerms, currentSalesTargetVOList, skuMap, manualConfirmMap);
            }

            // 结案处理
            closureInfoSetting(closureInfoVO, dictMap, closureContractItemListMap.getOrDefault(generateGetClosureContractItemListKey(closureInfoVO), List.of()));

            // 检查数据是否完整
            checkContractCalculationStatus(closureInfoVO);

            // 业务单元
            if (ObjectUtil.isNotEmpty(closureInfoVO.getBusinessZoneBitmap())) {
                // From the bitmap positions, the first becomes the zone id and all of them are
                // labelled, with unknown ids shown as the number. E.g. positions [1, 4] where only
                // 1 has a name give that name followed by ',4'.
                List<Long> positions = BitmapUtils.toPositions(closureInfoVO.getBusinessZoneBitmap());
                closureInfoVO.setBusinessZoneId(positions.get(0));
                closureInfoVO.setBusinessZoneName(positions.stream()
                        .map(bu -> buNameMap.getOrDefault(bu, String.valueOf(bu)))
                        .collect(Collectors.joining(",")));
            }
        }


    }

    /**
     * Maps the distinct SKU codes of the rows to material names with one remote query. No SKUs
     * means no call and an empty map. Duplicate material codes in the reply would make
     * Collectors.toMap throw.
     */
    @NotNull
    private Map<String, String> getSkuMap(List<ContractClosureInfoVO> closureList) {
        // 所有货号转化成货号名称
        List<String> skuList = closureList.stream()
                .map(ContractClosureInfoDto::getSkuCode).distinct().collect(Collectors.toList());
        if (CollUtil.isEmpty(skuList)) {
            return Collections.emptyMap();
        }

        // Only the SKU list filter is passed; the other query parameters are left null.
        List<ActivityMaterialVO> data = FeignUtil.data(
                materialRelatedClient.getMaterialData(null,
                        null, null, skuList, null));

        return data.stream().collect(Collectors.toMap(ActivityMaterialVO::getMaterialCode, ActivityMaterialVO::getMaterialName));
    }

    /**
     * Builds the lookup key soldTo_expenseType_terms_bitmap; a null part becomes the text 'null'.
     * E.g. codes A, B and C with no bitmap give 'A_B_C_null'. getClosureContractItemListMap must
     * build the identical shape from closure items.
     */
    private String generateGetClosureContractItemListKey(ContractClosureInfoVO entity) {
        return String.join("_", entity.getSoldToCode(), entity.getExpenseTypeCode(), entity.getTermsCode(), String.valueOf(entity.getBusinessZoneBitmap()));
    }

    /**
     * 获取VO
     */
    private List<RebateSalesTargetVO> getRebateSalesTargetVOS(List<ContractClosureInfoVO> closureList) {
        // Collects sales targets for every sold-to and month across the list, in parallel batches.
        // Each batch holds up to 1000 sold-to codes and carries the full month list, so 2500 codes
        // make three queries of 1000, 1000 and 500. Pairs fetched here that do not belong to a row
        // are dropped by the per-row filter in initData.
        if (CollUtil.isEmpty(closureList)) {
            return Collections.emptyList();
        }
        // 定义两个 set 来去重
        Set<Integer> yearMonthSet = new HashSet<>();
        Set<String> soldToCodeSet = new HashSet<>();

        // 填充 ID 并去重
        for (ContractClosureInfoVO contractClosureInfoVO : closureList) {
            yearMonthSet.addAll(getYearMonthList(contractClosureInfoVO));
            soldToCodeSet.add(contractClosureInfoVO.getSoldToCode());
        }

        // With no months or no sold-to codes, no query is made.
        if (CollUtil.isEmpty(yearMonthSet) || CollUtil.isEmpty(soldToCodeSet)) {
            return Collections.emptyList();
        }

        List<Integer> yearMonthList = new ArrayList<>(yearMonthSet);
        List<String> soldToCodeList = new ArrayList<>(soldToCodeSet);

        // 分片查询
        int batchSize = 1000;
        List<List<String>> partitionKeys = Lists.partition(soldToCodeList, batchSize);
        // 创建线程池
        ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        // 创建异步任务列表
        List<CompletableFuture<List<RebateSalesTargetVO>>> futures = new ArrayList<>();
        // 提交每个分区任务到线程池
        for (List<String> batchKeys : partitionKeys) {
            // A fixed pool sized to the processor count is created per call; each batch runs on
            // it, and shutdown follows once every future has been joined.
            CompletableFuture<List<RebateSalesTargetVO>> future = CompletableFuture.supplyAsync(
                    () -> contractSalesTargetMapper.queryBySoldToCodeListAndYearMonthList(batchKeys, yearMonthList)
                    , executorService);
            futures.add(future);
        }
        // 汇总结果
        List<RebateSalesTargetVO> result = futures.stream()
                .map(CompletableFuture::join)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        // 关闭线程池
        executorService.shutdown();
        // Results are concatenated in batch order because the futures are joined in submission
        // order; a failed batch surfaces as a CompletionException from join.
        return result;
    }

    /**
     * Returns the months a row covers. A non-blank expenseMonthList such as '202401,202402' gives
     * [202401, 202402]; otherwise only the financial month is used. Any non-numeric part throws
     * NumberFormatException.
     */
    private static List<Integer> getYearMonthList(ContractClosureInfoVO contractClosureInfoVO) {
        List<Integer> yearMonthList = new ArrayList<>();
        // 计算月份
        String expenseMonthList = contractClosureInfoVO.getExpenseMonthList();
        if (StringUtils.isNotBlank(expenseMonthList)) {
            yearMonthList.addAll(Arrays.stream(expenseMonthList.split(",")).map(Integer::valueOf).collect(Collectors.toList()));
        } else {
            yearMonthList.add(contractClosureInfoVO.getFinancialMonth());
        }
        return yearMonthList;
    }

    /**
     * 获取VO
     */
    @NotNull
    private Map<String, List<ClosureContractItemVO>> getClosureContractItemListMap(List<ContractClosureInfoVO> closureList) {
        // Loads the closure items for every row key, in batches of up to 1000 distinct keys run on
        // a per-call thread pool. The items are then grouped by the same key shape, so initData
        // can match each row to its items.
        if (CollUtil.isEmpty(closureList)) {
            return new HashMap<>();
        }

        List<String> keys = closureList.stream()
                .map(this::generateGetClosureContractItemListKey)
                .distinct()
                .collect(Collectors.toList());
        if (keys.isEmpty()) {
            return new HashMap<>();
        }

        // 分片查询
        int batchSize = 1000;
        List<List<String>> partitionKeys = Lists.partition(keys, batchSize);
        // 创建线程池
        ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        // 创建异步任务列表
        List<CompletableFuture<List<ClosureContractItemVO>>> futures = new ArrayList<>();
        // 提交每个分区任务到线程池
        for (List<String> batchKeys : partitionKeys) {
            CompletableFuture<List<ClosureContractItemVO>> future = CompletableFuture.supplyAsync(
                    () -> contractClosureService.selectClosureContractItemNew(batchKeys), executorService);
            futures.add(future);
        }
        // 汇总结果
        List<ClosureContractItemVO> contractItemVOList = futures.stream()
                .map(CompletableFuture::join)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        // 关闭线程池
        executorService.shutdown();

        // The item-side key uses customerCode, expenseTypeCode, contractTermCode and the bitmap,
        // in that order, mirroring the row key. Changing either side alone would leave rows
        // without their items.
        return contractItemVOList.stream()
                .collect(Collectors.groupingBy(item ->
                        String.join("_", item.getCustomerCode(), item.getExpenseTypeCode(), item.getContractTermCode(), String.valueOf(item.getBusinessZoneBitmap()))));
    }

    /**
     * 查询返利条款Map
     * Map<返利条款编码, 返利条款> ,
     */
    @NotNull
    private Map<String, ContractTerms> getLongContractTermsMap(List<ContractClosureInfoVO> closureList) {
        // Null terms codes are dropped before querying; no codes means an empty map and no query.
        List<String> contractTermCodes = closureList.stream().map(ContractClosureInfoDto::getTermsCode)
                .filter(Objects::nonNull).distinct().collect(Collectors.toList());
        if (CollUtil.isNotEmpty(contractTermCodes)) {
            List<ContractTerms> contractTermsList = contractTermsMapper.selectContractTermsByTermsCode(contractTermCodes);
            // Terms without an expense type code are left out, and a duplicate terms code keeps
            // the first one returned.
            return contractTermsList.stream().filter(item -> item.getExpenseTypeCode() != null).collect(Collectors.toMap(ContractTerms::getTermsCode, item -> item, (v1, v2) -> v1));
        }
        return Collections.emptyMap();

    }

    /**
     * Each enrichment helper reads its map by one of these group names, so this list must grow
     * whenever a new lookup is added.
     */
    private Map<String, Map<String, String>> initDict() {
        return dictUtil.getByCodes(List.of(
                "payment_method", "is_or_not", "tax_rate",
                // 基准销售额
                "contract_calculate_base", "calculationCondition", "contract_fix_or_percentage",
                "contract_deduction_frequency", "contract_layer_type", "amount_or_rate",
                // 追溯条件 等成功率目标的枚举
                "rebate_frequency", "rebate_frequency_symbol",
                // 条件组合
                "contract_conditional_combo"
        ));
    }

    /**
     * 数据字典翻译
     */
    private void dictionaryValueSetting(
            ContractClosureInfoVO closureInfoVO
            , Map<String, Map<String, String>> dictMap

    ) {
        // Every map read here comes from a group requested by initDict.
        Map<String, String> isOrNot = dictMap.get("is_or_not");
        Map<String, String> paymentMethod = dictMap.get("payment_method");
        Map<String, String> calculationCondition = dictMap.get("calculationCondition");
        Map<String, String> calcType = dictMap.get("contract_fix_or_percentage");
        Map<String, String> contractDeductionFrequency = dictMap.get("contract_deduction_frequency");
        Map<String, String> taxRateMap = dictMap.get("tax_rate");
        Map<String, String> contractCalculateBase = dictMap.get("contract_calculate_base");

        // isOrNot
        closureInfoVO.setSalesWotaxName(isOrNot.get(closureInfoVO.getSalesWotax()));

        // 当前选择的支付方式
        List<String> paymentMethodList = closureInfoVO.getPaymentMethod();
        if (!CollectionUtils.isEmpty(paymentMethodList)) {
            List<String> paymentMethodNames = new LinkedList<>();
            // Payment codes without a dictionary label are shown as the code itself.
            paymentMethodList.forEach(payment -> paymentMethodNames.add(paymentMethod.getOrDefault(payment, payment)));
            closureInfoVO.setPaymentMethodName(paymentMethodNames);
        }

        if (null != closureInfoVO.getTaxRate()) {
            // Tax rates are scaled to two places, half-up, before the lookup, e.g. 0.125 becomes
            // '0.13' and 0.13 stays '0.13'. The dictionary keys must therefore be two-decimal
            // strings.
            closureInfoVO.setTaxRateName(taxRateMap.get(closureInfoVO.getTaxRate().setScale(2, RoundingMode.HALF_UP).toString()));
        }
        closureInfoVO.setDeductionFrequencyName(contractDeductionFrequency.getOrDefault(closureInfoVO.getDeductionFrequency(), closureInfoVO.getDeductionFrequency()));
        closureInfoVO.setCalcTypeName(calcType.getOrDefault(closureInfoVO.getCalcType(), closureInfoVO.getCalcType()));
        // The data type name comes from the enum, not the dictionary; rebateHandle later
        // overwrites it for rebate rows.
        closureInfoVO.setDataTypeName(ContractAccrualTypeEnum.getMessageByCode(closureInfoVO.getDataType()));
        // Unlike the neighbouring fields, a missing label here leaves the name null instead of
        // echoing the code.
        closureInfoVO.setDirectCalcSalesBasisName(contractCalculateBase.get(closureInfoVO.getDirectCalcSalesBasis()));
        closureInfoVO.setCalculationConditionName(calculationCondition.getOrDefault(closureInfoVO.getCalculationCondition(), closureInfoVO.getCalculationCondition()));
    }

    /**
     * 设置结案信息
     */
    private void closureInfoSetting(ContractClosureInfoVO closureInfoVO
            , Map<String, Map<String, String>> dictMap
            , List<ClosureContractItemVO> contractItemVOList
    ) {
        // Overlays closure item values onto a row. The item whose accrual financial month equals
        // the row's supplies ts, reaching rate and closure code, and fills amounts, payment
        // method, tax rate and sales only where the row's value is still empty. For rows that are
        // closing or closed, the first item's payment method and tax rate then override the
        // selection.
        Map<String, String> taxRateMap = dictMap.get("tax_rate");
        Map<String, String> paymentMethod = dictMap.get("payment_method");

        // Items without an accrual JSON are skipped; the first match by financial month wins.
        ClosureContractItemVO closureContractItem = contractItemVOList.stream()
                .filter(f -> null != f.getContractAccrualJson() && closureInfoVO.getFinancialMonth().equals(f.getContractAccrualJson().getFinancialMonth())).findFirst().orElse(null);

        // 当前选择的支付方式
        closureInfoVO.setCurrentPaymentMethod(closureInfoVO.getPaymentMethod());
        // The row's own payment method is recorded as the current one before any item value can
        // replace it.
        closureInfoVO.setCurrentPaymentMethodName(closureInfoVO.getPaymentMethodName());
        if (null != closureContractItem) {
            // ts is replaced by the item's amount. systemCalculateAmount was copied from the
            // original ts earlier in initData, so it keeps the accrual figure.
            closureInfoVO.setTs(closureContractItem.getSystemCalculateAmount());
            closureInfoVO.setReachingRate(closureContractItem.getReachingRate());
            // Objects.equals with BigDecimal.ZERO also compares scale, so only a plain 0 is
            // overwritten. A 0 takes the item amount, while 0.00 or null keep their value.
            if (null != closureContractItem.getClosureWithTaxAmount() && Objects.equals(closureInfoVO.getClosureWithTaxAmount(), BigDecimal.ZERO)) {
                closureInfoVO.setClosureWithTaxAmount(closureContractItem.getClosureWithTaxAmount());
            }
            if (null != closureContractItem.getClosureWithoutTaxAmount()) {
                closureInfoVO.setClosureWithoutTaxAmount(closureContractItem.getClosureWithoutTaxAmount());
            }

            // The item's payment method only fills a row that has none.
            if (StringUtils.isNotBlank(closureContractItem.getPaymentMethod())
                    && CollUtil.isEmpty(closureInfoVO.getPaymentMethod())
            ) {
                closureInfoVO.setPaymentMethod(ListUtil.of(closureContractItem.getPaymentMethod()));
                closureInfoVO.setPaymentMethodName(ListUtil.of(paymentMethod.get(closureContractItem.getPaymentMethod())));
            }
            // The same scale-sensitive zero check as for the amount applies; a null selectTaxRate
            // is not replaced here.
            if (null != closureContractItem.getTaxRate() && Objects.equals(closureInfoVO.getSelectTaxRate(), BigDecimal.ZERO)) {
                closureInfoVO.setSelectTaxRate(closureContractItem.getTaxRate());
                closureInfoVO.setSelectTaxRateName(taxRateMap.get(closureContractItem.getTaxRate().setScale(2, RoundingMode.HALF_UP).toString()));
            }
            if (null != closureContractItem.getSalesAmount() && Objects.equals(closureInfoVO.getSalesAmount(), BigDecimal.ZERO)) {
                closureInfoVO.setSalesAmount(closureContractItem.getSalesAmount());
            }
            closureInfoVO.setClosureCode(closureContractItem.getClosureCode());
        }

        // For closing or closed rows, the first item, not the month-matched one, decides the
        // selected payment method and tax rate, overriding the fill above.
        if (!CollectionUtils.isEmpty(contractItemVOList)
                && ListUtil.of(CLOSURING.getCode()
                        , CLOSURED.getCode()
                ).contains(closureInfoVO.getClosureStatus())
        ) {
            // 结案信息
            ClosureContractItemVO closureContractItemVO = contractItemVOList.get(0);
            // 当前选择的支付方式
            closureInfoVO.setSelectPaymentMethod(closureContractItemVO.getPaymentMethod());
            closureInfoVO.setSelectPaymentMethodName(paymentMethod.get(closureContractItemVO.getPaymentMethod()));
            closureInfoVO.setSelectTaxRate(closureContractItemVO.getTaxRate());
            closureInfoVO.setSelectTaxRateName(taxRateMap.get(closureContractItemVO.getTaxRate().setScale(2, RoundingMode.HALF_UP).toString()));
        }
    }

    /**
     * 返利处理
     *
     * @param closureInfoVO          结案实体
     * @param dictMap                字典
     * @param contractTerms          返利条款
     * @param rebateSalesTargetVOList 销量目标
     * @param skuMap                 货号表
     * @param manualConfirmMap       人工确认关系map
     */
    private void rebateHandle(ContractClosureInfoVO closureInfoVO
            , Map<String, Map<String, String>> dictMap
            , ContractTerms contractTerms
            , List<RebateSalesTargetVO> rebateSalesTargetVOList
            , Map<String, String> skuMap
            , Map<String, List<RebateManualConfirmAppendVO>> manualConfirmMap

    ) {
        // 计算方式
        closureInfoVO.setCalculationTypeName(CalculationTypeEnum.getMessageByCode(closureInfoVO.getCalculationType()));
        // 将实时方式改成实际方式
        closureInfoVO.setDataType(ContractAccrualTypeEnum.ACTUAL.getCode());
        // 数据类型
        closureInfoVO.setDataTypeName(ContractAccrualTypeEnum.getMessageByCode(closureInfoVO.getDataType()));
        // Sales targets for the row's months are summed, skipping null amounts. With no targets,
        // the field keeps its queried value.
        if (CollUtil.isNotEmpty(rebateSalesTargetVOList)) {
            // 销量目标
            closureInfoVO.setSalesTargetAmount(rebateSalesTargetVOList.stream().map(RebateSalesTargetVO::getAmount).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add));
        }

        // 货号名称
        if (!StringUtils.isEmpty(closureInfoVO.getSkuCode())){
            // The SKU name is set only when the row has a SKU and the map is non-empty; an unknown
            // SKU yields a null name.
            if (!CollectionUtils.isEmpty(skuMap)) {
                String name = skuMap.get(closureInfoVO.getSkuCode());
                closureInfoVO.setSkuName(name);
            }
        }

        // 返利条款详细信息组装
        // 坎级
        rebateHandleMontage_thresholdLevelSettings(contractTerms, closureInfoVO, dictMap);
        // 追溯
        rebateHandleMontage_traceSettings(contractTerms, closureInfoVO, dictMap);
        // 分层
        rebateHandleMontage_layerSettings(contractTerms, closureInfoVO, dictMap);
        // 人工确认
        rebateHandleMontage_manualConfirmSettings(contractTerms, closureInfoVO, dictMap, manualConfirmMap);

        // 计算默认值
        if (Objects.equals(closureInfoVO.getClosureWithTaxAmount(), BigDecimal.ZERO)) {
            // When the closure amount is a plain 0, it defaults to finallyTs. The untaxed amount
            // is then derived by dividing by 1 plus the tax rate, at two places half-up: 113 at
            // rate 0.13 gives 100.00. A null rate counts as 0.
            closureInfoVO.setClosureWithTaxAmount(closureInfoVO.getFinallyTs());
            closureInfoVO.setClosureWithoutTaxAmount(closureInfoVO.getClosureWithTaxAmount().divide(BigDecimal.ONE.add(Optional.ofNullable(closureInfoVO.getTaxRate()).orElse(BigDecimal.ZERO)), 2, RoundingMode.HALF_UP));
        }
    }

    /**
     * 返利条款详细信息-门槛等级设置
     */
    private void rebateHandleMontage_thresholdLevelSettings(ContractTerms contractTerms, ContractClosureInfoVO closureInfoVO, Map<String, Map<String, String>> dictMap) {
        // Renders the threshold levels as one string. When isThreshold is true, it writes the
        // sales rule, then one segment per level with the amount-or-rate label, '>=', the low
        // bound and the unit. The top bound and rebate percent are added only when a top bound
        // exists. Otherwise it writes the fixed no-threshold text.
        Map<String, String> amountOrRate = dictMap.get("amount_or_rate");

        StringBuilder thresholdLevelSettings = new StringBuilder();
        if (null != contractTerms.getIsThreshold()
                && Boolean.TRUE.equals(contractTerms.getIsThreshold())) {
            List<ContractThresholdLevelSettingDto> thresholdLevelSettingDtoList = contractTerms.getThresholdLevelSettings();
            // 基准销售额
            thresholdLevelSettings.append(contractTerms.getSalesCalcRules()).append(",");

            // 数量or百分比
            for (ContractThresholdLevelSettingDto contractThresholdLevelSettingDto : thresholdLevelSettingDtoList) {
                thresholdLevelSettings.append(amountOrRate.get(contractTerms.getAmountOrRate()));
                // The unit defaults to the percentage name and switches to the fixed name only
                // when amountOrRate equals the FIXED code.
                String name = AmountOrRateEnum.PERCENTAGE.getName();
                if (AmountOrRateEnum.FIXED.getCode().equals(contractTerms.getAmountOrRate())) {
                    name = AmountOrRateEnum.FIXED.getName();
                }
                // >= 门槛金额≤x<门槛金额 返点%
                thresholdLevelSettings.append(">=")
                        .append(contractThresholdLevelSettingDto.getLowThresholdAmount())
                        .append(name);
                // A level with low 100, top 200 and percent 2 ends as '>=100' unit ',<200' unit
                // ',返点:2%'. A level without a top bound prints only its low bound, so its percent
                // is not shown.
                if (null != contractThresholdLevelSettingDto.getTopThresholdAmount()) {
                    thresholdLevelSettings.append(",")
                            .append("<")
                            .append(contractThresholdLevelSettingDto.getTopThresholdAmount())
                            .append(name)
                            .append(",")
                            .append("返点:")
                            .append(contractThresholdLevelSettingDto.getPercentage())
                            .append("%");
                }
            }
        } else {
            thresholdLevelSettings.append("无坎级");
        }
        closureInfoVO.setThresholdLevelSettings(thresholdLevelSettings.toString());
    }

    /**
     * 返利条款详细信息-追溯
     */
    private void rebateHandleMontage_traceSettings(ContractTerms contractTerms, ContractClosureInfoVO closureInfoVO, Map<String, Map<String, String>> dictMap) {
        // Renders the trace settings. When isTrace equals YES, each priority group writes '优先级:'
        // with its number and a comma. Each complete rule then adds the target label, a comma, the
        // symbol label with the target value and '%,', so a value of 50 ends in '50%,'. Rules
        // missing a target, condition or value are skipped. Without tracing, only the NO label is
        // written.
        Map<String, String> rebateFrequency = dictMap.get("rebate_frequency");
        Map<String, String> rebateFrequencySymbol = dictMap.get("rebate_frequency_symbol");

        StringBuilder traceSettings = new StringBuilder();
        if (null !=contractTerms.getIsTrace()
                && YesOrNo.YES.getCode().equals(contractTerms.getIsTrace())) {
            List<ContractTraceSettingsDto> termsTraceSettings = contractTerms.getTraceSettings();

            for (ContractTraceSettingsDto termsTraceSetting : termsTraceSettings) {
                traceSettings.append("优先级:").append(termsTraceSetting.getNumber()).append(",");
                List<ContractTraceSettingsDto.TraceSettings> traceSettingsList = termsTraceSetting.getTraceSettings();
                for (ContractTraceSettingsDto.TraceSettings settings : traceSettingsList) {
                    if (StringUtils.isNotBlank(settings.getTraceTarget())
                            && StringUtils.isNotBlank(settings.getTracingConditions())
                            && null != settings.getTraceFrequencyTarget()
                    ) {
                        // 例如：返利频率:≥:50%,
                        traceSettings.append(rebateFrequency.get(settings.getTraceTarget()))
                                .append(",")
                                .append(rebateFrequencySymbol.get(settings.getTracingConditions()))
                                .append(settings.getTraceFrequencyTarget())
                                .append("%").append(",");
                    }
                }
            }
        } else {
            traceSettings.append(YesOrNo.NO.getName());
        }
        closureInfoVO.setTraceSettings(traceSettings.toString());
    }

    /**
     * 返利条款详细信息-分层
     */
    private void rebateHandleMontage_layerSettings(ContractTerms contractTerms, ContractClosureInfoVO closureInfoVO, Map<String, Map<String, String>> dictMap) {
        // When isLayer equals YES, each layer rule appends its label, sort and rebate percent,
        // with no separator between rules. Then come the downgrade flag, the downgrade threshold
        // and the manual-confirm flag, with unset flags shown as the NO label. Without layering,
        // only the NO label is written.
        Map<String, String> contractLayerType = dictMap.get("contract_layer_type");
        Map<String, String> isOrNot = dictMap.get("is_or_not");

        StringBuilder layerSettings = new StringBuilder();
        if (null !=contractTerms.getIsLayer()
                && YesOrNo.YES.getCode().equals(contractTerms.getIsLayer())
        ) {
            ContractLayerSettingsDto termsLayerSettings = contractTerms.getLayerSettings();
            for (ContractLayerSettingsDto.LayerRuleDto layerRule : termsLayerSettings.getLayerRules()) {
                layerSettings.append(contractLayerType.get(layerRule.getLayer()))
                        .append(",")
                        .append("排序: ")
                        .append(layerRule.getSort()).append(",")
                        .append("返点:")
                        .append(layerRule.getRebatePercent())
                        .append("%");
            }
            layerSettings.append("是否降级:")
                    .append(isOrNot.getOrDefault(termsLayerSettings.getIsDownGrade(), YesOrNo.NO.getName())).append(",");
            layerSettings.append("降级目标达成阈值:")
                    .append(termsLayerSettings.getDowngradingTarget()).append(",");
            layerSettings.append("人工确认:")
                    .append(isOrNot.getOrDefault(termsLayerSettings.getIsManualConfirm(), YesOrNo.NO.getName()));
        } else {
            layerSettings.append(YesOrNo.NO.getName());
        }
        closureInfoVO.setLayerSettings(layerSettings.toString());
    }

    /**
     * 返利条款详细信息-人工确认
     *
     * @param contractTerms    返利条款
     * @param closureInfoVO    结案实体
     * @param dictMap          字典数据
     * @param manualConfirmMap 手动确认数据
     */
    private void rebateHandleMontage_manualConfirmSettings(ContractTerms contractTerms, ContractClosureInfoVO closureInfoVO, Map<String, Map<String, String>> dictMap, Map<String, List<RebateManualConfirmAppendVO>> manualConfirmMap) {
        // Fills the manual-confirm text and calculationResult from the manual-confirm rows for
        // this terms, sold-to and expense month. It applies only when layering with manual
        // confirmation is on, or when the terms' calculation condition is manual judgment. The
        // first row must also carry a manualConfirm value. Otherwise the text stays empty and
        // calculationResult is untouched.
        Map<String, String> contractConditionalCombo = dictMap.get("contract_conditional_combo");

        StringBuilder manualConfirmSettings = new StringBuilder();

        if ((YesOrNo.YES.getCode().equals(contractTerms.getIsLayer())
                && contractTerms.getLayerSettings() != null
                && YesOrNo.YES.getCode().equals(contractTerms.getLayerSettings().getIsManualConfirm()))
                ||
                StringUtils.equals(CalculationConditionEnum.MANUAL_JUDGMENT.getCode(), contractTerms.getCalculationCondition())) {
            // The key is terms code, sold-to code and expense month concatenated with no
            // separator; it must equal each row's dimension as grouped in initData.
            List<RebateManualConfirmAppendVO> rebateManualConfirmAppendList =
                    manualConfirmMap.get(contractTerms.getTermsCode() + closureInfoVO.getSoldToCode() + closureInfoVO.getExpenseMonth());
            if (CollUtil.isNotEmpty(rebateManualConfirmAppendList) && StringUtils.isNotBlank(rebateManualConfirmAppendList.get(0).getManualConfirm())) {
                // An unknown model code leaves both outputs empty.
                RebateManualConfirmModelEnum rebateManualConfirmModelEnum = RebateManualConfirmModelEnum.getByCode(contractTerms.getManualModel());
                if (rebateManualConfirmModelEnum != null) {
                    switch (rebateManualConfirmModelEnum) {
                        case DISTRIBUTOR_SCOPE_RANKING ->
                                // 商圈排名
                                {
                                    // Ranking mode shows the achieve results of the row whose
                                    // indicator is the literal '19', or nothing if there is none,
                                    // plus the first row's achieve amount.
                                    RebateManualConfirmAppendVO rebateManualConfirmAppend = rebateManualConfirmAppendList.stream().filter(item -> StringUtils.equals(item.getIndicator(), "19")).findFirst().orElse(null);
                                    manualConfirmSettings.append(rebateManualConfirmAppend != null ? rebateManualConfirmAppend.getAchieveResults() : "");
                                    // Amounts are rounded to two places, half-up, and turned into
                                    // text.
                                    closureInfoVO.setCalculationResult(rebateManualConfirmAppendList.get(0).getAchieveAmount().setScale(2, RoundingMode.HALF_UP) + "");
                                }
                        case DISTRIBUTOR_SCOPE_AMOUNT -> closureInfoVO.setCalculationResult(rebateManualConfirmAppendList.get(0).getAchieveAmount().setScale(2, RoundingMode.HALF_UP) + "");
                        // Point and proportion modes list every row's indicator name and result,
                        // joined by the combo label of the earlier row. E.g. rows A, B and C give
                        // A, A's combo, B, B's combo, C. The result is 达成 only when the first
                        // row's manualConfirm is YES.
                        case AUTOMATIC_CALCULATION_OF_POINTS, AUTOMATIC_CALCULATION_OF_PROPORTION -> {
                            for (int i = 0; i < rebateManualConfirmAppendList.size(); i++) {
                                RebateManualConfirmAppendVO item = rebateManualConfirmAppendList.get(i);
                                // 指标名称 + 达成结果
                                manualConfirmSettings.append(item.getIndicatorName()).append(item.getAchieveResults());
                                if (i != rebateManualConfirmAppendList.size() - 1) {
                                    // 且
                                    manualConfirmSettings.append(contractConditionalCombo.getOrDefault(item.getConditionalCombo(), ""));
                                }
                            }
                            closureInfoVO.setCalculationResult(
                                    StringUtils.equals(YesOrNo.YES.getCode(), rebateManualConfirmAppendList.get(0).getManualConfirm()) ? "达成" : "未达成"
                            );
                        }
                        case COMPREHENSIVE_INDICATORS -> {
                            // 综合达成率指标 XXX≥YYY%，且XXX≥YYY%，
                            RebateManualConfirmAppendVO rebateManualConfirmAppendVO = rebateManualConfirmAppendList.get(0);
                            // Comprehensive mode shows the first row's rule remark and its
                            // reaching rate to two places with '%', and uses that row's remark as
                            // the result.
                            manualConfirmSettings.append(rebateManualConfirmAppendVO.getConfirmRulesRemark()).append(rebateManualConfirmAppendVO.getReachingRate().setScale(2, RoundingMode.HALF_UP)).append("%");
                            closureInfoVO.setCalculationResult(rebateManualConfirmAppendVO.getRemark());
                        }

                        case DISTRIBUTOR_HAVE_GUIDED_STORES -> closureInfoVO.setCalculationResult(rebateManualConfirmAppendList.get(0).getAchieveAmount().setScale(2, RoundingMode.HALF_UP) + "");
                        // Other models write nothing.
                        default -> {
                        }
                    }
                }
            }
        }

        // Blank text is stored as an empty string rather than as whitespace.
        closureInfoVO.setManualConfirmSettings(StringUtils.isBlank(manualConfirmSettings) ? "" : manualConfirmSettings.toString());
    }

    /**
     * 合同计算状态
     */
    private void checkContractCalculationStatus(ContractClosureInfoVO closureInfoVO) {
        // Marks a row COMPLETED only when it is signed YES, its sold-to status is ENABLED, and ts
        // is non-null and non-zero by compareTo, so 0.00 also counts as zero. Every other row is
        // IN_PROGRESS. resetClosureInfoList sets COMPLETED as its query filter.
        String soldToStatus = closureInfoVO.getSoldToStatus();
        String isSigning = closureInfoVO.getIsSigning();
        String contractCalculationStatus = null;
        if (YesOrNo.YES.getCode().equals(isSigning)
                && BaseStatus.ENABLED.getCode().equals(soldToStatus)
                && null != closureInfoVO.getTs()
                && closureInfoVO.getTs().compareTo(BigDecimal.ZERO) != 0
        ) {
            contractCalculationStatus = ContractCalculationStatusEnum.COMPLETED.getCode();
        } else {
            contractCalculationStatus = ContractCalculationStatusEnum.IN_PROGRESS.getCode();
        }
        closureInfoVO.setContractCalculationStatus(contractCalculationStatus);
        closureInfoVO.setContractCalculationStatusName(ContractCalculationStatusEnum.getMessageByCode(contractCalculationStatus));
    }

    /**
     * Prepares a new closure form. The header comes from the contract marked isCalculate=1 for the
     * first selected row's kac code. The accrual rows for the selection are re-queried and
     * enriched by initData, then copied to DTOs. An empty selection fails before any query.
     */
    @Override
    public ContractClosureVO contractSelectInfo(List<ContractSelectInfoDto> selectInfoList) {
        ContractClosureVO contractClosureVO = new ContractClosureVO();
        Asserts.fail(CollectionUtils.isEmpty(selectInfoList), "请选择要提交的记录");

        // 查询参与计算的合同
        ContractInfo contractInfo = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery()
                        .eq(ContractInfo::getKacCode, selectInfoList.get(0).getKacCode())
                        .eq(ContractInfo::getIsCalculate, 1)
                ).get(0);
        Asserts.fail(null == contractInfo, "提交记录不存在");

        // 查询计提信息
        List<ContractClosureInfoVO> closureList = new ArrayList<>(
                contractAccrualService.queryClosureListBySelectInfo(selectInfoList.stream()
                        .peek(selectInfo -> {
                            // peek clears contractTermId and expenseMonth on the caller's own
                            // objects before the query, so rows are matched on the remaining
                            // fields of each selection.
                            selectInfo.setContractTermId(null);
                            selectInfo.setExpenseMonth(null);
                        }).collect(Collectors.toList())));
        // 初始加数据
        if (!CollectionUtils.isEmpty(closureList)) {
            List<CustomerVO> data = FeignUtil.data(
                    customerRelatedClient.queryCustomerByCode(
                            closureList.stream().map(ContractClosureInfoDto::getSoldToCode).distinct().collect(Collectors.toList())
                    ));
            Map<String, CustomerVO> soldCodeMap = data.stream().collect(Collectors.toMap(CustomerVO::getSoldToCode, item -> item));
            initData(closureList, soldCodeMap);
        }

        // 合同信息
        contractClosureVO.setKacCode(contractInfo.getKacCode());
        contractClosureVO.setKacName(contractInfo.getKacName());
        // Closure code and commit date stay null here; selectByClosureCode fills them from a
        // stored closure.
        contractClosureVO.setClosureCode(null);
        contractClosureVO.setCustomerGroupCode(contractInfo.getCustomerGroupCode());
        contractClosureVO.setCustomerGroupName(contractInfo.getCustomerGroupName());
        contractClosureVO.setStartDate(contractInfo.getStartDate());
        contractClosureVO.setEndDate(contractInfo.getEndDate());
        contractClosureVO.setCommitBy(contractInfo.getCommitBy());
        contractClosureVO.setCommitUser(contractInfo.getCommitUser());
        contractClosureVO.setCommitDate(null);
        contractClosureVO.setRemark(contractInfo.getRemark());
        // Every form built here is typed KA_CONTRACT.
        contractClosureVO.setClosureType(ClosureTypeEnum.KA_CONTRACT.getCode());
        // 计提信息
        contractClosureVO.setClosureInfoList(BeanUtil.copyToList(closureList, ContractClosureInfoDto.class));
        return contractClosureVO;
    }

    /**
     * Persists a closure in one transaction. For each submitted row, it validates the amount for
     * KA contracts, derives the untaxed amount, resets the submission's accruals to not closed,
     * and copies expenseMonthList from the queried row. It then saves, removes the old split rows
     * for the closure's items, and writes new splits according to the configured limit mode.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ContractClosureVO save(ContractClosureDto conclusionDto) {
        // 查询计提信息
        Map<String, List<ContractClosureInfoVO>> contractClosureMap = contractAccrualService.queryClosureListBySelectInfo(
                        conclusionDto.getClosureInfoList().stream().map(ContractSelectInfoDto::toContractSelectInfoDto).collect(Collectors.toList())
                ).stream()
                .collect(Collectors.groupingBy(ContractClosureInfoDto::groupDimension));

        // 设置计提信息
        for (ContractClosureInfoDto closureInfoDto : conclusionDto.getClosureInfoList()) {
            // The amount lookup only succeeds when the calculated result's id equals this
            // concatenation of terms code, expense month, expense type, sold-to and bitmap.
            String groupKey = closureInfoDto.getTermsCode() + closureInfoDto.getExpenseMonth() + closureInfoDto.getExpenseTypeCode() + closureInfoDto.getSoldToCode() + closureInfoDto.getBusinessZoneBitmap();
            // KA合同类型需要校验结案金额
            if (ClosureTypeEnum.KA_CONTRACT.getCode().equals(conclusionDto.getClosureType())) {
                // 计算结案金额，同时校验结案金额
                Map<String, ContractClosureAmountVO> contractClosureAmountMap = closureAmountCalculation(ContractClosureCalcDto.toContractClosureCalc(conclusionDto))
                        .stream()
                        .collect(Collectors.toMap(ContractClosureAmountVO::getId, item -> item));
                // closureAmountCalculation runs over the whole submission once for every row, and
                // its own checks fail the save on any group or limit error.
                ContractClosureAmountVO closureAmountVO = contractClosureAmountMap.get(groupKey);
                Asserts.fail(null == closureAmountVO.getClosureWithTaxAmount(), "结案金额未填写");
            }
            // 结案金额(不含税)保存
            BigDecimal closureWithTaxAmount = closureInfoDto.getClosureWithTaxAmount();
            if (null != closureWithTaxAmount && BigDecimal.ZERO.compareTo(closureWithTaxAmount) != 0) {
                // A non-zero closure amount recomputes the untaxed amount as the amount divided by
                // 1 plus the tax rate, at two places half-up: 226 at 0.13 gives 200.00. A zero
                // amount keeps whatever untaxed value came in.
                closureInfoDto.setClosureWithoutTaxAmount(closureInfoDto.getClosureWithTaxAmount().divide(new BigDecimal(BigInteger.ONE).add(Optional.ofNullable(closureInfoDto.getTaxRate()).orElse(BigDecimal.ZERO)), 2, RoundingMode.HALF_UP));
            }
            // 判读是否为 null
            if (null == closureInfoDto.getClosureWithTaxAmount()) {
                // Nulls become zero, so the saved closure holds zero rather than null amounts.
                closureInfoDto.setClosureWithTaxAmount(BigDecimal.ZERO);
            }
            if (null == closureInfoDto.getClosureWithoutTaxAmount()) {
                closureInfoDto.setClosureWithoutTaxAmount(BigDecimal.ZERO);
            }
            // 合同计提标记为未结案
            TokenUser tokenUser = getTokenUser();
            ContractAccrual contractAccrual = new ContractAccrual();
            contractAccrual.setClosureStatus(ContractClosureStatusEnum.CLOSURE_NO.getCode());
            contractAccrual.setLastModifiedUserId(tokenUser.getUserId());
            contractAccrual.setLastModifiedUserName(tokenUser.getUserName());
            contractAccrual.setLastModifiedTime(LocalDateTime.now());
            // ids gathers the comma-separated accrual ids of every row in the submission, not only
            // the current one, so each pass updates the same set.
            List<Long> ids = conclusionDto.getClosureInfoList().stream().flatMap(map -> Arrays.stream(map.getAccrualId().split(","))).map(Long::valueOf).collect(Collectors.toList());

            // The accruals go back to CLOSURE_NO, stamped with the current user and time; the
            // domain save below then records the closure.
            contractAccrualMapper.update(contractAccrual, Wrappers.<ContractAccrual>lambdaQuery()
                    .in(ContractAccrual::getId, ids)
            );
            // Matches the submitted row to its queried row by groupDimension and copies
            // expenseMonthList, which notRebateCycle later splits.
            ContractClosureInfoVO contractClosureInfoVO = contractClosureMap.get(closureInfoDto.groupDimension()).get(0);
            String expenseMonthList = contractClosureInfoVO.getExpenseMonthList();
            closureInfoDto.setExpenseMonthList(expenseMonthList);
        }

        // 保存条款
        ContractClosureVO save = contractClosureService.save(conclusionDto);
        // 删除已经记录分摊了金额
        List<ClosureContractItemVO> contractItemVOList = contractClosureService.selectContractItemByClosureId(save.getId());

        // Split rows of the saved closure's items are deleted first, so a resave does not leave
        // stale splits.
        contractClosureService.delClosureContractSplit(contractItemVOList.stream().map(BaseVO::getId).collect(Collectors.toList()));


        // 按结案含税金额限制方式拆分结案记录
        ClosureWithTaxAmountlimitationEnum closureWithTaxAmountlimitationEnum = ClosureWithTaxAmountlimitationEnum.getByCode(closureWithTaxAmountlimitation());
        // The mode comes from the system parameter. All three known modes produce the same month
        // split, and other codes write none.
        switch (closureWithTaxAmountlimitationEnum) {
            case NOT_REBATE_CYCLE -> // 不能超过返利周期计提金额
                    notRebateCycle(contractItemVOList);
            case NOT_EXCEED_AMOUNT -> // 不能超过YTD金额计提金额
                    notExceedAmount(contractItemVOList);
            case UNCONTROLLED -> // 不受控制
                    uncontrolled(contractItemVOList);
            default -> {
            }
        }
        return save;
    }

    /**
     * 校验 结案限制方式
     */
    private String closureWithTaxAmountlimitation() {
        // Reads the limit mode code from the system parameter service. Both save and
        // determineAmount call it, so every call is a remote request.
        return FeignUtil.data(sysClient.getParamValueByCode("closureWithTaxAmountlimitation"));
    }

    /**
     * 不能超过返利周期计提金额
     */
    private void notRebateCycle(List<ClosureContractItemVO> contractItemVOList) {
        // Writes one split row per closure item, carrying the item's full closure amount. A single
        // expense month is booked to that month; several are booked to the accrual's financial
        // month. Months are parsed and sorted from the comma list, e.g. '202403,202401' becomes
        // [202401, 202403] and goes to the financial month.
        for (ClosureContractItemVO closureContractItem : contractItemVOList) {
            // 当前结案项所属年月列表(混合公式一个月列表是需要拆分的)
            List<Integer> expenseMonthList = Arrays.stream(closureContractItem.getContractAccrualJson().getExpenseMonthList().split(",")).map(Integer::valueOf).sorted().collect(Collectors.toList());
            Integer financialMonth = closureContractItem.getContractAccrualJson().getFinancialMonth();
            BigDecimal closureWithTaxAmount = closureContractItem.getClosureWithTaxAmount();
            //  如果当前条款只有一个月数据 直接分摊当前月数据
            if (expenseMonthList.size() == 1) {
                ClosureContractSplitVO closureContractSplitVO = ClosureContractSplitVO.toClosureContractSplitVO(closureContractItem, expenseMonthList.get(0), closureWithTaxAmount);
                contractClosureService.closureContractSplit(closureContractSplitVO);
            }
            if (expenseMonthList.size() > 1) {
                log.info("gap拆分 记录 年月{}", financialMonth);
                // 多个月份记录到财务年月
                ClosureContractSplitVO closureContractSplitVO = ClosureContractSplitVO.toClosureContractSplitVO(closureContractItem, financialMonth, closureWithTaxAmount);
                contractClosureService.closureContractSplit(closureContractSplitVO);
            }
        }
    }

    /**
     * 不能超过YTD金额计提金额
     */
    private void notExceedAmount(List<ClosureContractItemVO> contractItemVOList) {
        // Uses the same split as the rebate-cycle mode; the modes differ only in determineAmount.
        notRebateCycle(contractItemVOList);
    }

    private void uncontrolled(List<ClosureContractItemVO> contractItemVOList) {
        // Same split again; this mode also skips the amount limit in determineAmount.
        notRebateCycle(contractItemVOList);
    }

    /**
     * Rebuilds a stored closure for display. Its items become selections (sold-to, financial
     * month, terms, expense type), and the matching accrual rows are re-queried and enriched. The
     * header combines contract data from the first row's contract with stored closure fields and
     * business zone labels.
     */
    @Override
    public ContractClosureVO selectByClosureCode(String closureCode) {
        // 查询结案信息
        ClosureInfoVO closureInfo = contractClosureService.selectByClosureCode(closureCode);

        // An unknown closure code fails here.
        Asserts.fail(null == closureInfo, "提交记录不存在");

        ContractClosureVO contractClosureVO = new ContractClosureVO();
        List<ContractSelectInfoDto> selectInfoList = contractClosureService.selectContractItemByClosureId(closureInfo.getId())
                .stream().map(selectInfo -> {
                    ContractSelectInfoDto selectInfoDto = new ContractSelectInfoDto();
                    selectInfoDto.setSoldToCode(selectInfo.getCustomerCode());
                    selectInfoDto.setFinancialMonth(selectInfo.getContractAccrualJson().getFinancialMonth());
                    selectInfoDto.setTermsCode(selectInfo.getContractTermCode());
                    selectInfoDto.setExpenseTypeCode(selectInfo.getExpenseTypeCode());
                    return selectInfoDto;
                }).collect(Collectors.toList());
        // 查询计提信息
        List<ContractClosureInfoVO> closureList = new ArrayList<>(
                contractAccrualService.queryClosureListBySelectInfo(selectInfoList.stream()
                        .peek(selectInfo -> {
                            // These two fields are cleared as in contractSelectInfo, so matching
                            // uses sold-to, financial month, terms and expense type.
                            selectInfo.setContractTermId(null);
                            selectInfo.setExpenseMonth(null);
                        }).collect(Collectors.toList())));
        // 初始加数据
        if (!CollectionUtils.isEmpty(closureList)) {
            List<CustomerVO> data = FeignUtil.data(
                    customerRelatedClient.queryCustomerByCode(
                            closureList.stream().map(ContractClosureInfoDto::getSoldToCode).distinct().collect(Collectors.toList())
                    ));
            Map<String, CustomerVO> soldCodeMap = data.stream().collect(Collectors.toMap(CustomerVO::getSoldToCode, item -> item));
            initData(closureList, soldCodeMap);

        }

        // 取首条计提对应的合同
        ContractClosureInfoVO contractClosureInfoVO = closureList.get(0);
        // The contract is taken from the first enriched row only.
        ContractInfo contractInfo = contractService.getContractInfoById(contractClosureInfoVO.getContractId());
        // 业务单元
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();

        // 合同信息
        contractClosureVO.setId(closureInfo.getId());
        contractClosureVO.setKacCode(contractInfo.getKacCode());
        contractClosureVO.setKacName(contractInfo.getKacName());
        contractClosureVO.setClosureCode(closureInfo.getClosureCode());
        contractClosureVO.setCustomerGroupCode(contractInfo.getCustomerGroupCode());
        contractClosureVO.setCustomerGroupName(contractInfo.getCustomerGroupName());
        contractClosureVO.setStartDate(contractInfo.getStartDate());
        contractClosureVO.setEndDate(contractInfo.getEndDate());
        contractClosureVO.setCommitBy(contractInfo.getCommitBy());
        contractClosureVO.setCommitUser(contractInfo.getCommitUser());
        contractClosureVO.setCommitDate(closureInfo.getApplyTime());
        contractClosureVO.setFileIds(closureInfo.getFileIds());
        contractClosureVO.setRemark(closureInfo.getRemark());
        contractClosureVO.setClosureType(ClosureTypeEnum.KA_CONTRACT.getCode());
        // 计提信息
        contractClosureVO.setClosureInfoList(BeanUtil.copyToList(closureList, ContractClosureInfoDto.class));
        // 其他结案信息
        contractClosureVO.setPaymentMethod(closureInfo.getPaymentMethod());
        contractClosureVO.setClosureCondition(closureInfo.getClosureCondition());
        contractClosureVO.setTaxRate(closureInfo.getTaxRate());
        contractClosureVO.setBusinessZoneId(closureInfo.getBusinessZoneId());
        contractClosureVO.setStatus(closureInfo.getStatus());
        contractClosureVO.setCreatedTime(closureInfo.getCreatedTime());

        // 业务单元
        if (ObjectUtil.isNotEmpty(closureInfo.getBusinessZoneBitmap())) {
            // The stored bitmap gives both the id list and the comma-joined names, with unknown
            // ids shown as numbers.
            List<Long> businessZoneIdList = BitmapUtils.toPositions(closureInfo.getBusinessZoneBitmap());
            contractClosureVO.setBusinessZoneBitmap(closureInfo.getBusinessZoneBitmap());
            contractClosureVO.setBusinessZoneIdList(businessZoneIdList);
            contractClosureVO.setBusinessZoneName(businessZoneIdList
                    .stream()
                    .map(bu -> buNameMap.getOrDefault(bu, String.valueOf(bu)))
                    .collect(Collectors.joining(","))
            );
        }
        return contractClosureVO;
    }

    @Override
    public boolean contractInfoSubmit(Long id) {
        return contractClosureService.contractInfoSubmit(id);
    }

    @Override
    public boolean updateStatusIds(ContractClosureApprovalDto dto) {
        return contractClosureService.updateStatusIds(dto);
    }

    /**
     * Validates and computes closure amounts for one contract. Manual-judgment rows must carry a
     * reaching rate other than 1. Per terms group, the distinct sold-to count must equal the
     * terms' sold-to list, and the union of the rows' business zones must equal the contract's
     * bitmap; all such problems are reported together. The calculation service then produces the
     * amounts, user-entered closure amounts replace the computed ones, and each is checked by
     * determineAmount.
     */
    @Override
    public List<ContractClosureAmountVO> closureAmountCalculation(ContractClosureCalcDto closureCalcDto) {
        String kacCode = closureCalcDto.getKacCode();
        List<ContractClosureAmountDto> closureAmountList = closureCalcDto.getClosureAmountList();
        for (ContractClosureAmountDto contractClosureAmountDto : closureAmountList) {
            // Fails for a manual-judgment row whose reaching rate is null or equals 1 by
            // compareTo, so 1.00 also fails while 0.95 passes.
            Asserts.fail(CalculationConditionEnum.MANUAL_JUDGMENT.getCode().equals(contractClosureAmountDto.getCalculationCondition())
                    && (null == contractClosureAmountDto.getReachingRate()
                    || null != contractClosureAmountDto.getReachingRate() && contractClosureAmountDto.getReachingRate().compareTo(BigDecimal.ONE) == 0 && CalculationConditionEnum.MANUAL_JUDGMENT.getCode().equals(contractClosureAmountDto.getCalculationCondition()))
                    , "请输入达标率");

        }
        // The contract is the one flagged isCalculate=1 for the kac code; its id scopes the terms
        // query below.
        ContractInfo contractInfo = contractInfoMapper.selectOne(Wrappers.<ContractInfo>lambdaQuery()
                .eq(ContractInfo::getKacCode, kacCode)
                .eq(ContractInfo::getIsCalculate, 1));

        // Keyed by row id; duplicate ids would make toMap throw IllegalStateException.
        Map<String, ContractClosureAmountDto> closureAmountCalculationMap = closureAmountList.stream().collect(Collectors.toMap(ContractClosureAmountDto::getId, item -> item));
        // 验证数据的合法性 当前售达方和名下业务单元是否符合 条款匹配的信息
        // 获取所有的条款CODE
        List<String> termsCode = closureAmountList.stream().map(ContractClosureAmountDto::getTermsCode).distinct().collect(Collectors.toList());
        List<ContractTerms> termsList = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery()
                .eq(ContractTerms::getContractId, contractInfo.getId())
                .in(ContractTerms::getTermsCode, termsCode)
        );
        StringBuilder errorMsg = new StringBuilder();
        // 返利数据按分组键分组
        Map<String, List<ContractClosureAmountDto>> collect = closureAmountList.stream().collect(Collectors.groupingBy(ContractClosureAmountDto::groupKey));
        // Groups come from ContractClosureAmountDto.groupKey; each is checked against the terms
        // matching its first row's terms code.
        collect.forEach((key, value) -> {
            ContractTerms terms = termsList.stream().filter(x -> x.getTermsCode().equals(value.get(0).getTermsCode())).findFirst().orElse(null);
            // 售达方数量需与返利条款一致
            if (terms.getSoldToList().size() != value.stream().map(ContractClosureAmountDto::getSoldToCode).distinct().count()) {
                // A message is added when the group's distinct sold-to codes differ in number from
                // the terms' sold-to list, e.g. 3 listed but 2 submitted.
                errorMsg.append(MessageFormat.format(I18nUtil.getMessage("返利信息 中[{0}]售达方数量和结案申请中售达方数量不一致;<br/>"), terms.getExpenseTypeName()));
            }
            // 获取所有的业务单元
            List<Long> buIds = new ArrayList<>();
            for (ContractClosureAmountDto contractClosureAmountDto : value) {
                // 业务单元判断
                if (contractClosureAmountDto.getBusinessZoneBitmap() != null) {
                    buIds.addAll(BitmapUtils.toPositions(contractClosureAmountDto.getBusinessZoneBitmap()));
                }
            }
            // Positions from every row's bitmap are merged and rebuilt into one bitmap, so rows
            // covering zones {1} and {2} together match a contract bitmap of {1, 2}.
            long businessZoneBitmap = BitmapUtils.fromPositions(buIds.stream().filter(Objects::nonNull).distinct().collect(Collectors.toList()));
            // 返利条款写入的信息必须和合同信息中的所有业务单元要一致
            if (!ObjectUtil.equals(businessZoneBitmap, contractInfo.getBusinessZoneBitmap())) {
                errorMsg.append(MessageFormat.format(I18nUtil.getMessage("返利信息 中[{0}]需要结案所有业务单元;<br/>"), terms.getExpenseTypeName()));
            }
        });
        // All group errors are raised together in one message, before any calculation runs.
        Asserts.fail(StringUtils.isNotBlank(errorMsg), errorMsg.toString());


        // Manual calculation runs on the output of the amount calculation, in that order.
        List<ContractClosureAmountVO> closureAmountResultList = calcService.manualCalculation(calcService.closureAmountCalculation(closureCalcDto));
        // 检查系统输入金额是否在限制这内
        for (ContractClosureAmountVO closureAmountVO : closureAmountResultList) {
            // Results are matched back to the input rows by id.
            ContractClosureAmountDto contractClosureAmountDto = closureAmountList.stream().filter(f -> f.getId().equals(closureAmountVO.getId())).findFirst().orElse(null);
            // 结案含税金额
            if (null != contractClosureAmountDto.getClosureWithTaxAmount()) {
                // An entered closure amount overrides the computed one, and its untaxed amount is
                // derived at two places, half-up, with a null tax rate counting as 0.
                closureAmountVO.setClosureWithTaxAmount(contractClosureAmountDto.getClosureWithTaxAmount());
                closureAmountVO.setClosureWithoutTaxAmount(contractClosureAmountDto.getClosureWithTaxAmount().divide(new BigDecimal(BigInteger.ONE).add(Optional.ofNullable(contractClosureAmountDto.getTaxRate()).orElse(BigDecimal.ZERO)), 2, RoundingMode.HALF_UP));

                // 判读合理性
                ContractClosureAmountDto closureAmountDto = closureAmountCalculationMap.get(closureAmountVO.getId());
                // The limit check receives the original input row from the id map.
                determineAmount(closureAmountVO, closureAmountDto);
            }
            // 初始化金额
            if (null == contractClosureAmountDto.getClosureWithTaxAmount()) {
                // Null entered amounts are set to zero on the input DTO after checking, not on the
                // returned result.
                contractClosureAmountDto.setClosureWithTaxAmount(BigDecimal.ZERO);
            }
        }

        return closureAmountResultList;
    }

    /**
     * 合理性判断
     *
     * @param closureAmountVO  结案实体
     * @param closureAmountDto 结案申请实体
     */
    private Boolean determineAmount(ContractClosureAmountVO closureAmountVO, ContractClosureAmountDto closureAmountDto) {
        // Checks one entered amount against the limit mode. The contract and terms are reloaded by
        // kac code and terms code, and past closure items with the same sold-to, expense type and
        // terms in CLOSURED or CLOSURING state are summed. The current row is added, and the
        // accrual total must not fall below the closure total. Returns true or fails.
        ContractInfo contractInfo = contractService.getContractInfoByKacCode(closureAmountDto.getKacCode());
        Asserts.fail(null == contractInfo, "合同/返利信息不存在");
        ContractTerms contractTerms = contractTermsMapper.selectOne(Wrappers.<ContractTerms>lambdaQuery()
                .eq(ContractTerms::getTermsCode, closureAmountDto.getTermsCode())
                .eq(ContractTerms::getContractId, contractInfo.getId()));
        Asserts.fail(null == contractTerms, "合同/返利条款信息不存在");

        // 结案含税金额限制方式
        String code = closureWithTaxAmountlimitation();

        // 获取当前条款已结案或结案中的结案明细
        List<ClosureContractItemVO> closureContractItemVOList = contractClosureService.selectClosureContractItem(
                closureAmountDto.getSoldToCode(),
                null,
                closureAmountDto.getExpenseTypeCode(),
                ListUtil.of(
                        CLOSURED.getCode(),
                        CLOSURING.getCode()
                ),
                contractTerms.getTermsCode()
        );

        // Both totals start at zero, so with no past items only the current row is compared.
        BigDecimal ts = BigDecimal.ZERO;
        BigDecimal closureWithTaxAmount = BigDecimal.ZERO;
        log.info("ytd  {}  ts {} closureWithTaxAmount {}", code, ts, closureWithTaxAmount);
        // Rebate-cycle mode: the period map comes from the terms' deduction frequency and
        // effective dates; only the period holding the financial month sets ts and
        // closureWithTaxAmount, so that period's totals are compared.
        if (ClosureWithTaxAmountlimitationEnum.NOT_REBATE_CYCLE.getCode().equals(code)) {
            // 不能超过返利周期计提金额
            // 不能超过返利周期计提金额=>根据返利周期选取的时间（条款中的返利周期） 取最后一个月的计提金额为准
            Map<Integer, List<Integer>> monthAllList = DateUtils.getMonth(contractTerms.getDeductionFrequency(),
                    contractTerms.getEffectiveStartTime(),
                    contractTerms.getEffectiveEndTime());
            for (Map.Entry<Integer, List<Integer>> integerListEntry : monthAllList.entrySet()) {
                List<Integer> monthList;
                // With monthly deduction, each period uses just the financial month, so every
                // iteration computes the same sums.
                if (ContractDeductionFrequencyEnum.MONTH.getCode().equals(contractTerms.getDeductionFrequency())) {
                    monthList = ListUtil.of(closureAmountDto.getFinancialMonth());
                } else {
                    monthList = integerListEntry.getValue();
                }
                log.info("计提金额 ts {}", ts);
                log.info("结案金额 closureWithTaxAmount {}", closureWithTaxAmount);
                log.info("不能超过返利周期计提金额 计提月 {}", monthList);

                // Totals are reassigned, not added, for each matching period; if periods overlap,
                // the last matching one wins.
                if (CollUtil.isNotEmpty(monthList) && monthList.contains(closureAmountDto.getFinancialMonth())) {
                    ts = closureContractItemVOList.stream().filter(f -> monthList.contains(f.getYearMonth())).map(ClosureContractItemVO::getSystemCalculateAmount).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
                    closureWithTaxAmount = closureContractItemVOList.stream().filter(f -> monthList.contains(f.getYearMonth())).map(ClosureContractItemVO::getClosureWithTaxAmount).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
                    log.info("数据累加 计算计提 ts {}", ts);
                    log.info("数据累加 for closureWithTaxAmount {}", closureWithTaxAmount);
                }
            }
            log.info("计提金额 ts {}", ts);
            log.info("结案金额 closureWithTaxAmount {}", closureWithTaxAmount);
            // 合理性校验
            if (null != closureAmountVO.getClosureWithTaxAmount()) {
                // Worked case: past accruals of 1000 and closures of 600, with a current total of
                // 200 and a closure of 500, give 1200 against 1100 and pass. A closure of 700
                // gives 1300 and fails.
                closureWithTaxAmount = closureWithTaxAmount.add(closureAmountVO.getClosureWithTaxAmount());
            }
            if (null != closureAmountVO.getTotalAmount()) {
                ts = ts.add(closureAmountVO.getTotalAmount());
            }
            log.info("最终计提金额  ts {}", ts);
            log.info("最终结案金额 closureWithTaxAmount {}", closureWithTaxAmount);
            // Equal totals pass; only an accrual total below the closure total fails.
            Asserts.fail(ts.compareTo(closureWithTaxAmount) < 0, "不能超过返利周期计提金额");
            return true;
        }
        if (ClosureWithTaxAmountlimitationEnum.NOT_EXCEED_AMOUNT.getCode().equals(code)) {
            log.info("不能超过YTD金额计提金额 code {}", code, ClosureWithTaxAmountlimitationEnum.NOT_EXCEED_AMOUNT.getMessage());
            // 不能超过YTD金额计提金额=> YTD  所有账期的计提金额进行累加
            ts = closureContractItemVOList.stream().map(ClosureContractItemVO::getSystemCalculateAmount).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
            // YTD mode sums every past item of this sold-to, expense type and terms, regardless of
            // month.
            closureWithTaxAmount = closureContractItemVOList.stream().map(ClosureContractItemVO::getClosureWithTaxAmount).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);

            log.info("计提金额 ts {}", ts);
            log.info("结案金额 closureWithTaxAmount {}", closureWithTaxAmount);
            if (null != closureAmountVO.getClosureWithTaxAmount()) {
                closureWithTaxAmount = closureWithTaxAmount.add(closureAmountVO.getClosureWithTaxAmount());
            }
            if (null != closureAmountVO.getTotalAmount()) {
                ts = ts.add(closureAmountVO.getTotalAmount());
            }
            log.info("最终计提金额  ts {}", ts);
            log.info("最终结案金额 closureWithTaxAmount {}", closureWithTaxAmount);
            Asserts.fail(ts.compareTo(closureWithTaxAmount) < 0, "不能超过YTD金额计提金额");
            return true;
        }

        if (ClosureWithTaxAmountlimitationEnum.UNCONTROLLED.getCode().equals(code)) {
            // 不受控制=> 不进行判断
            log.info("不受控制 code {}", code);
            return true;
        }
        // Unknown or missing mode codes also pass without any check.
        return true;
    }


    /**
     * Exports the full unpaged closure list, per SKU or in summary as the query asks. Rows get the
     * same customer lookup and initData enrichment as the list page; the customer lookup runs even
     * for an empty list.
     */
    @Override
    public void contractExport(ContractClosureInfoQuery query, HttpServletResponse response) {
        // 查询列表
        List<ContractClosureInfoVO> closureList = new ArrayList<>();
        if (YesOrNo.YES.getCode().equals(query.getIsShowSku())) {
            // sku维度
            closureList = contractAccrualService.closureSkuList(query);
        } else {
            closureList = contractAccrualService.closureList(query);
        }
        //  获取售达方信息
        List<CustomerVO> data = FeignUtil.data(
                customerRelatedClient.queryCustomerByCode(
                        closureList.stream().map(ContractClosureInfoDto::getSoldToCode).distinct().collect(Collectors.toList()
                        )
                ));
        Map<String, CustomerVO> soldCodeMap = data.stream().collect(Collectors.toMap(CustomerVO::getSoldToCode, item -> item));
        // 初始加数据
        initData(closureList, soldCodeMap);

        List<ContractClosureExcelVO> closureExcelVOS = closureList.stream().map(u -> {
            ContractClosureExcelVO vo = new ContractClosureExcelVO();
            // Fields are copied by matching names; payment names are then joined with commas
            // because the list type differs from the Excel field.
            BeanUtil.copyProperties(u, vo);
            // A row without paymentMethodName exports an empty value.
            vo.setPaymentMethodName(Optional.ofNullable(u.getPaymentMethodName()).orElse(List.of()).stream().collect(Collectors.joining(",")));
            return vo;
        }).collect(Collectors.toList());
        // The header labels are fixed text, passed to the exporter together with the rows.
        String[] head = {"结案状态", "结案单号", "客户系统", "售达方", "费用名称", "是否含税", "支付方式", "税率", "扣款频率", "计提年月", "计提总额", "结案金额（含税）",
                "结案金额（未税）"};
        EasyExcelExportUtils.export("年度合同结案导出数据", head, closureExcelVOS, response);
    }

    /**
     * Exports through pageList with pagination turned off, so the rows get the same enrichment as
     * the rebate list page.
     */
    @Override
    public void rebateExport(ContractClosureInfoQuery query, HttpServletResponse response) {
        // 查询列表
        query.nonPagination();
        List<ContractClosureInfoVO> closureList = pageList(query);
        List<RebateClosureExcelVO> closureExcelVOS = new ArrayList<>();
        if (!CollectionUtils.isEmpty(closureList)) {
            closureExcelVOS = closureList.stream().map(u -> {
                RebateClosureExcelVO vo = new RebateClosureExcelVO();
                BeanUtil.copyProperties(u, vo);
                return vo;
            }).collect(Collectors.toList());
        }

        String[] head = {"结案状态", "业务单元", "返利编码", "售达方编码", "售达方", "客户状态", "是否签约", "客户编码（返利接收方）", "客户名称（返利接收方）",
                "计算方式", "返利名称", "返利类型", "返利频率", "费用年月", "计提类型", "支付方式", "固定金额/点数", "销量目标", "实际销量", "返利条件", "计算坎级", "计算点数", "计算分层", "人工确认", "人工确认结果",
                "计提金额", "结案金额"};
        EasyExcelExportUtils.export("返利结案导出数据", head, closureExcelVOS, response);
    }

    /**
     * Manual trace-back is passed straight to the calculation service.
     */
    @Override
    public void rebateTracing(String kacCode, Integer traceBackToMonth, Integer yearMonth) {
        // 手动追溯
        calcService.traceBackTo(kacCode, traceBackToMonth, yearMonth);
    }

    @Override
    public List<String> listAccrualId(ContractClosureInfoQuery query) {
        return contractAccrualMapper.listAccrualId(query);
    }

    /**
     * Totals ts for the query. For KA contract queries, the row count is read first, and a zero
     * count returns a zero total without summing; other kac types leave the count unset. The query
     * is switched to no pagination after the sum, which also changes the caller's object.
     */
    @Override
    public ClosureInfototalVO totalTs(ContractClosureInfoQuery query) {
        ClosureInfototalVO closureInfototalVO = new ClosureInfototalVO();
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(query.getKacType())) {
            // 总条数
            Integer totalCount = contractAccrualMapper.countRebateClosurePageList(query);
            closureInfototalVO.setTotalCount(totalCount);
            if (totalCount == 0) {
                closureInfototalVO.setTotalTs(BigDecimal.ZERO);
                return closureInfototalVO;
            }
        }

        BigDecimal totalTs = null;
        if (YesOrNo.YES.getCode().equals(query.getIsShowSku())) {
            totalTs = contractAccrualService.skuTotalTs(query);
        } else {
            totalTs = contractAccrualService.closureTotalTs(query);
        }
        query.nonPagination();

        // 累积
        closureInfototalVO.setTotalTs(totalTs);
        return closureInfototalVO;
    }

    @Override
    public void diffRelatedCustomers() {
        diffContractService.diffRelatedCustomers();
    }

    @Override
    public void materialScope() {
        diffContractService.materialScope();
    }

    /**
     * Replaces the attachment ids of a stored closure. This is allowed only when its status equals
     * SUSPEND, ignoring case; a missing closure or any other status fails with the same message.
     */
    @Override
    public ContractClosureVO updateAttachmentFile(ContractClosureDto concjeusionDto) {
        ClosureInfo entity = closureInfoMapper.selectById(concjeusionDto.getId());
        if (entity == null || !StringUtils.equalsIgnoreCase(entity.getStatus(), ContractClosureStatusEnum.SUSPEND.getCode())) {
            Asserts.fail("权限异常");
        }
        entity.setFileIds(concjeusionDto.getFileIds());
        closureInfoMapper.updateById(entity);

        ContractClosureVO vo = new ContractClosureVO();
        // Returns the updated entity, copied to a view object by matching property names.
        BeanUtils.copyProperties(entity, vo);
        return vo;
    }

    /**
     * 保存返利数据
     *
     * @param dto 合同提交数据
     * @return vo
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ContractClosureVO saveRebateClosure(ContractClosureDto dto) {
        // 校验需提交的记录是否存在越权
        resetClosureInfoList(dto);

        // 先更新计提结案状态
        updateContractAccrualClosureStatusByIds(dto);

        // Order matters: resetClosureInfoList replaces the client's rows with rows re-queried from
        // the stored filter, the accruals are then set to OPEN, and only then is the closure
        // saved. The shared transaction rolls back the status change if the save throws.
        return contractClosureService.saveRebateClosure(dto);
    }

    /**
     * 根据过滤条件重置提交数据
     *
     * @param dto 合同提交数据
     */
    private void resetClosureInfoList(ContractClosureDto dto) {
        // 过滤条件
        String closureCondition = dto.getClosureCondition();
        // JSON 字符串转换为查询对象
        ContractClosureInfoQuery query = JSONObject.toJavaObject(JSONObject.parseObject(closureCondition), ContractClosureInfoQuery.class);
        // 仅查询可提交结案状态的数据
        query.setStatus(List.of(CLOSURE_NO.getCode(), OPEN.getCode(), ContractClosureStatusEnum.REJECTED.getCode()));
        // 提交前重置筛选条件中的合同计算状态为 已完成
        query.setContractCalculationStatus(ContractCalculationStatusEnum.COMPLETED.getCode());
        // The stored filter JSON is re-run on the server with statuses limited to not closed, open
        // or rejected, calculation status set to COMPLETED, sold-to status cleared and no paging.
        // Only rows this query still yields are submitted, whatever rows the client sent.
        query.setSoldToStatus(null);
        // 无需分页
        query.setCurrent(null);

        // 查询筛选列表
        List<ContractClosureInfoVO> contractClosureInfoVOList = pageList(query);

        // An empty result rejects the whole submission.
        if (CollectionUtils.isEmpty(contractClosureInfoVOList)) {
            Asserts.fail("权限异常");
        }
        // 查询结果转提交DTO
        List<ContractClosureInfoDto> contractClosureInfoDtoList = BeanUtil.copyToList(contractClosureInfoVOList, ContractClosureInfoDto.class);
        // 赋值结款信息
        contractClosureInfoDtoList.forEach(item -> {
            // Every row gets the form's single payment method and tax rate.
            item.setPaymentMethod(List.of(dto.getPaymentMethod()));
            item.setTaxRate(dto.getTaxRate());
        });
        // 赋值列表
        dto.setClosureInfoList(contractClosureInfoDtoList);
    }

    /**
     * 根据 ID 批量更新合同记录结案状态。
     *
     * @param dto 包含结案信息的数据传输对象
     */
    public void updateContractAccrualClosureStatusByIds(ContractClosureDto dto) {
        // 1. 提取所有 accrualId 字符串，拆分并转换为 Long 集合，收集到 Set 中自动去重
        Set<Long> accrualIdSet = dto.getClosureInfoList().stream()
                .filter(item -> item.getAccrualId() != null)  // 过滤掉 null 的 accrualId
                .flatMap(item -> Arrays.stream(item.getAccrualId().split(",")))  // 拆分为多个 ID 字符串并扁平化
                .map(Long::valueOf)  // 转换为 Long 类型
                .collect(Collectors.toSet());  // 自动去重

        // Collects accrual ids from all rows, skipping rows without ids and splitting comma lists,
        // e.g. '1,2' and '2,3' give {1, 2, 3}. The update to OPEN, stamped with the current user,
        // runs only when ids exist.
        if (CollUtil.isNotEmpty(accrualIdSet)) {
            // 2. 调用底层的 updateClosureSatus 方法，传入结案状态和修改人
            contractAccrualMapper.updateClosureSatus(ContractClosureStatusEnum.OPEN.getCode(), getTokenUser(), accrualIdSet);
        }
    }
}
