/*
 * Backs the manual condition confirmation screens for contract rebates. It offers a paged listing,
 * two Excel exports and an Excel import that validates rows and writes them back. Both exports
 * group rows by confirmation model and pass them to exportToExcel, which writes one sheet per
 * model it can resolve to a head class. The import runs save → processImport (sheet readers) →
 * checkAllData and the per-model check methods → checkCommonFields → mergeAllData → confirmListAdd
 * → processManualConfirmedData. That last step judges imported values against each stored detail's
 * rule through handleDetailList and the compare methods, checks term amounts, and then
 * batch-writes the results. Every validation step shares one failure counter and one message
 * buffer, and Asserts.fail is called whenever the counter is above zero.
 */
package com.renrelin.sip.contract.application.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.domain.closure.repository.ClosureInfoMapper;
import com.renrelin.sip.closure.domain.closure.service.ContractClosureService;
import com.renrelin.sip.closure.vo.ClosureContractItemVO;
import com.renrelin.sip.common.converter.LocalDateConverter;
import com.renrelin.sip.common.listener.ImportDataListener;
import com.renrelin.sip.common.writeHandler.MyCellStyleStrategy;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.application.ContractRebateManualConfirmService;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirmDetail;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractRebateManualConfirmDetailMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractRebateManualConfirmMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.service.BuilderManualConfirmsService;
import com.renrelin.sip.contract.domain.contract.service.CallbackService;
import com.renrelin.sip.contract.domain.contract.service.RebateIndicatorsService;
import com.renrelin.sip.contract.domain.contract.service.calc.CalcService;
import com.renrelin.sip.contract.domain.contract.transition.RebateManualConfirmTransition;
import com.renrelin.sip.contract.dto.AutomaticCalculationOfPointsExcelDTO;
import com.renrelin.sip.contract.dto.AutomaticCalculationOfProportionExcelDTO;
import com.renrelin.sip.contract.dto.ComprehensiveIndicatorsExcelDTO;
import com.renrelin.sip.contract.dto.ContractRebateManualConfirmDTO;
import com.renrelin.sip.contract.dto.DistributorScopeAmountExcelDTO;
import com.renrelin.sip.contract.dto.DistributorScopeRankingExcelDTO;
import com.renrelin.sip.contract.dto.RebateThresholdLevelSettingDto;
import com.renrelin.sip.contract.dto.query.ContractRebateManualConfirmQueryDTO;
import com.renrelin.sip.contract.enums.RebateAmountAllocationEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmDataTypeEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmJudgeEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmModelEnum;
import com.renrelin.sip.contract.infrastructure.config.HeaderRedAsteriskStyleHandler;
import com.renrelin.sip.contract.vo.AutomaticCalculationOfPointsExcelVO;
import com.renrelin.sip.contract.vo.AutomaticCalculationOfProportionExcelVO;
import com.renrelin.sip.contract.vo.ComprehensiveIndicatorsExcelVO;
import com.renrelin.sip.contract.vo.ContractRebateManualConfirmInfoVO;
import com.renrelin.sip.contract.vo.DistributorHaveGuidedStoresExcelVO;
import com.renrelin.sip.contract.vo.DistributorScopeAmountExcelVO;
import com.renrelin.sip.contract.vo.DistributorScopeRankingExcelVO;
import com.renrelin.sip.contract.vo.RebateIndicatorsAndModelVO;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.utils.RedisUtils;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Extends BaseApplicationService for getTokenUser, which processManualConfirmedData uses to stamp
 * operator and commit user on the rows it updates.
 */
@Slf4j
@Service
public class ContractRebateManualConfirmServiceImpl extends BaseApplicationService implements ContractRebateManualConfirmService {

    /**
     * Reads and writes the confirmation header rows. Each row is identified by sold-to code,
     * rebate code, expense type name, year-month and deduction frequency; these five values are
     * the "dimension" keys built throughout the class.
     */
    @Resource
    private ContractRebateManualConfirmMapper contractRebateManualConfirmMapper;

    /**
     * Detail rows that hang off a header through manualConfirmId, one per achievement indicator
     * (confirmRulesRemark), carrying the judging symbol, standard, type and tier settings used by
     * the compare methods.
     */
    @Resource
    private ContractRebateManualConfirmDetailMapper contractRebateManualConfirmDetailMapper;

    @Resource
    private ContractClosureService contractClosureService;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private CallbackService callbackService;

    /**
     * Supplies the actual year-month, the current contract period used as the query filter for
     * listing and export and as the upper bound for imported expense year-months.
     */
    @Resource
    private CalcService calcService;

    /**
     * Dictionary lookups: getValueNameMap turns stored codes into display names for listing and
     * export, getNameValueMap turns the names typed in Excel back into codes on import.
     */
    @Resource
    private DictUtil dictUtil;

    /**
     * Source of closed (settled) periods per contract term code, used by getClosureMap to hide
     * closed rows from the template and to reject re-imports into closed months.
     */
    @Resource
    private ClosureInfoMapper closureInfoMapper;

    /**
     * Builds the initial confirmation rows for a contract; only reached through generateData.
     */
    @Resource
    private BuilderManualConfirmsService builderManualConfirmsService;

    /**
     * Read in processManualConfirmedData for the set of term codes currently being calculated,
     * which blocks imports touching those terms.
     */
    @Resource
    private RedisUtils redisUtils;

    @Resource
    private ContractInfoMapper contractInfoMapper;

    /**
     * Provides the confirmation model codes with display names and their indicator lists; the
     * exports use it to decide which model sheets to write and the amount check uses it to pick
     * the default indicator.
     */
    @Resource
    private RebateIndicatorsService rebateIndicatorsService;

    /**
     * Loads contract terms by term code so checkTermsAmount can compare achieved amounts with each
     * term's direct supply amount and allocation mode.
     */
    @Resource
    private ContractTermsMapper contractTermsMapper;

    /**
     * Maps business zone ids to names; the listing and exports decode each row's zone bitmap into
     * ids and look them up here.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * 分页查询人工条件确认数据
     *
     * @param manualConfirm query
     * @return data
     */
    @Override
    public PageResult<ContractRebateManualConfirmInfoVO> pageList(ContractRebateManualConfirmQueryDTO manualConfirm) {
        //获取当前合同期间
        manualConfirm.setActualYearMonth( calcService.getActualYearMonth());
        // Both dictionaries are loaded once per call so the per-row loop below does plain map
        // lookups; a code missing from a dictionary leaves the display name null.
        Map<String, String> contract_deduction_frequency = dictUtil.getValueNameMap("contract_deduction_frequency");
        Map<String, String> calculation_condition = dictUtil.getValueNameMap("calculationCondition");
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();

        // Builds the MyBatis-Plus Page from the paging fields carried by the query DTO; the same
        // DTO is then handed to the mapper as the filter.
        Page<ContractRebateManualConfirmInfoVO> page = MybatisPlusUtil.startPage(manualConfirm);
        // Turns off MyBatis-Plus count SQL optimisation, so the total is counted over the mapper
        // query as written rather than a trimmed version of it.
        page.setOptimizeCountSql(false);
        // Sets the import flag on the query before it reaches the mapper; the listing and the
        // filtered export both set it, while the template export leaves it unset.
        manualConfirm.setIsImport(true);
        IPage<ContractRebateManualConfirmInfoVO> pageList = contractRebateManualConfirmMapper.selectPageList(page, manualConfirm);
        pageList.getRecords().forEach(item -> {
            // 返利频率
            item.setDeductionFrequencyName(contract_deduction_frequency.get(item.getDeductionFrequency()));
            // 计算条件
            item.setCalculationConditionName(calculation_condition.get(item.getCalculationCondition()));
            // 是否人工确认 名称
            item.setManualConfirmName(item.getManualConfirm());
            // Unlike the exports, the listing shows the stored manual-confirm value directly as
            // its name instead of translating it through the is_or_not dictionary.
            item.setManualConfirm(item.getManualConfirm());
            // 实际是否已完成计算 名称
            item.setActualIsCompleteName(item.getActualIsComplete() == null ? "" : item.getActualIsComplete() ? "已计算" : "未计算");
            //  业务分区bitmap 转 name
            if (ObjectUtil.isNotEmpty(item.getBusinessZoneBitmap())) {
                // Each set bit position becomes a zone id, looked up in the configured name map;
                // an id without a configured name falls back to the id itself. For example,
                // positions 1 and 3 with only 1 configured as "North" give "North,3".
                item.setBusinessZoneName(BitmapUtils.toPositions(item.getBusinessZoneBitmap()).stream().map(bu -> buNameMap.getOrDefault(bu, String.valueOf(bu))).collect(Collectors.joining(",")));
            }
        });
        // Wraps the MyBatis-Plus page (records, total, page number and size) into the common
        // PageResult returned to the controller.
        return PageResult.restPage(pageList);
    }

    /**
     * Template export: fetches every row of the current contract period, drops rows in closed
     * months, and writes one sheet per importable model using the import DTO classes as headers,
     * so the file can be filled in and uploaded through save.
     */
    @Override
    public void export(HttpServletResponse response) {
        // 获取当前合同期間
        Integer actualYearMonth = calcService.getActualYearMonth();
        // A fresh query object carries no user filters; only the period is set below, so the
        // template covers the whole current period.
        ContractRebateManualConfirmQueryDTO dto = new ContractRebateManualConfirmQueryDTO();
        // Switches the query to non-paged mode so the Page built next returns every matching row
        // instead of one page.
        dto.nonPagination();
        Page<ContractRebateManualConfirmInfoVO> page = MybatisPlusUtil.startPage(dto);
        dto.setActualYearMonth(actualYearMonth);
        // 取出当前实际年月数据
        List<ContractRebateManualConfirmInfoVO> rebateManualConfirmList = contractRebateManualConfirmMapper.selectPageList(page, dto).getRecords();

        // 获取未结案的返利数据 根据合同期間和返利条款编码查询结案表
        List<String> contractTermCodes = rebateManualConfirmList.stream().map(ContractRebateManualConfirmDTO::getRebateTermsCode).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        // Term code → list of closed year-months, used by the filter below; an empty code list
        // yields an empty map.
        Map<String, List<Integer>> closureMap = getClosureMap(contractTermCodes);

        Map<String, String> contract_deduction_frequency = dictUtil.getValueNameMap("contract_deduction_frequency");
        Map<String, String> is_or_not = dictUtil.getValueNameMap("is_or_not");
        Map<String, String> calculationConditionMap = dictUtil.getValueNameMap("calculationCondition");
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();

        // Rows are kept unless their term has closed months that include the row's year-month. For
        // example, with closure data {T1: [202401]}, a T1 row for 202401 is dropped while a T1 row
        // for 202402 and any row of a term without closures remain.
        List<ContractRebateManualConfirmInfoVO> confirmExcelDTOS = rebateManualConfirmList.stream()
                .filter(item -> {
                    List<Integer> yearMonthList = closureMap.get(item.getRebateTermsCode());
                    if (CollUtil.isNotEmpty(yearMonthList)) {
                        // 结案数据剔除
                        return !yearMonthList.contains(item.getYearMonth());
                    }
                    return true;
                })
                .map(manualConfirm -> {
                    // The VO objects from the mapper are filled with display names in place;
                    // unknown dictionary codes give null names in the sheet.
                    manualConfirm.setDeductionFrequencyName(contract_deduction_frequency.get(manualConfirm.getDeductionFrequency()));
                    // Here the manual-confirm flag is translated through the is_or_not dictionary,
                    // whereas the paged listing shows the raw value.
                    manualConfirm.setManualConfirmName(is_or_not.get(manualConfirm.getManualConfirm()));
                    manualConfirm.setCalculationConditionName(calculationConditionMap.get(manualConfirm.getCalculationCondition()));
                    if (ObjectUtil.isNotEmpty(manualConfirm.getBusinessZoneBitmap())) {
                        manualConfirm.setBusinessZoneName(
                                BitmapUtils.toPositions(manualConfirm.getBusinessZoneBitmap()).stream()
                                        .map(bu -> buNameMap.getOrDefault(bu, String.valueOf(bu)))
                                        .collect(Collectors.joining(",")));
                    }
                    return manualConfirm;
                }).filter(f -> null != f).collect(Collectors.toList());

        // 将数据按模型分组
        Map<String, List<ContractRebateManualConfirmInfoVO>> listMap = confirmExcelDTOS.stream().filter(item -> StringUtils.isNotBlank(item.getManualModel()))
                .collect(Collectors.groupingBy(ContractRebateManualConfirmDTO::getManualModel));
        //获取可供导出的模型数据集合
        List<RebateIndicatorsAndModelVO> rebateIndicatorsAndRebateModelData = rebateIndicatorsService.getRebateIndicatorsAndRebateModelData(null, null);
        // Model code → display name; if the indicator service returns the same model code twice,
        // the first name is kept by the merge function instead of throwing on a duplicate key.
        Map<String, String> valueNameMap = rebateIndicatorsAndRebateModelData.stream().collect(Collectors.toMap(
                RebateIndicatorsAndModelVO::getRebateManualConfirmModelCode, RebateIndicatorsAndModelVO::getRebateManualConfirmModelName, (v1, v2) -> v1
        ));
        // Starts as an empty immutable list, so when the indicator service returns nothing no
        // sheet is written and the download contains an empty workbook.
        List<CommonVO> modelList = List.of();
        if (CollUtil.isNotEmpty(valueNameMap)) {
             // Walks the enum in declaration order, which fixes the sheet order, and keeps only
             // models the indicator service knows. The guided-stores model is left out because the
             // template has no head class for it and save never reads it.
             modelList = Arrays.stream(RebateManualConfirmModelEnum.values())
                    .filter(item -> valueNameMap.get(item.getCode()) != null)
                    .filter(item -> !RebateManualConfirmModelEnum.DISTRIBUTOR_HAVE_GUIDED_STORES.getCode().equals(item.getCode()))
                    .map(item -> new CommonVO(item.getCode(), valueNameMap.get(item.getCode())))
                    .collect(Collectors.toList());
        }
        //剔除不存在的模型
        Set<String> codesToKeep = new HashSet<>();
        // Collects the surviving model codes; null entries or null codes are skipped so the
        // removeIf below cannot fail on them.
        for (CommonVO vo : modelList) {
            if (vo != null && vo.getCode() != null) {
                codesToKeep.add(vo.getCode());
            }
        }
        // Trims the code→name map down to the models that will actually become sheets.
        valueNameMap.entrySet().removeIf(entry -> !codesToKeep.contains(entry.getKey()));

        //兜底填充分销商销售金额和覆盖门店规划排名数据
        List<ContractRebateManualConfirmInfoVO> distributorScopeAmountList = listMap.get(RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_AMOUNT.getCode());
        // For the distributor sales amount model, rows someone has already confirmed (confirm user
        // filled) are exported as they are. Unconfirmed rows have their distributor cleared and
        // are collapsed so that only one blank row per combination is left to fill in.
        if (CollUtil.isNotEmpty(distributorScopeAmountList)) {
            // partitioningBy always produces both the true and the false keys, so both get calls
            // below return a list, possibly empty, never null.
            Map<Boolean, List<ContractRebateManualConfirmInfoVO>> partitionedData = distributorScopeAmountList.stream()
                    .collect(Collectors.partitioningBy(item -> StringUtils.isNotBlank(item.getComfirmUser())));
            // 导入数据
            List<ContractRebateManualConfirmInfoVO> importedData = partitionedData.get(true);
            // 补充数据：将所有商户信息置为空，然后根据条件过滤并去重
            List<ContractRebateManualConfirmInfoVO> notImportedData = partitionedData.get(false).stream()
                    .peek(item -> {
                        // Blanking the code and name before grouping makes the grouping key ignore
                        // the distributor. For example, unconfirmed rows for distributors A, B and
                        // C under the same expense type, term T1, month 202403 and frequency
                        // collapse into one row with an empty distributor.
                        item.setSoldToCode("");
                        item.setSoldToName("");
                    })
                    .collect(Collectors.groupingBy(item -> item.getSoldToCode() + item.getExpenseTypeCode() + item.getRebateTermsCode() + item.getYearMonth() + item.getDeductionFrequency()))
                    .values().stream()
                    .map(group -> group.get(0))
                    .collect(Collectors.toList());
            // 合并数据并排序
            List<ContractRebateManualConfirmInfoVO> handleDistributorScopeAmountList = new ArrayList<>();
            // Confirmed rows come first, then the collapsed placeholders; the sort below
            // interleaves them by term code and year-month.
            handleDistributorScopeAmountList.addAll(importedData);
            handleDistributorScopeAmountList.addAll(notImportedData);
            // The sort places null term codes and null year-months last instead of throwing, so
            // rows lacking either value end up at the bottom of the sheet.
            handleDistributorScopeAmountList.sort(Comparator
                    .comparing(ContractRebateManualConfirmDTO::getRebateTermsCode, Comparator.nullsLast(String::compareTo))
                    .thenComparing(ContractRebateManualConfirmDTO::getYearMonth, Comparator.nullsLast(Integer::compareTo))
            );
            // Replaces the model's group so exportToExcel writes the merged and sorted list
            // instead of the raw rows.
            listMap.put(RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_AMOUNT.getCode(), handleDistributorScopeAmountList);
        }
        // Same merge as the sales amount model, but a ranking row counts as already filled when
        // its achieve results (the rank) are non-blank, not when a confirm user is set.
        List<ContractRebateManualConfirmInfoVO> distributorScopeRankingList = listMap.get(RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_RANKING.getCode());
        if (CollUtil.isNotEmpty(distributorScopeRankingList)) {
            // 根据 AchieveResults 是否为空拆分 distributorScopeRankingList
            Map<Boolean, List<ContractRebateManualConfirmInfoVO>> partitionedRankingData = distributorScopeRankingList.stream()
                    .collect(Collectors.partitioningBy(item -> StringUtils.isNotBlank(item.getAchieveResults())));
            // 导入数据
            List<ContractRebateManualConfirmInfoVO> importedRankingData = partitionedRankingData.get(true);
            // 补充数据：将所有商户信息置为空，然后根据条件过滤并去重
            List<ContractRebateManualConfirmInfoVO> notImportedRankingData = partitionedRankingData.get(false).stream()
                    .peek(item -> {
                        // As above, clearing the distributor collapses every unfilled ranking row
                        // of one expense type, term, month and frequency into a single placeholder
                        // row.
                        item.setSoldToCode("");
                        item.setSoldToName("");
                    })
                    .collect(Collectors.groupingBy(item -> item.getSoldToCode() + item.getExpenseTypeCode() + item.getRebateTermsCode() + item.getYearMonth() + item.getDeductionFrequency()))
                    .values().stream()
                    .map(group -> group.get(0))
                    .collect(Collectors.toList());
            // 合并数据并排序
            List<ContractRebateManualConfirmInfoVO> handleDistributorScopeRankingList = new ArrayList<>();
            handleDistributorScopeRankingList.addAll(importedRankingData);
            handleDistributorScopeRankingList.addAll(notImportedRankingData);
            handleDistributorScopeRankingList.sort(Comparator
                    .comparing(ContractRebateManualConfirmDTO::getRebateTermsCode, Comparator.nullsLast(String::compareTo))
                    .thenComparing(ContractRebateManualConfirmDTO::getYearMonth, Comparator.nullsLast(Integer::compareTo))
            );
            // Replaces the ranking group with the merged list so the sheet shows filled ranks plus
            // one blank row per open combination.
            listMap.put(RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_RANKING.getCode(),handleDistributorScopeRankingList);
        }
        String excelName = "人工条件确认数据";
        // Passing true makes exportToExcel use getTemplateHeadClass, whose DTO classes are the
        // same types processImport reads, so sheet columns match what save expects.
        this.exportToExcel(response, modelList, listMap, excelName, true);

    }

    /**
     * 结案数据的剔除
     * @param contractTermCodes
     * @return
     */
    private Map<String, List<Integer>> getClosureMap(List<String> contractTermCodes) {
        // Returns term code → closed year-months, built from closure records grouped by term code;
        // a code can list the same month more than once. With an empty or null input the closure
        // query is skipped and the empty mutable map is returned.
        Map<String,List<Integer>> closureMap = new HashMap<>();
        if (CollUtil.isNotEmpty(contractTermCodes)) {
            //已经结案的数据
            closureMap = closureInfoMapper.selectClosureByContractTermCode(contractTermCodes)
                    .stream()
                    .collect(Collectors.groupingBy(ClosureContractItemVO::getContractTermCode,
                            Collectors.collectingAndThen(
                                    Collectors.toCollection(ArrayList::new), // 明确集合类型
                                    list -> list.stream()
                                            .map(ClosureContractItemVO::getYearMonth)
                                            .collect(Collectors.toList())
                            )
                    ));
        }
        // Callers only call get and contains on the result, so a term without closures simply
        // yields null from get.
        return closureMap;
    }

    /**
     * 导出
     *
     * @param manualConfirmQueryDTO
     * @param response
     */
    @Override
    public void export(ContractRebateManualConfirmQueryDTO manualConfirmQueryDTO, HttpServletResponse response) {
        // 获取当前合同期间
        manualConfirmQueryDTO.setActualYearMonth(calcService.getActualYearMonth());
        // Switches to non-paged mode so the export covers every row matching the user's filters,
        // not just the page currently shown.
        manualConfirmQueryDTO.nonPagination();
        // Sets the same import flag as the paged listing, so the export applies the mapper filter
        // that the listing uses.
        manualConfirmQueryDTO.setIsImport(true);
        // The model-type filter is cleared, so the export always fetches every model and the
        // grouping below spreads the rows across all model sheets.
        if(StringUtils.isNotBlank(manualConfirmQueryDTO.getManualModelType())){
            manualConfirmQueryDTO.setManualModelType(null);
        }
        Page<ContractRebateManualConfirmInfoVO> page = MybatisPlusUtil.startPage(manualConfirmQueryDTO);
        // The term codes collected next are not read again in this method; unlike the template
        // export, closed-month rows are not removed here.
        List<ContractRebateManualConfirmInfoVO> rebateManualConfirmList = contractRebateManualConfirmMapper.selectPageList(page,manualConfirmQueryDTO).getRecords();
        // 收集返利条款编码
        List<String> contractTermCodes = rebateManualConfirmList.stream().map(ContractRebateManualConfirmDTO::getRebateTermsCode).filter(Objects::nonNull).distinct().collect(Collectors.toList());

        Map<String, String> contract_deduction_frequency = dictUtil.getValueNameMap("contract_deduction_frequency");
        Map<String, String> is_or_not = dictUtil.getValueNameMap("is_or_not");
        Map<String, String> calculationConditionMap = dictUtil.getValueNameMap("calculationCondition");
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        // Each VO is updated in place with dictionary names and zone names before it is grouped;
        // codes without a dictionary entry leave the name null.
        List<ContractRebateManualConfirmInfoVO> confirmExcelDTOS = rebateManualConfirmList.stream()
                .map(manualConfirm -> {
                    manualConfirm.setDeductionFrequencyName(contract_deduction_frequency.get(manualConfirm.getDeductionFrequency()));
                    manualConfirm.setManualConfirmName(is_or_not.get(manualConfirm.getManualConfirm()));
                    manualConfirm.setCalculationConditionName(calculationConditionMap.get(manualConfirm.getCalculationCondition()));
                    //  业务分区bitmap 转 name
                    if (ObjectUtil.isNotEmpty(manualConfirm.getBusinessZoneBitmap())) {
                        // Bitmap positions are turned into zone names the same way as in the
                        // listing, with unknown ids printed as numbers.
                        manualConfirm.setBusinessZoneName(BitmapUtils.toPositions(manualConfirm.getBusinessZoneBitmap()).stream().map(bu -> buNameMap.getOrDefault(bu, String.valueOf(bu))).collect(Collectors.joining(",")));
                    }
                    return manualConfirm;
                }).collect(Collectors.toList());
        // 将数据按模型分组
        Map<String, List<ContractRebateManualConfirmInfoVO>> listMap = confirmExcelDTOS.stream().filter(item -> StringUtils.isNotBlank(item.getManualModel()))
                .collect(Collectors.groupingBy(ContractRebateManualConfirmDTO::getManualModel));
        // When no fetched row has a model code, the method returns before exportToExcel, so no
        // Excel headers or body are written to the response.
        if (CollUtil.isEmpty(listMap)) {
            return;
        }
        //获取可供导出的模型数据集合
        List<RebateIndicatorsAndModelVO> rebateIndicatorsAndRebateModelData = rebateIndicatorsService.getRebateIndicatorsAndRebateModelData(null, null);
        // Duplicate model codes from the indicator service keep their first name, as in the
        // template export.
        Map<String, String> valueNameMap = rebateIndicatorsAndRebateModelData.stream().collect(Collectors.toMap(
                RebateIndicatorsAndModelVO::getRebateManualConfirmModelCode, RebateIndicatorsAndModelVO::getRebateManualConfirmModelName, (v1, v2) -> v1
        ));
        List<CommonVO> modelList = List.of();
        if (CollUtil.isNotEmpty(valueNameMap)) {
            // Unlike the template, this list keeps the guided-stores model, because getHeadClass
            // has a VO class for it.
            modelList = Arrays.stream(RebateManualConfirmModelEnum.values())
                    .filter(item -> valueNameMap.get(item.getCode()) != null)
                    .map(item -> new CommonVO(item.getCode(), valueNameMap.get(item.getCode())))
                    .collect(Collectors.toList());
        }
        //剔除不存在的模型
        Set<String> codesToKeep = new HashSet<>();
        for (CommonVO vo : modelList) {
            if (vo != null && vo.getCode() != null) {
                codesToKeep.add(vo.getCode());
            }
        }
        // Narrows the code→name map to the models chosen for sheets, mirroring the template
        // export.
        valueNameMap.entrySet().removeIf(entry -> !codesToKeep.contains(entry.getKey()));
        String excelName = "人工条件确认导出数据";
        // Passing false selects getHeadClass, whose VO classes carry the display columns for
        // exported data rather than the import template columns.
        this.exportToExcel(response, modelList, listMap, excelName, false);

    }

    /**
     * Writes one sheet per entry of modelList, named after the model and filled from listMap.
     * Headers must be set before the output stream is opened, because the writer starts sending
     * bytes to the response.
     */
    private void exportToExcel(HttpServletResponse response, List<CommonVO> modelList, Map<String, List<ContractRebateManualConfirmInfoVO>> listMap, String excelName, Boolean isTemplate) {
        // 设置响应头
        setExcelResponseHeaders(response, excelName);
        // inMemory(true) builds the whole workbook in memory before streaming it; the
        // try-with-resources also closes the writer if a sheet write throws.
        try (ExcelWriter excelWriter = EasyExcel.write(response.getOutputStream())
                .inMemory(true)
                .build()) {
            // The sheet number is the model's position in modelList, so a model skipped for
            // lacking a head class leaves its number unused rather than shifting later sheets.
            for (int i = 0; i < modelList.size(); i++) {
                CommonVO model = modelList.get(i);
                String code = model.getCode();
                String name = model.getName();
                List<ContractRebateManualConfirmInfoVO> dataList = listMap.get(code);
                // A model with no rows still gets a sheet, holding only the header row, so the
                // user sees every importable model.
                if (dataList == null) {
                    dataList = Collections.emptyList();
                }
                // 根据编码获取对应的表头类和处理后的数据
                Class<?> headClass;
                if (isTemplate) {
                    // Template mode asks for the import DTO class; for the guided-stores model
                    // this returns null and the sheet is skipped below.
                    headClass = getTemplateHeadClass(code);
                } else {
                    headClass = getHeadClass(code);
                }
                // Converts rows into instances of the head class by copying properties whose names
                // match, so columns missing from the VO stay empty.
                List<?> processedData = processData(headClass, dataList);
                // 动态创建写表单
                if (headClass == null) {
                    // The log joins code and name into one argument; the loop then moves on, so
                    // one unmapped model does not stop the other sheets.
                    log.warn("未找到模型{}对应的表头类", code + name);
                    continue;
                }
                // 写入工作表
                WriteSheet sheet = EasyExcel.writerSheet(i, name)
                        .head(headClass)
                        .useDefaultStyle(false)
                        .registerConverter(new LocalDateConverter())  // 注册日期转换器
                        .registerWriteHandler(new LongestMatchColumnWidthStyleStrategy()) // 自动调整列宽
                        .registerWriteHandler(MyCellStyleStrategy.getStyleStrategy())  // 样式策略
                        .registerWriteHandler(new HeaderRedAsteriskStyleHandler())  // 头样式写处理程序
                        .build();
                // Each sheet uses its own converter and style handlers: date conversion, column
                // width from the longest cell, the shared cell style and red asterisks on header
                // cells.
                excelWriter.write(processedData, sheet);
            }
            // 完成写操作
            excelWriter.finish();
        } catch (Exception e) {
            // Errors are only logged, so the caller returns normally; the client may then receive
            // a truncated or empty file with Excel headers already set.
            log.error("导出Excel失败", e);
        }
    }
    /**
     * 处理数据，转换为目标类型
     */
    @SuppressWarnings("unchecked")
    private List<?> processData(Class<?> headClass, List<ContractRebateManualConfirmInfoVO> dataList) {
        // BeanUtil creates one new head-class instance per row and copies matching properties; the
        // return is untyped because each model has a different head class.
        return dataList.stream()
                .map(data -> BeanUtil.copyProperties(data, headClass))
                .collect(Collectors.toList());
    }

    /**
     * 根据模型编码获取对应的模板类
     * @param code
     * @return
     */
    private Class<?> getTemplateHeadClass(String code) {
        // Maps a model code to the DTO class used both as template header and as import row type.
        // Unknown codes and the guided-stores model return null, which makes exportToExcel skip
        // the sheet.
        RebateManualConfirmModelEnum  modelEnum  = RebateManualConfirmModelEnum.getByCode(code);
        if (modelEnum != null) {
            switch (modelEnum) {
                case COMPREHENSIVE_INDICATORS:
                    return ComprehensiveIndicatorsExcelDTO.class;
                case AUTOMATIC_CALCULATION_OF_POINTS:
                    return AutomaticCalculationOfPointsExcelDTO.class;
                case AUTOMATIC_CALCULATION_OF_PROPORTION:
                    return AutomaticCalculationOfProportionExcelDTO.class;
                case DISTRIBUTOR_SCOPE_RANKING:
                    return DistributorScopeRankingExcelDTO.class;
                case DISTRIBUTOR_SCOPE_AMOUNT:
                    return DistributorScopeAmountExcelDTO.class;
            }
        }
        return null;
    }

    /**
     * 根据模型编码获取对应的表头类
     *
     * @param code  模型编码
     * @return 对应的表头类 默认导出模板类
     */
    private Class<?> getHeadClass(String code) {
        // Maps a model code to the VO class for data export. This covers all six models including
        // guided stores; only an unknown code returns null.
        RebateManualConfirmModelEnum modelEnum = RebateManualConfirmModelEnum.getByCode(code);
        if (modelEnum != null) {
            switch (modelEnum) {
                case COMPREHENSIVE_INDICATORS:
                    return ComprehensiveIndicatorsExcelVO.class;
                case AUTOMATIC_CALCULATION_OF_POINTS:
                    return AutomaticCalculationOfPointsExcelVO.class;
                case AUTOMATIC_CALCULATION_OF_PROPORTION:
                    return AutomaticCalculationOfProportionExcelVO.class;
                case DISTRIBUTOR_SCOPE_RANKING:
                    return DistributorScopeRankingExcelVO.class;
                case DISTRIBUTOR_SCOPE_AMOUNT:
                    return DistributorScopeAmountExcelVO.class;
                case DISTRIBUTOR_HAVE_GUIDED_STORES:
                    return DistributorHaveGuidedStoresExcelVO.class;
            }
        }
        return null;
    }
    /**
     * 设置 Excel 响应头
     */
    private void setExcelResponseHeaders(HttpServletResponse response, String excelName) {
        // The content type and UTF-8 encoding are set before the writer opens the stream, so the
        // client treats the body as a spreadsheet download.
        response.setContentType("application/vnd.ms-excel");
        response.setCharacterEncoding("utf-8");
        // URLEncoder turns spaces into '+', which browsers show literally in file names, so '+' is
        // replaced by %20. Chinese characters are percent-encoded as UTF-8 bytes.
        String encodedFileName = URLEncoder.encode(excelName, StandardCharsets.UTF_8).replaceAll("\\+", "%20");
        // The .xlsx extension is appended after encoding so it is never escaped.
        response.setHeader("Content-disposition", "attachment;filename=" + encodedFileName + ".xlsx");
    }

    /**
     * Excel import entry point. rollbackFor = Exception.class means any exception leaving this
     * method, checked or not, rolls back every update, insert and delete done in
     * processManualConfirmedData.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean save(MultipartFile file, List<String> attachmentFileIds) {
        // 分别创建各个模型的存储容器
        List<ComprehensiveIndicatorsExcelDTO> comprehensiveIndicatorsExcelDTOS = new ArrayList<>();
        // One list per importable model; the sheet listeners set up in processImport append each
        // parsed batch to the matching list.
        List<AutomaticCalculationOfPointsExcelDTO> automaticCalculationOfPointsExcelDTOS = new ArrayList<>();
        List<AutomaticCalculationOfProportionExcelDTO> automaticCalculationOfProportionExcelDTOS = new ArrayList<>();
        List<DistributorScopeRankingExcelDTO> distributorScopeRankingExcelDTOS = new ArrayList<>();
        List<DistributorScopeAmountExcelDTO> distributorScopeAmountExcelDTOS = new ArrayList<>();
        // Counter and message buffer shared by every validation step down to checkTermsAmount;
        // each failed row adds one to the counter and one entry to the buffer.
        AtomicInteger failureNum = new AtomicInteger();
        // Nothing is appended to successMsg in this method, so the log line below writes an empty
        // string.
        StringBuilder successMsg = new StringBuilder();
        StringBuilder failureMsg = new StringBuilder();
        // 返利频率名称与字典值的映射
        Map<String, String> contractDeductionFrequency = dictUtil.getNameValueMap("contract_deduction_frequency");
        // The reader works on the uploaded stream; try-with-resources releases it even when
        // validation fails inside the block.
        try (ExcelReader excelReader = EasyExcel.read(file.getInputStream()).build()) {
            List<CommonVO> models = new ArrayList<>();
            // Sheets are matched by the names in the rebate_manual_confirm_model dictionary. The
            // exports name their sheets from the indicator service instead, so both sources must
            // hold the same model names for an exported template to be read back.
            Map<String, String> valueNameMap = dictUtil.getValueNameMap("rebate_manual_confirm_model");
            if (CollUtil.isNotEmpty(valueNameMap)) {
                 models = Arrays.stream(RebateManualConfirmModelEnum.values())
                        .filter(item -> valueNameMap.get(item.getCode()) != null
                                && !item.getCode().equals(RebateManualConfirmModelEnum.DISTRIBUTOR_HAVE_GUIDED_STORES.getCode()))
                        .map(item -> new CommonVO(item.getCode(), valueNameMap.get(item.getCode())))
                        .collect(Collectors.toList());
            }
            // Reads sheet metadata (names and numbers) without parsing rows, so models can be
            // matched to sheets before listeners are attached.
            List<ReadSheet> readSheets = excelReader.excelExecutor().sheetList();
            if (CollUtil.isEmpty(readSheets)) {
                // A workbook without any sheet is rejected before model matching.
                Asserts.fail("Excel文件为空!");
            }
            // 去除不存在的模型
            models.removeIf(model -> readSheets.stream().noneMatch(item -> item.getSheetName().equals(model.getName())));
            // 在循环外部添加监听器和读取表单
            List<ReadSheet> readSheetList = new ArrayList<>();
            // 逐个创建并添加监听器
            processImport(models, comprehensiveIndicatorsExcelDTOS, automaticCalculationOfPointsExcelDTOS,
                    automaticCalculationOfProportionExcelDTOS, distributorScopeRankingExcelDTOS, distributorScopeAmountExcelDTOS, readSheetList);
            // All matched sheets are parsed in one pass; the listeners fill the typed lists while
            // read runs, so the lists are complete once it returns.
            excelReader.read(readSheetList);
            // finish releases the reader's resources; the lists are already complete at this
            // point.
            excelReader.finish();
            // Excel是从第二行开始读的，所以要加2才是真正的行数
            for (int i = 0; i < comprehensiveIndicatorsExcelDTOS.size(); i++) {
                // Rows are numbered as the user sees them in Excel: header on row 1, first data
                // row on row 2. For example, the third DTO (i = 2) is row 4. Numbering restarts on
                // each sheet, so error messages name the model as well as the row.
                comprehensiveIndicatorsExcelDTOS.get(i).setRowIndex(i + 2); // 第一行是表头
            }
            for (int i = 0; i < automaticCalculationOfPointsExcelDTOS.size(); i++) {
                automaticCalculationOfPointsExcelDTOS.get(i).setRowIndex(i + 2); // 第一行是表头
            }
            for (int i = 0; i < automaticCalculationOfProportionExcelDTOS.size(); i++) {
                automaticCalculationOfProportionExcelDTOS.get(i).setRowIndex(i + 2); // 第一行是表头
            }
            for (int i = 0; i < distributorScopeRankingExcelDTOS.size(); i++) {
                distributorScopeRankingExcelDTOS.get(i).setRowIndex(i + 2); // 第一行是表头
            }
            for (int i = 0; i < distributorScopeAmountExcelDTOS.size(); i++) {
                distributorScopeAmountExcelDTOS.get(i).setRowIndex(i + 2); // 第一行是表头
            }
        } catch (IOException e) {
            // Only IOException from opening or reading the stream is caught here; the message is
            // logged and then reported to the caller with a translated prefix.
            log.error("rebateManualConfirmImport方法执行异常: {}", e.getMessage());
            Asserts.fail(I18nUtil.getMessage("导入异常") + e.getMessage());
        }
        // 是否有一个list有数据
        Asserts.fail(CollUtil.isEmpty(comprehensiveIndicatorsExcelDTOS)
                && CollUtil.isEmpty(automaticCalculationOfPointsExcelDTOS)  && CollUtil.isEmpty(automaticCalculationOfProportionExcelDTOS)
                && CollUtil.isEmpty(distributorScopeRankingExcelDTOS) && CollUtil.isEmpty(distributorScopeAmountExcelDTOS), "导入数据为空");
        // 校验规则
        checkAllData(failureNum, failureMsg, contractDeductionFrequency, comprehensiveIndicatorsExcelDTOS, automaticCalculationOfPointsExcelDTOS,
                automaticCalculationOfProportionExcelDTOS, distributorScopeRankingExcelDTOS, distributorScopeAmountExcelDTOS);
        //错误信息文案展示
        if (failureNum.get() > 0) {
            // The total count is prepended so the message starts with how many rows failed,
            // followed by the per-row entries.
            failureMsg.insert(0, I18nUtil.getMessage("导入失败！共 ") + failureNum + I18nUtil.getMessage("条数据格式不正确，错误如下：") );
            Asserts.fail(failureMsg.toString());
        }
        // All validation has passed at this point; the log line only records the empty success
        // buffer.
        log.info(successMsg.toString());

        // 将数据合并成一个，方便后续处理
        List<ContractRebateManualConfirmInfoVO> voList = new ArrayList<>();
        // The typed DTOs are flattened into one VO list, each tagged with its model code, so
        // persistence handles every model the same way.
        mergeAllData(comprehensiveIndicatorsExcelDTOS, automaticCalculationOfPointsExcelDTOS,
                automaticCalculationOfProportionExcelDTOS, distributorScopeRankingExcelDTOS, distributorScopeAmountExcelDTOS, voList);
        if (!CollectionUtils.isEmpty(voList)) {
            // Persistence runs through confirmListAdd with isUpdate = true; true is returned once
            // that finishes.
            confirmListAdd(attachmentFileIds, voList, failureMsg, failureNum);
            return true;
        }
        // Reached only when merging produced no VO, which leaves the database untouched.
        return false;
    }

    /**
     * Loads, once for the whole file, the reference data that every model check needs, then runs
     * the check for each non-empty model. All lookups key on rebate code, expense type name and
     * year-month concatenated with "&&".
     */
    private void checkAllData(AtomicInteger failureNum, StringBuilder failureMsg, Map<String, String> contractDeductionFrequency,
                              List<ComprehensiveIndicatorsExcelDTO> comprehensiveIndicatorsExcelDTOS, List<AutomaticCalculationOfPointsExcelDTO> automaticCalculationOfPointsExcelDTOS,
                              List<AutomaticCalculationOfProportionExcelDTO> automaticCalculationOfProportionExcelDTOS, List<DistributorScopeRankingExcelDTO> distributorScopeRankingExcelDTOS,
                              List<DistributorScopeAmountExcelDTO> distributorScopeAmountExcelDTOS) {
        // Passed on to every check method, which also receive it as a parameter.
        String errMsg = "导入失败;";
        // Sold-to codes are collected from all five sheets and de-duplicated, so one query covers
        // every distributor in the file.
        List<String> soldToCodes = new ArrayList<>();
        List<String> rebateCodes = new ArrayList<>();
        Map<String, Set<Integer>> yearMonthMap = new HashMap<>();
        // 收集经销商或客户编码
        soldToCodes.addAll(comprehensiveIndicatorsExcelDTOS.stream().map(ComprehensiveIndicatorsExcelDTO::getSoldToCode).collect(Collectors.toList()));
        // Codes from the points sheet; blanks and nulls are collected as well and reach the IN
        // clause.
        soldToCodes.addAll(automaticCalculationOfPointsExcelDTOS.stream().map(AutomaticCalculationOfPointsExcelDTO::getSoldToCode).collect(Collectors.toList()));
        soldToCodes.addAll(automaticCalculationOfProportionExcelDTOS.stream().map(AutomaticCalculationOfProportionExcelDTO::getSoldToCode).collect(Collectors.toList()));
        soldToCodes.addAll(distributorScopeRankingExcelDTOS.stream().map(DistributorScopeRankingExcelDTO::getSoldToCode).collect(Collectors.toList()));
        soldToCodes.addAll(distributorScopeAmountExcelDTOS.stream().map(DistributorScopeAmountExcelDTO::getSoldToCode).collect(Collectors.toList()));

        // De-duplication keeps the IN list as short as possible when the same distributor appears
        // on several sheets.
        soldToCodes = soldToCodes.stream().distinct().collect(Collectors.toList());
        // Loads every existing header row of those distributors, whatever their rebate or month.
        List<ContractRebateManualConfirm> rebateManualConfirmsBySoldToList = contractRebateManualConfirmMapper.selectList(Wrappers.<ContractRebateManualConfirm>lambdaQuery()
                .in(ContractRebateManualConfirm::getSoldToCode, soldToCodes));
        // Key "rebateCode&&expenseTypeName&&yearMonth" → sold-to codes that already have a header
        // for it. For example, "R001&&TypeA&&202403" → {S1, S2} means only S1 and S2 may be
        // imported for that combination.
        Map<String, Set<String>> soldToMap = rebateManualConfirmsBySoldToList.stream()
                .collect(Collectors.groupingBy(c -> c.getRebateCode() + "&&" + c.getExpenseTypeName()+"&&"+c.getYearMonth(), Collectors.mapping(ContractRebateManualConfirm::getSoldToCode, Collectors.toSet())));
        // Read once here and handed to every check, so all rows are compared with the same period
        // even if it changes while the import runs.
        Integer actualYearMonth = calcService.getActualYearMonth();
        // 收集返利编号
        rebateCodes.addAll(comprehensiveIndicatorsExcelDTOS.stream().map(ComprehensiveIndicatorsExcelDTO::getRebateCode).collect(Collectors.toList()));
        // Rebate codes from each sheet are pooled the same way so one query loads every referenced
        // rebate.
        rebateCodes.addAll(automaticCalculationOfPointsExcelDTOS.stream().map(AutomaticCalculationOfPointsExcelDTO::getRebateCode).collect(Collectors.toList()));
        rebateCodes.addAll(automaticCalculationOfProportionExcelDTOS.stream().map(AutomaticCalculationOfProportionExcelDTO::getRebateCode).collect(Collectors.toList()));
        rebateCodes.addAll(distributorScopeRankingExcelDTOS.stream().map(DistributorScopeRankingExcelDTO::getRebateCode).collect(Collectors.toList()));
        rebateCodes.addAll(distributorScopeAmountExcelDTOS.stream().map(DistributorScopeAmountExcelDTO::getRebateCode).collect(Collectors.toList()));
        rebateCodes = rebateCodes.stream().distinct().collect(Collectors.toList());
        // All header rows of the referenced rebates are loaded, whatever their distributor; the
        // two maps below are built from this result.
        List<ContractRebateManualConfirm> rebateManualConfirms = contractRebateManualConfirmMapper.selectList(Wrappers.<ContractRebateManualConfirm>lambdaQuery()
                .in(ContractRebateManualConfirm::getRebateCode, rebateCodes));
        // 将查询到的人工条件确认信息按返利编号和模型编码分组，并存储到Map中
        yearMonthMap = rebateManualConfirms.stream()
                // 过滤掉返利编号或年月为 null 的记录
                .filter(confirm -> Objects.nonNull(confirm.getRebateCode()) && Objects.nonNull(confirm.getYearMonth()))
                .collect(Collectors.groupingBy(
                        // 分组键：由返利编号和人工条件确认模型编码组成，用 "&&" 分隔
                        rebateManualConfirm -> rebateManualConfirm.getRebateCode() + "&&" + rebateManualConfirm.getManualModel(),
                        // 映射值：提取每组记录中的费用年月
                        Collectors.mapping(
                                ContractRebateManualConfirm::getYearMonth, Collectors.toSet()
                        )
                )
        );
        // 将查询到的人工条件确认信息按返利编号、费用类型名称和年月分组，并存储到Map中
        Map<String, Set<String>> expenseTypeMap = rebateManualConfirms.stream()
                .filter(confirm -> Objects.nonNull(confirm.getRebateCode()) && Objects.nonNull(confirm.getYearMonth()))
                .collect(Collectors.groupingBy(
                        // 分组键：由返利编号、费用类型名称和年月组成，用 "&&" 分隔
                        rebateManualConfirm -> rebateManualConfirm.getRebateCode() + "&&"
                                + rebateManualConfirm.getExpenseTypeName() + "&&"
                                + rebateManualConfirm.getYearMonth(),
                        // 映射值：提取每组记录中的费用类型名称
                        Collectors.mapping(
                                ContractRebateManualConfirm::getExpenseTypeName, Collectors.toSet()
                        )
                )
        );
        // Details of every loaded header are fetched in one IN query to collect the indicator
        // names that exist anywhere in these rebates.
        List<ContractRebateManualConfirmDetail> contractRebateManualConfirmDetails = contractRebateManualConfirmDetailMapper.selectList(Wrappers.<ContractRebateManualConfirmDetail>lambdaQuery()
                .in(ContractRebateManualConfirmDetail::getManualConfirmId, rebateManualConfirms.stream().map(ContractRebateManualConfirm::getId).distinct().collect(Collectors.toList())));
        // This remark set is pooled across all referenced rebates and is not split per rebate or
        // month; points, proportion and ranking rows only have to name an indicator found in it.
        Set<String> confirmRulesRemarks = contractRebateManualConfirmDetails.stream().map(ContractRebateManualConfirmDetail::getConfirmRulesRemark).distinct().collect(Collectors.toSet());

        // 分别进行各模型的校验
        if (CollUtil.isNotEmpty(comprehensiveIndicatorsExcelDTOS)) {
            // The comprehensive-indicators check does not receive the pooled remark set; it loads
            // remarks per rebate, expense type and month itself.
            checkComprehensiveIndicators(failureNum, failureMsg, errMsg, soldToMap, contractDeductionFrequency,
                    comprehensiveIndicatorsExcelDTOS, actualYearMonth,yearMonthMap,expenseTypeMap);
        }
        // Each model gets its own check method so its specific columns are checked before the
        // shared rules in checkCommonFields.
        if (CollUtil.isNotEmpty(automaticCalculationOfPointsExcelDTOS)) {
            checkAutomaticCalculationOfPoints(failureNum, failureMsg, errMsg, soldToMap,contractDeductionFrequency, automaticCalculationOfPointsExcelDTOS, actualYearMonth,yearMonthMap,expenseTypeMap,confirmRulesRemarks);
        }
        if (CollUtil.isNotEmpty(automaticCalculationOfProportionExcelDTOS)) {
            checkAutomaticCalculationOfProportion(failureNum, failureMsg, errMsg, soldToMap, contractDeductionFrequency, automaticCalculationOfProportionExcelDTOS, actualYearMonth,yearMonthMap,expenseTypeMap,confirmRulesRemarks);
        }
        if (CollUtil.isNotEmpty(distributorScopeRankingExcelDTOS)) {
            checkDistributorScopeRanking(failureNum, failureMsg, errMsg, soldToMap,contractDeductionFrequency, distributorScopeRankingExcelDTOS, actualYearMonth,yearMonthMap,expenseTypeMap,confirmRulesRemarks);
        }
        if (CollUtil.isNotEmpty(distributorScopeAmountExcelDTOS)) {
            checkDistributorScopeAmount(failureNum, failureMsg, errMsg, soldToMap,contractDeductionFrequency, distributorScopeAmountExcelDTOS, actualYearMonth,yearMonthMap,expenseTypeMap,confirmRulesRemarks);
        }
    }

    /**
     * Validates the distributor sales amount sheet. Each row must have an amount that parses as a
     * decimal, and the indicator column is filled in from the model definition rather than read
     * from the file.
     */
    private void checkDistributorScopeAmount(AtomicInteger failureNum, StringBuilder failureMsg, String errMsg,
                                            Map<String, Set<String>> customerMap, Map<String, String> contractDeductionFrequency,
                                             List<DistributorScopeAmountExcelDTO> distributorScopeAmountExcelDTOS,
                                             Integer actualYearMonth, Map<String, Set<Integer>> yearMonthMap, Map<String, Set<String>> expenseTypeMap, Set<String> rebateIndicators) {
        // 新增一个 Map 用于记录已处理的记录及其行号
        Map<String, Integer> processedKeys = new HashMap<>();
        // 取分销商销售金额模型的指标
        List<RebateIndicatorsAndModelVO> rebateIndicatorsAndRebateModelData = rebateIndicatorsService.getRebateIndicatorsAndRebateModelData(null, null);
        // Picks out the indicator definition of the sales amount model from the full model list
        // returned by the service.
        List<RebateIndicatorsAndModelVO> modelVOList = rebateIndicatorsAndRebateModelData.stream()
                .filter(item -> item.getRebateManualConfirmModelCode().equals(RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_AMOUNT.getCode())).collect(Collectors.toList());

        for (DistributorScopeAmountExcelDTO dto : distributorScopeAmountExcelDTOS) {
            // 达成指标取模型的第一个指标
            if (CollUtil.isNotEmpty(modelVOList.get(0).getRebateIndicatorsList())) {
                // Every row gets the model's first indicator name as its remark, so the sheet
                // needs no indicator column. This name also enters the duplicate key and later
                // selects the stored detail to update.
                dto.setConfirmRulesRemark(modelVOList.get(0).getRebateIndicatorsList().get(0).getRebateIndicatorsName());
            }
            StringBuilder currentRowErrors = new StringBuilder();
            // Blank amounts and values BigDecimal cannot parse are reported separately; a negative
            // amount passes here and is rejected later in processManualConfirmedData.
            if (StringUtils.isBlank(dto.getAchieveResults())) {
                currentRowErrors.append("*金额空缺;");
            }else {
                try {
                    new BigDecimal(dto.getAchieveResults());
                }catch (Exception e){
                    currentRowErrors.append("*金额格式错误;");
                }
            }
            // A null remark is passed to the shared checks, so for this model the duplicate key
            // ends in "null" and two rows differ only in their other key fields.
            checkCommonFields(failureNum, failureMsg, errMsg, customerMap, dto.getComfirmUser(),  dto.getComfirmDate(), dto.getSoldToName(), dto.getSoldToCode(),
                    dto.getRebateCode(), dto.getExpenseTypeName(), dto.getYearMonth(), dto.getDeductionFrequencyName(),null,
                    RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_AMOUNT, actualYearMonth, yearMonthMap, expenseTypeMap, dto.getRowIndex(), processedKeys, currentRowErrors);
        }
    }

    /**
     * Validates the distributor ranking sheet: the rank must be present and the indicator must be
     * one of the remarks found on existing details. The rank is parsed as an integer only later,
     * in the KAN_LEVEL tier match.
     */
    private void checkDistributorScopeRanking(AtomicInteger failureNum, StringBuilder failureMsg, String errMsg,
                                              Map<String, Set<String>> customerMap, Map<String, String> contractDeductionFrequency,
                                              List<DistributorScopeRankingExcelDTO> distributorScopeRankingExcelDTOS,
                                              Integer actualYearMonth, Map<String, Set<Integer>> yearMonthMap, Map<String, Set<String>> expenseTypeMap, Set<String> rebateIndicators) {
        // 新增一个 Map 用于记录已处理的记录及其行号
        Map<String, Integer> processedKeys = new HashMap<>();
        // Each row starts its own error buffer; checkCommonFields appends to it and records at
        // most one failure per row.
        for (DistributorScopeRankingExcelDTO dto : distributorScopeRankingExcelDTOS) {
            //校验达成指标是否在范围内
            StringBuilder currentRowErrors = new StringBuilder();
            if (StringUtils.isBlank(dto.getAchieveResults())) {
                currentRowErrors.append("*排名空缺;");
            }
            if (StringUtils.isBlank(dto.getConfirmRulesRemark())) {
                currentRowErrors.append("*达成指标空缺;");
            }else if (CollUtil.isEmpty(rebateIndicators) || !rebateIndicators.contains(dto.getConfirmRulesRemark())) {
                currentRowErrors.append("*达成指标不在范围;");
            }
            checkCommonFields(failureNum, failureMsg, errMsg, customerMap, dto.getComfirmUser(),  dto.getComfirmDate(), dto.getSoldToName(), dto.getSoldToCode(),
                    dto.getRebateCode(), dto.getExpenseTypeName(), dto.getYearMonth(), dto.getDeductionFrequencyName(), dto.getConfirmRulesRemark(),
                    RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_RANKING, actualYearMonth, yearMonthMap, expenseTypeMap, dto.getRowIndex(), processedKeys, currentRowErrors);
        }
    }

    /**
     * Validates the proportion sheet with the same rules as the points sheet: indicator value
     * present, indicator name present and known. The rows are then passed on as the proportion
     * model.
     */
    private void checkAutomaticCalculationOfProportion(AtomicInteger failureNum, StringBuilder failureMsg, String errMsg,
                                                       Map<String, Set<String>> customerMap, Map<String, String> contractDeductionFrequency,
                                                       List<AutomaticCalculationOfProportionExcelDTO> automaticCalculationOfProportionExcelDTOS,
                                                       Integer actualYearMonth, Map<String, Set<Integer>> yearMonthMap, Map<String, Set<String>> expenseTypeMap, Set<String> rebateIndicators) {
        // 新增一个 Map 用于记录已处理的记录及其行号
        Map<String, Integer> processedKeys = new HashMap<>();
        for (AutomaticCalculationOfProportionExcelDTO dto : automaticCalculationOfProportionExcelDTOS) {
            //校验达成指标是否在范围内
            StringBuilder currentRowErrors = new StringBuilder();
            // Only presence is checked here; the value's format and sign are checked when it is
            // compared with the stored detail.
            if (StringUtils.isBlank(dto.getAchieveResults())) {
                currentRowErrors.append("*指标值空缺;");
            }
            if (StringUtils.isBlank(dto.getConfirmRulesRemark())) {
                currentRowErrors.append("*达成指标空缺;");
            }else if (CollUtil.isEmpty(rebateIndicators) || !rebateIndicators.contains(dto.getConfirmRulesRemark())) {
                currentRowErrors.append("*达成指标不在范围;");
            }
            checkCommonFields(failureNum, failureMsg, errMsg, customerMap, dto.getComfirmUser(),  dto.getComfirmDate(), dto.getSoldToName(), dto.getSoldToCode(),
                    dto.getRebateCode(), dto.getExpenseTypeName(), dto.getYearMonth(), dto.getDeductionFrequencyName(), dto.getConfirmRulesRemark(),
                    RebateManualConfirmModelEnum.AUTOMATIC_CALCULATION_OF_PROPORTION, actualYearMonth, yearMonthMap, expenseTypeMap, dto.getRowIndex(), processedKeys, currentRowErrors);
        }
    }

    /**
     * Validates the points sheet: indicator value required, indicator name required and present in
     * the pooled remark set; the shared rules follow.
     */
    private void checkAutomaticCalculationOfPoints(AtomicInteger failureNum, StringBuilder failureMsg, String errMsg,
                                                   Map<String, Set<String>> customerMap, Map<String, String> contractDeductionFrequency,
                                                   List<AutomaticCalculationOfPointsExcelDTO> automaticCalculationOfPointsExcelDTOS,
                                                   Integer actualYearMonth, Map<String, Set<Integer>> yearMonthMap, Map<String, Set<String>> expenseTypeMap, Set<String> rebateIndicators) {
        // 新增一个 Map 用于记录已处理的记录及其行号
        Map<String, Integer> processedKeys = new HashMap<>();
        for (AutomaticCalculationOfPointsExcelDTO dto : automaticCalculationOfPointsExcelDTOS) {
            StringBuilder currentRowErrors = new StringBuilder();
            // Like the other models, the value's format is left to
            // compareAchieveResultsOfBigDecimal, which reports unparsable or negative values by
            // row.
            if (StringUtils.isBlank(dto.getAchieveResults())) {
                currentRowErrors.append("*指标值空缺;");
            }
            //校验达成指标是否在范围内
            if (StringUtils.isBlank(dto.getConfirmRulesRemark())) {
                currentRowErrors.append("*达成指标空缺;");
            }else if (CollUtil.isEmpty(rebateIndicators) || !rebateIndicators.contains(dto.getConfirmRulesRemark())) {
                currentRowErrors.append("*达成指标不在范围;");
            }
            checkCommonFields(failureNum, failureMsg, errMsg, customerMap, dto.getComfirmUser(),  dto.getComfirmDate(), dto.getSoldToName(), dto.getSoldToCode(),
                    dto.getRebateCode(), dto.getExpenseTypeName(), dto.getYearMonth(), dto.getDeductionFrequencyName(), dto.getConfirmRulesRemark(),
                    RebateManualConfirmModelEnum.AUTOMATIC_CALCULATION_OF_POINTS, actualYearMonth, yearMonthMap, expenseTypeMap, dto.getRowIndex(), processedKeys, currentRowErrors);
        }
    }
    /**
     * Applies the rules shared by all models and records at most one failure per row, listing
     * every problem found in that row. The duplicate check runs only for rows with no other error,
     * and processedKeys lives for one model sheet, so duplicates are detected within a sheet only.
     */
    private void checkCommonFields(AtomicInteger failureNum, StringBuilder failureMsg, String errMsg,
                                   Map<String, Set<String>> customerMap, String confirmUser, String confirmDate, String soldToName, String soldToCode,
                                   String rebateCode, String expenseTypeName, Integer yearMonth, String deductionFrequencyName, String confirmRulesRemark,
                                   RebateManualConfirmModelEnum modelEnum, Integer actualYearMonth, Map<String, Set<Integer>> yearMonthMap,
                                   Map<String, Set<String>> expenseTypeMap, Integer rowIndex,Map<String, Integer> processedKeys,StringBuilder currentRowErrors) {
        //校验返利编码
        if (StringUtils.isBlank(rebateCode)) {
            // A blank code is reported once; the lookups further down still run with the blank
            // code and add their own errors.
            currentRowErrors.append("*返利编码空缺; ");
        }else {
            // A rebate code is known when it is the prefix of any "rebateCode&&model" key, e.g.
            // "R001&&01" gives "R001". The set is rebuilt from the map for every row.
            Set<String> rebateCodes = yearMonthMap.keySet().stream()
                    // 提取分隔符前的部分
                    .map(key -> key.split("&&")[0])
                    // 过滤掉空字符串
                    .filter(code -> !code.isEmpty())
                    // 结果集合
                    .collect(Collectors.toSet());
            if (!rebateCodes.contains(rebateCode)) {
                currentRowErrors.append("*返利编码不存在;");
            }
        }
        // 统一校验经销商编码和名称
        if (StringUtils.isBlank(soldToCode)) {
            currentRowErrors.append("*经销商/客户编码空缺; ");
        } else if (CollUtil.isEmpty(customerMap.get(rebateCode + "&&" + expenseTypeName+"&&"+yearMonth))) {
            currentRowErrors.append("*经销商/客户编码无效; ");
        } else if (!customerMap.get(rebateCode + "&&" + expenseTypeName+"&&"+yearMonth).contains(soldToCode)) {
            currentRowErrors.append("*经销商/客户编码不在范围; ");
        }
        if (StringUtils.isBlank(soldToName)) {
            // The name is only checked for presence; it is not compared with the name stored for
            // the code.
            currentRowErrors.append("*经销商/客户名称空缺; ");
        }
        //校验返利类型是否在返利大类的可选范围中
        if (StringUtils.isBlank(expenseTypeName)) {
            currentRowErrors.append("*返利类型空缺;");
        }else {
            // The expense type counts as valid only when a header already exists for this rebate,
            // type and month, because the set under that key holds exactly that type name.
            Set<String> expenseTypes = expenseTypeMap.get(rebateCode + "&&" + expenseTypeName+"&&"+yearMonth);
            if ( CollUtil.isEmpty(expenseTypes) || !expenseTypes.contains(expenseTypeName)) {
                currentRowErrors.append("*返利类型不在范围;");
            }
        }
        // 校验返利频率是否填写
        if (StringUtils.isBlank(deductionFrequencyName)) {
            // Only presence is checked here; the name is converted to a code later in
            // confirmListAdd.
            currentRowErrors.append("*返利频率空缺;");
        }
        // 校验费用年月是否有效
        if (yearMonth == null) {
            currentRowErrors.append("*费用年月空缺;");
        } else {
            // Months after the current contract period are rejected; for example, with period
            // 202405 a row for 202406 fails.
            if (yearMonth > actualYearMonth) {
                currentRowErrors.append("*费用年月不在范围;");
            }
            // The month must already exist for this rebate under this model. For example, with
            // {"R001&&01": [202401, 202402]} a model-01 row for R001 in 202403 fails even though
            // it is before the current period.
            Set<Integer> integers = yearMonthMap.get(rebateCode + "&&" + modelEnum.getCode());
            if (CollUtil.isEmpty(integers) || !integers.contains(yearMonth)) {
                currentRowErrors.append("*费用年月不在单据范围内;");
            }
        }
        // isEmpty, not isBlank, so a confirm user made only of spaces passes.
        if (StringUtils.isEmpty(confirmUser)) {
            currentRowErrors.append("*确认人空缺;");
        }
        if ( null == confirmDate) {
            currentRowErrors.append("*确认时间空缺;");
        }else {
            //判断时间格式是否合理
            try {
                // DateUtil.parse accepts several common formats, so a value need not be exactly
                // yyyy-MM-dd to pass, even though the message names that pattern.
                DateUtil.parse(confirmDate);
            } catch (Exception e) {
                currentRowErrors.append("*确认时间格式错误(yyyy-MM-dd);");
            }
        }
        // 检查是否重复导入
        if (StringUtils.isBlank(currentRowErrors)) {
            // The key is the plain concatenation of the six fields with no separator. The first
            // row stores its number, and later matches report it; e.g. if rows 3 and 7 match, row
            // 7 gets "与第3行，重复导入".
            String uniqueKey = rebateCode + soldToCode + expenseTypeName + yearMonth + deductionFrequencyName + confirmRulesRemark;
            if (processedKeys.containsKey(uniqueKey)) {
                int duplicateRowIndex = processedKeys.get(uniqueKey);
                currentRowErrors.append("与第").append(duplicateRowIndex).append("行，重复导入;");
            } else {
                processedKeys.put(uniqueKey, rowIndex);
            }
        }
        // 如果当前行有错误，则记录到 failureMsg
        if (currentRowErrors.length() > 0) {
            // The model's message and the row number prefix the entry so rows from different
            // sheets with the same number can be told apart.
            errorMsg(failureNum, failureMsg, modelEnum.getMessage() + "第" + rowIndex + "行：" + currentRowErrors + "<br/>");
        }
    }


    /**
     * Validates the comprehensive-indicators sheet: description and reaching rate are required,
     * and the indicator must match one stored on the header rows for the same rebate, expense type
     * and month.
     */
    private void checkComprehensiveIndicators(AtomicInteger failureNum, StringBuilder failureMsg, String errMsg,
                                              Map<String, Set<String>> customerMap, Map<String, String> contractDeductionFrequency,
                                              List<ComprehensiveIndicatorsExcelDTO> comprehensiveIndicatorsExcelDTOS,
                                              Integer actualYearMonth, Map<String, Set<Integer>> yearMonthMap, Map<String, Set<String>> expenseTypeMap) {
        // 新增一个 Map 用于记录已处理的记录及其行号
        Map<String, Integer> processedKeys = new HashMap<>();

        //返利条件项需要去人工条件确认中取数
        List<ContractRebateManualConfirm> rebateManualConfirms = contractRebateManualConfirmMapper.selectList(Wrappers.<ContractRebateManualConfirm>lambdaQuery()
                .in(ContractRebateManualConfirm::getRebateCode, comprehensiveIndicatorsExcelDTOS.stream().map(ComprehensiveIndicatorsExcelDTO::getRebateCode).collect(Collectors.toList())));

        // 按返利编码、返利类型和年月收集达成指标
        Map<String, Set<String>> confirmRulesMarks = rebateManualConfirms.stream()
                .collect(Collectors.groupingBy(item -> item.getRebateCode() + "&&" + item.getExpenseTypeName()+"&&"+item.getYearMonth(), Collectors.mapping(ContractRebateManualConfirm::getConfirmRulesRemark, Collectors.toSet())));

        // Reaching rate and indicator errors are collected first and then handed to
        // checkCommonFields in the same buffer.
        for (ComprehensiveIndicatorsExcelDTO dto : comprehensiveIndicatorsExcelDTOS) {
            StringBuilder currentRowErrors = new StringBuilder();
            // isEmpty is used, so a description of only spaces passes.
            if (StringUtils.isEmpty(dto.getRemark())) {
                currentRowErrors.append("达成情况描述空缺;");
            }
            if (StringUtils.isBlank(dto.getReachingRate())) {
                currentRowErrors.append("达成比率空缺;");
            } else {
                BigDecimal bigDecimal = null;
                try {
                    bigDecimal = new BigDecimal(dto.getReachingRate());
                    // intValue truncates toward zero before the bounds check, so 100.5 passes as
                    // 100 and -0.5 passes as 0, while 101 and -1 fail.
                    if (bigDecimal.intValue() > 100 || bigDecimal.intValue() < 0) {
                        currentRowErrors.append("达成比率必须在 0~100 之间;");
                    }
                } catch (Exception e) {
                    // Any parse failure from BigDecimal, such as "80%" or "abc", is reported as a
                    // format error.
                    currentRowErrors.append("达成比率格式错误;");
                }
            }
            //校验达成指标是否在范围内
            if (StringUtils.isBlank(dto.getConfirmRulesRemark())) {
                // Here allowed indicators are the confirmRulesRemark values of the header rows for
                // this exact rebate, expense type and month, not the pooled detail remarks used by
                // the other models.
                currentRowErrors.append("*达成指标空缺;");
            } else if (CollUtil.isEmpty(confirmRulesMarks.get(dto.getRebateCode() + "&&" + dto.getExpenseTypeName()+"&&"+dto.getYearMonth())) || !confirmRulesMarks.get(dto.getRebateCode() + "&&" + dto.getExpenseTypeName()+"&&"+dto.getYearMonth()).contains(dto.getConfirmRulesRemark())) {
                currentRowErrors.append("*达成指标不在范围;");
            }
            checkCommonFields(failureNum, failureMsg, errMsg, customerMap, dto.getComfirmUser(),  dto.getComfirmDate(), dto.getSoldToName(),
                    dto.getSoldToCode(), dto.getRebateCode(), dto.getExpenseTypeName(), dto.getYearMonth(),
                    dto.getDeductionFrequencyName(), dto.getConfirmRulesRemark(),
                    RebateManualConfirmModelEnum.COMPREHENSIVE_INDICATORS, actualYearMonth, yearMonthMap, expenseTypeMap,dto.getRowIndex(),processedKeys,currentRowErrors);
        }
    }
    /**
     * Turns each model's DTOs into ContractRebateManualConfirmInfoVO and tags each with its model
     * code, which later selects the model-specific handling. Row numbers are kept, so VOs from
     * different sheets can carry the same row number.
     */
    private void mergeAllData(List<ComprehensiveIndicatorsExcelDTO> comprehensiveIndicatorsExcelDTOS,
                              List<AutomaticCalculationOfPointsExcelDTO> automaticCalculationOfPointsExcelDTOS,
                              List<AutomaticCalculationOfProportionExcelDTO> automaticCalculationOfProportionExcelDTOS,
                              List<DistributorScopeRankingExcelDTO> distributorScopeRankingExcelDTOS,
                              List<DistributorScopeAmountExcelDTO> distributorScopeAmountExcelDTOS,
                              List<ContractRebateManualConfirmInfoVO> voList) {
        if (CollUtil.isNotEmpty(comprehensiveIndicatorsExcelDTOS)) {
            voList.addAll(comprehensiveIndicatorsExcelDTOS.stream()
                    .map(item -> {
                        ContractRebateManualConfirmInfoVO vo = new ContractRebateManualConfirmInfoVO();
                        // The reaching rate arrives as text; it is converted to BigDecimal before
                        // the property copy. The earlier validation ensured a non-blank value
                        // parses.
                        if (StringUtils.isNotBlank(item.getReachingRate())) {
                            vo.setReachingRate(new BigDecimal(item.getReachingRate()));
                        }
                        // Copies fields with matching names (codes, names, year-month, results,
                        // confirm user and date, row number) from the DTO onto the VO.
                        BeanUtil.copyProperties(item, vo);
                        vo.setManualModel(RebateManualConfirmModelEnum.COMPREHENSIVE_INDICATORS.getCode());
                        return vo;
                    }).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(automaticCalculationOfPointsExcelDTOS)) {
            voList.addAll(automaticCalculationOfPointsExcelDTOS.stream()
                    .map(item -> {
                        ContractRebateManualConfirmInfoVO vo = new ContractRebateManualConfirmInfoVO();
                        BeanUtil.copyProperties(item, vo);
                        // The model code is set after copying so nothing from the DTO can
                        // overwrite it.
                        vo.setManualModel(RebateManualConfirmModelEnum.AUTOMATIC_CALCULATION_OF_POINTS.getCode());
                        return vo;
                    }).collect(Collectors.toList()));
        }
        if (CollUtil.isNotEmpty(automaticCalculationOfProportionExcelDTOS)) {
            voList.addAll(automaticCalculationOfProportionExcelDTOS.stream()
                    .map(item -> {
                        ContractRebateManualConfirmInfoVO vo = new ContractRebateManualConfirmInfoVO();
                        BeanUtil.copyProperties(item, vo);
                        vo.setManualModel(RebateManualConfirmModelEnum.AUTOMATIC_CALCULATION_OF_PROPORTION.getCode());
                        return vo;
                    }).collect(Collectors.toList()));

        }
        if (CollUtil.isNotEmpty(distributorScopeRankingExcelDTOS)) {
            voList.addAll(distributorScopeRankingExcelDTOS.stream()
                    .map(item -> {
                        ContractRebateManualConfirmInfoVO vo = new ContractRebateManualConfirmInfoVO();
                        BeanUtil.copyProperties(item, vo);
                        vo.setManualModel(RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_RANKING.getCode());
                        return vo;
                    }).collect(Collectors.toList()));

        }
        if (CollUtil.isNotEmpty(distributorScopeAmountExcelDTOS)) {
            voList.addAll(distributorScopeAmountExcelDTOS.stream()
                    .map(item -> {
                        ContractRebateManualConfirmInfoVO vo = new ContractRebateManualConfirmInfoVO();
                        BeanUtil.copyProperties(item, vo);
                        vo.setManualModel(RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_AMOUNT.getCode());
                        return vo;
                    }).collect(Collectors.toList()));


        }
    }


    /**
     * Creates one ReadSheet per matched model, bound by sheet name to that model's DTO class, with
     * a listener that appends parsed batches to the model's list. All sheets are read later in one
     * excelReader.read call.
     */
    private void processImport(List<CommonVO> models, List<ComprehensiveIndicatorsExcelDTO> comprehensiveIndicatorsExcelDTOS,
                               List<AutomaticCalculationOfPointsExcelDTO> automaticCalculationOfPointsExcelDTOS,
                               List<AutomaticCalculationOfProportionExcelDTO> automaticCalculationOfProportionExcelDTOS,
                               List<DistributorScopeRankingExcelDTO> distributorScopeRankingExcelDTOS,
                               List<DistributorScopeAmountExcelDTO> distributorScopeAmountExcelDTOS,
                               List<ReadSheet> readSheetList) {
        for (CommonVO model : models) {
            String sheetName = model.getName();
            // A model whose code has no enum value is skipped, and the default branch ignores
            // guided stores, so no listener is created for either.
            RebateManualConfirmModelEnum modelEnum = RebateManualConfirmModelEnum.getByCode(model.getCode());
            if (modelEnum == null) continue;
            switch (modelEnum) {
                case COMPREHENSIVE_INDICATORS:
                    // The head class tells EasyExcel how to map header cells to DTO fields; the
                    // listener hands parsed rows to the list through addAll.
                    ReadSheet readSheet1 = EasyExcel.readSheet(sheetName)
                            .head(ComprehensiveIndicatorsExcelDTO.class)
                            .registerReadListener(
                                    new ImportDataListener<>(ComprehensiveIndicatorsExcelDTO.class, comprehensiveIndicatorsExcelDTOS::addAll)
                            )
                            .build();
                    readSheetList.add(readSheet1);
                    break;
                case AUTOMATIC_CALCULATION_OF_POINTS:
                    ReadSheet readSheet2 = EasyExcel.readSheet(sheetName)
                            .head(AutomaticCalculationOfPointsExcelDTO.class)
                            .registerReadListener(
                                    new ImportDataListener<>(AutomaticCalculationOfPointsExcelDTO.class, automaticCalculationOfPointsExcelDTOS::addAll)
                            )
                            .build();
                    readSheetList.add(readSheet2);
                    break;
                case AUTOMATIC_CALCULATION_OF_PROPORTION:
                    ReadSheet readSheet3 = EasyExcel.readSheet(sheetName)
                            .head(AutomaticCalculationOfProportionExcelDTO.class)
                            .registerReadListener(
                                    new ImportDataListener<>(AutomaticCalculationOfProportionExcelDTO.class, automaticCalculationOfProportionExcelDTOS::addAll)
                            )
                            .build();
                    readSheetList.add(readSheet3);
                    break;
                case DISTRIBUTOR_SCOPE_RANKING:
                    ReadSheet readSheet4 = EasyExcel.readSheet(sheetName)
                            .head(DistributorScopeRankingExcelDTO.class)
                            .registerReadListener(
                                    new ImportDataListener<>(DistributorScopeRankingExcelDTO.class, distributorScopeRankingExcelDTOS::addAll)
                            )
                            .build();
                    readSheetList.add(readSheet4);
                    break;
                case DISTRIBUTOR_SCOPE_AMOUNT:
                    ReadSheet readSheet5 = EasyExcel.readSheet(sheetName)
                            .head(DistributorScopeAmountExcelDTO.class)
                            .registerReadListener(
                                    new ImportDataListener<>(DistributorScopeAmountExcelDTO.class, distributorScopeAmountExcelDTOS::addAll)
                            )
                            .build();
                    readSheetList.add(readSheet5);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns the validated VOs into header and detail entities, loads the existing headers for the
     * same rebates and months, and hands everything to processManualConfirmedData with isUpdate =
     * true. An empty list returns at once.
     */
    private void confirmListAdd(List<String> attachmentFileIds, List<ContractRebateManualConfirmInfoVO> confirmList, StringBuilder failureMsg, AtomicInteger failureNum) {
        if (CollUtil.isEmpty(confirmList)) return;
        // 返利频率名称与字典值的映射
        Map<String, String> contractDeductionFrequencyMap = dictUtil.getNameValueMap("contract_deduction_frequency");
        // The frequency name typed in the file is replaced on the VO with its dictionary code;
        // every dimension key built afterwards uses the code, so a name missing from the
        // dictionary becomes null in those keys.
        List<Map<String, Object>> conditionList = confirmList.stream().map(dto -> {
            Map<String, Object> condition = new HashMap<>();
            // 赋值数据库返利频率code
            dto.setDeductionFrequency(contractDeductionFrequencyMap.get(dto.getDeductionFrequencyName()));
            // Each condition is a rebate code plus year-month pair; the mapper loads existing
            // headers that match any of them.
            condition.put("rebateCode", dto.getRebateCode());
            condition.put("yearMonth", dto.getYearMonth());
            return condition;
        }).collect(Collectors.toList());
        // Dimension "soldTo&&rebate&&expenseType&&yearMonth&&frequencyCode" → detail entities
        // built from every VO with that key, so several indicator rows for one distributor and
        // month end up under one header.
        Map<String, List<ContractRebateManualConfirmDetail>> importDataGroupByDimension =
                confirmList.stream()
                        .collect(Collectors.groupingBy(
                                dto -> dto.getSoldToCode() + "&&" + dto.getRebateCode() + "&&"
                                        + dto.getExpenseTypeName() + "&&" + dto.getYearMonth() + "&&" +
                                        dto.getDeductionFrequency()
                        )).entrySet()
                        .stream()
                        .collect(Collectors.toMap(
                                Map.Entry::getKey,
                                entry -> entry.getValue().stream()
                                        .map(RebateManualConfirmTransition::toDetailEntity)
                                        .collect(Collectors.toList())
                        ));

        // These are the stored headers that the import may update, together with their siblings
        // used by the reset and delete steps.
        List<ContractRebateManualConfirm> existingList = contractRebateManualConfirmMapper.selectListByConditions(conditionList);
        // distinct depends on the entity's equals; remaining duplicates are removed later by the
        // dimension dedupe. The rowIndexMap built next keys on rebate, type, sold-to, month,
        // frequency code and remark without separators, keeping the first row number so later
        // errors can name the row.
        List<ContractRebateManualConfirm> importManualConfirmEntryList = confirmList.stream().map(RebateManualConfirmTransition::toEntity).distinct().collect(Collectors.toList());
        // 使用 Map 代替列表，以便于快速查找和合并重复数据
        Map<String, Integer> rowIndexMap = confirmList.stream()
                .collect(Collectors.toMap(
                        vo -> vo.getRebateCode()+vo.getExpenseTypeName()+vo.getSoldToCode()+vo.getYearMonth()+vo.getDeductionFrequency()+vo.getConfirmRulesRemark(),
                        ContractRebateManualConfirmInfoVO::getRowIndex,  // 使用行索引作为值
                        (v1, v2) -> v1  // 如果有重复的 dimension，保留第一个行索引
                ));
        // 处理导入的人工确认数据
        processManualConfirmedData(attachmentFileIds, failureMsg, failureNum, existingList, importManualConfirmEntryList, importDataGroupByDimension, rowIndexMap, true);
    }

    /**
     * 导入数据和人工条件确认详情,根据返利人工结果建议方式,修改原有数据
     *
     * @param existingList
     * @param importManualConfirmEntryList
     * @param importDataGroupByDimension
     * @param rowIndexMap
     */
    @Override
    public void processManualConfirmedData(List<String> attachmentFileIds, StringBuilder failureMsg, AtomicInteger failureNum,
                                           List<ContractRebateManualConfirm> existingList, List<ContractRebateManualConfirm> importManualConfirmEntryList,
                                           Map<String, List<ContractRebateManualConfirmDetail>> importDataGroupByDimension, Map<String, Integer> rowIndexMap, Boolean isUpdate) {
        // Merges imported headers and details into the stored ones. Each stored detail is judged
        // against its rule, header confirmation and totals are derived, term amounts are checked,
        // and the results are batch-written. With isUpdate = true existing rows are only updated;
        // with false, unmatched imports are inserted and stored rows missing from the import are
        // deleted.
        Map<Long,List<ContractRebateManualConfirmDetail>> existingDetailListMap = new HashMap<>();
        TokenUser tokenUser = this.getTokenUser();
        List<ContractRebateManualConfirm> manualConfirmUpdateList = new ArrayList<>();
        List<ContractRebateManualConfirmDetail> manualConfirmDetailUpdateList = new ArrayList<>();
        // 已存在人工确认返利详情
        if (CollUtil.isNotEmpty(existingList)) {
            List<Long> ids = existingList.stream().map(ContractRebateManualConfirm::getId).collect(Collectors.toList());
            existingDetailListMap =  contractRebateManualConfirmDetailMapper.selectList(Wrappers.<ContractRebateManualConfirmDetail>lambdaQuery()
                            .in(ContractRebateManualConfirmDetail::getManualConfirmId, ids))
                    .stream().collect(Collectors.groupingBy(ContractRebateManualConfirmDetail::getManualConfirmId));
        }

        // Existing headers are keyed by the same five-part dimension as the import groups; if two
        // stored rows share a dimension, the first wins.
        Map<String, ContractRebateManualConfirm> existingMap = existingList.stream().filter(Objects::nonNull).collect(Collectors.toMap(
                item -> item.getSoldToCode() + "&&" + item.getRebateCode() + "&&" + item.getExpenseTypeName() + "&&" + item.getYearMonth() + "&&" + item.getDeductionFrequency(),
                Function.identity(), (v1, v2) -> v1));
        // 导入数据沿用已存在数据的返利条款编码
        for (ContractRebateManualConfirm manualConfirm : importManualConfirmEntryList) {
            // Imported rows inherit the stored term code for their dimension; the calculation
            // lock, closure lookup and term amount check below all depend on it.
            String dimension = manualConfirm.getSoldToCode() + "&&" + manualConfirm.getRebateCode() + "&&" + manualConfirm.getExpenseTypeName() + "&&" + manualConfirm.getYearMonth()+"&&"+manualConfirm.getDeductionFrequency();
            ContractRebateManualConfirm entity = existingMap.get(dimension);
            if (null != entity) {
                manualConfirm.setRebateTermsCode(entity.getRebateTermsCode());
            }
        }
        // 正在计算中的返利条款不允许导入
        List<String> calcList = new ArrayList<>(redisUtils.get("REBATE_MANUAL_CALC_REDIS") == null ? new ArrayList<String>()
                : (Set<String>) redisUtils.get("REBATE_MANUAL_CALC_REDIS"));
        // The Redis value is read as a set of term codes under calculation; if any imported row
        // belongs to one of them, the whole import is failed.
        if (CollUtil.isNotEmpty(calcList)) {
            importManualConfirmEntryList.forEach(item -> {
                if (calcList.contains(item.getRebateTermsCode())) {
                    Asserts.fail(MessageFormat.format(I18nUtil.getMessage("存在正在计算中的返利人工确认数据{0}，请稍后再试！"), item.getRebateTermsCode()));
                }
            });
        }
        // 已结案数据
        List<String> contractTermCodes = importManualConfirmEntryList.stream().map(ContractRebateManualConfirm::getRebateTermsCode).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        // Uses the term codes inherited above, so only rows matched to existing headers can be
        // found closed.
        Map<String, List<Integer>> closureMap = getClosureMap(contractTermCodes);
        // 过滤关键字段为空的数据并按维度去重，保留首条
        importManualConfirmEntryList = importManualConfirmEntryList.stream()
                .filter(item -> Objects.nonNull(item.getSoldToCode()) && Objects.nonNull(item.getRebateCode())
                        && Objects.nonNull(item.getExpenseTypeName()) && Objects.nonNull(item.getDeductionFrequency())
                        && Objects.nonNull(item.getYearMonth()))
                .collect(Collectors.collectingAndThen(
                        Collectors.toMap(item -> item.getSoldToCode() + item.getRebateCode() + item.getExpenseTypeName() + item.getDeductionFrequency() + item.getYearMonth(),
                                Function.identity(), (existing, replacement) -> existing, LinkedHashMap::new),
                        map -> new ArrayList<>(map.values())));
        // Rows missing sold-to, rebate, expense type, frequency code or month were dropped first,
        // and duplicates on those five values keep the first occurrence in file order.
        List<ContractRebateManualConfirm> manualConfirmAddList = new ArrayList<>();
        List<ContractRebateManualConfirmDetail> manualConfirmDetailAddList = new ArrayList<>();
        for (ContractRebateManualConfirm manualConfirm : importManualConfirmEntryList) {
            Integer rowIndex = null;
            RebateManualConfirmModelEnum modelEnum = RebateManualConfirmModelEnum.getByCode(manualConfirm.getManualModel());
            // The model's display name prefixes every error this row reports.
            String manualModelName = modelEnum == null? "未知模型": modelEnum.getMessage();
            // 根据导入数据在库中查找对应的合同人工条件确认和人工确认返利详情
            String dimension = manualConfirm.getSoldToCode() + "&&" + manualConfirm.getRebateCode() + "&&" + manualConfirm.getExpenseTypeName() + "&&" + manualConfirm.getYearMonth()+"&&"+manualConfirm.getDeductionFrequency();
            ContractRebateManualConfirm entity = existingMap.get(dimension);
            // Every imported header is marked as not yet calculated and given the uploaded
            // attachment ids before it is stored.
            manualConfirm.setActualIsComplete(false);
            manualConfirm.setAttachmentFileIds(attachmentFileIds);
            // Imports without a stored header go to the insert list, which is written only when
            // isUpdate is false; the import path passes true.
            if(entity == null){
                manualConfirmAddList.add(manualConfirm);
                continue;
            }
            List<ContractRebateManualConfirmDetail> existingDetailList = existingDetailListMap.get(entity.getId());
            List<ContractRebateManualConfirmDetail> importDetailList = importDataGroupByDimension.get(dimension);
            // Detail merging happens only when both stored and imported details exist for the
            // dimension; otherwise the header keeps whatever was copied from the import.
            if (CollUtil.isNotEmpty(existingDetailList) && CollUtil.isNotEmpty(importDetailList)) {
                // Imported details are indexed by indicator remark; if the same remark appears
                // twice, the first one is used.
                Map<String, ContractRebateManualConfirmDetail> importDetailMap = importDetailList.stream()
                        .collect(Collectors.toMap(
                                ContractRebateManualConfirmDetail::getConfirmRulesRemark, Function.identity(), (v1, v2) -> v1));
                Set<String> existingRemarks = existingDetailList.stream()
                        .map(ContractRebateManualConfirmDetail::getConfirmRulesRemark)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toSet());
                // Imported indicators the stored header does not have yet are queued as new
                // details; they are inserted only when isUpdate is false.
                List<ContractRebateManualConfirmDetail> list = importDetailList.stream()
                        .filter(item -> {
                            String remark = item.getConfirmRulesRemark();
                            return remark != null && !existingRemarks.contains(remark);
                        })
                        .collect(Collectors.toList());
                manualConfirmDetailAddList.addAll(list);
                List<Integer> yearMonthList = closureMap.get(entity.getRebateTermsCode());
                for (ContractRebateManualConfirmDetail existingDetail : existingDetailList) {
                    // 判断已经结案的数据
                    if (CollUtil.isNotEmpty(rowIndexMap)) {
                        // The row number is looked up per stored indicator and stays set for the
                        // error messages that follow, including later iterations where the lookup
                        // misses.
                        String indexKey = manualConfirm.getRebateCode() + manualConfirm.getExpenseTypeName() + manualConfirm.getSoldToCode() + manualConfirm.getYearMonth() + manualConfirm.getDeductionFrequency() + existingDetail.getConfirmRulesRemark();
                        rowIndex = rowIndexMap.get(indexKey);
                        // 确认是否已经结案的数据
                        if (CollUtil.isNotEmpty(yearMonthList) && rowIndex != null) {
                            // A known row whose month is closed for this term is reported and its
                            // detail is left as stored.
                            if (yearMonthList.contains(manualConfirm.getYearMonth())) {
                                errorMsg(failureNum, failureMsg, manualModelName + "第" + rowIndex + "行：已结案数据重复导入 " + "<br/>");
                                continue;
                            }
                        }
                    }
                    // 按达成指标匹配导入明细
                    ContractRebateManualConfirmDetail importDetail = importDetailMap.get(existingDetail.getConfirmRulesRemark());
                    // The sales amount model ignores the remark match and always takes the first
                    // imported detail. A non-negative amount becomes the detail's achieve amount,
                    // the detail is marked confirmed, and the generic judging below is skipped.
                    if(modelEnum != null && modelEnum.equals(RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_AMOUNT)){
                        importDetail = importDetailList.get(0);
                        if(StringUtils.isNotBlank(importDetail.getAchieveResults())){
                            //覆盖门店销售金额不得为负
                            BigDecimal amount = new BigDecimal(importDetail.getAchieveResults());
                            // Negative amounts are reported with the row number and the amount;
                            // the detail is not updated.
                            if (amount.compareTo(BigDecimal.ZERO) < 0) {
                                errorMsg(failureNum, failureMsg, manualModelName + "第" + rowIndex + "行：指标值不能小于零：" + " <br/>" + amount.toPlainString());
                                continue;
                            }
                            //更新因子
                            existingDetail.setAchieveAmount(new BigDecimal(importDetail.getAchieveResults()));
                        }
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        continue;
                    }
                    // With a matching import the result text is copied and judged by the detail's
                    // type and symbol. A stored indicator absent from the import is reset to not
                    // confirmed with zero amount and rate.
                    if (importDetail != null) {
                        existingDetail.setAchieveResults(importDetail.getAchieveResults());
                        handleDetailList(importDetail, existingDetail, failureMsg, failureNum, manualConfirm,rowIndex,manualModelName);
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        existingDetail.setAchieveAmount(BigDecimal.ZERO);
                        existingDetail.setReachingRate(BigDecimal.ZERO);
                    }
                }

                // 校验 existingDetail 列表中的 manualConfirm 是否都为 "是"
                boolean allConfirmed = existingDetailList.stream()
                        .allMatch(detail -> StringUtils.equals(detail.getManualConfirm(), YesOrNo.YES.getCode()));

                // The header is confirmed only when every stored detail ends up confirmed. Its
                // amount is the sum of non-empty detail amounts, e.g. 100, null and 50 give 150,
                // and its rate comes from the first detail that has one.
                if (allConfirmed) {
                    manualConfirm.setManualConfirm(YesOrNo.YES.getCode());
                    // 计算 existingDetail 中不为空的达成金额之和
                    BigDecimal totalAchieveAmount = existingDetailList.stream()
                            .map(ContractRebateManualConfirmDetail::getAchieveAmount)
                            .filter(ObjectUtil::isNotEmpty) // 确保达成金额不为空
                            .reduce(BigDecimal.ZERO, BigDecimal::add); // 求和
                    // ObjectUtil.isNotEmpty drops null amounts from the sum, so a missing amount
                    // counts as zero.
                    manualConfirm.setAchieveAmount(totalAchieveAmount);

                    // 使用 Lambda 表达式查找 existingDetailList 中的 reachingRate 值
                    existingDetailList.stream()
                            .filter(item -> item.getReachingRate() != null)
                            .findFirst()
                            .ifPresent(item -> manualConfirm.setReachingRate(item.getReachingRate()));
                } else {
                    // If any detail is unconfirmed, the header's amount and rate are zeroed as
                    // well.
                    manualConfirm.setManualConfirm(YesOrNo.NO.getCode());
                    manualConfirm.setAchieveAmount(BigDecimal.ZERO);
                    manualConfirm.setReachingRate(BigDecimal.ZERO);
                }
            }
            // 合成指标表计算 达成比率
            if(modelEnum != null && modelEnum.equals(RebateManualConfirmModelEnum.COMPREHENSIVE_INDICATORS)
                    && CollUtil.isNotEmpty(importDetailList) ){

                // For comprehensive indicators this runs after the detail check and overrides it:
                // the first imported detail's reaching rate alone decides whether the header is
                // confirmed.
                importDetailList.stream()
                        .filter(Objects::nonNull)
                        .findFirst()
                        .ifPresent(detail -> {

                            if(detail.getReachingRate() != null){
                                manualConfirm.setManualConfirm(YesOrNo.YES.getCode());
                                manualConfirm.setReachingRate(detail.getReachingRate());
                            }else{
                                manualConfirm.setManualConfirm(YesOrNo.NO.getCode());
                                manualConfirm.setReachingRate(BigDecimal.ZERO);
                            }
                        });
            }

            // 总的合同人工确认 和明细人工确认对应匹配
            if(isUpdate){
                // Reaching this point means a stored header exists, so the import takes over its
                // id and the batch update overwrites that row.
                manualConfirm.setId(entity.getId());
                manualConfirm.setOperationUser(tokenUser,false);
                manualConfirm.setCommitUser(tokenUser.getUserName());
                manualConfirm.setCommitDate( LocalDateTime.now());
            }
            // Only headers matched to stored rows get here; the new ones went to the insert list
            // earlier.
            manualConfirmUpdateList.add(manualConfirm);
            if (CollUtil.isNotEmpty(existingDetailList)){
                // Each stored detail gets the header's confirm user and date and its commit stamp,
                // so header and details show the same confirmation.
                existingDetailList.forEach(detail -> {
                    if(isUpdate){
                        detail.setOperationUser(tokenUser,false);
                    }
                    detail.setComfirmUser(manualConfirm.getComfirmUser());
                    detail.setComfirmDate(manualConfirm.getComfirmDate());
                    detail.setCommitUser(manualConfirm.getCommitUser());
                    detail.setCommitDate(manualConfirm.getCommitDate());
                });
                manualConfirmDetailUpdateList.addAll(existingDetailList);
            }
        }
        // 第一步：按 rebateCode + expenseTypeName + yearMonth 分组 existingList 和 importManualConfirmEntryList
        Map<String, List<ContractRebateManualConfirm>> existingByDimensionMap = existingList.stream()
                .collect(Collectors.groupingBy(item -> item.getRebateCode() + item.getExpenseTypeName()+item.getYearMonth()));

        // Imports are grouped by rebate, expense type and month (concatenated without separators)
        // so they can be matched with existing rows of the same combination in the reset loop
        // below.
        Map<String, List<ContractRebateManualConfirm>> importByDimensionMap = importManualConfirmEntryList.stream()
                .collect(Collectors.groupingBy(item -> item.getRebateCode() + item.getExpenseTypeName()+item.getYearMonth()));

        // 存在错误则终止导入
        if (failureNum.get() > 0) {
            // Collected errors (closed months, bad values, negative amounts) stop the import
            // before amount checks and writes.
            failureMsg.insert(0, "导入失败！共 " + failureNum + " 条数据异常：</br>");
            Asserts.fail(failureMsg.toString());
        }

        // 分销商销售金额和分销商排名模型需校验条款金额
        List<ContractRebateManualConfirm> manualConfirmListFilter = manualConfirmUpdateList.stream()
                .filter(item -> item.getManualModel().equals(RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_AMOUNT.getCode()) ||
                        item.getManualModel().equals(RebateManualConfirmModelEnum.DISTRIBUTOR_SCOPE_RANKING.getCode())
                ).collect(Collectors.toList());
        // Only sales amount and ranking headers are checked against term amounts, using the
        // amounts just derived from their details.
        checkTermsAmount( manualConfirmListFilter,manualConfirmDetailUpdateList, failureMsg, failureNum,rowIndexMap);

        // 第二步：遍历 existingList 的维度，在 importManualConfirmEntryList 中查找并处理
        for (Map.Entry<String, List<ContractRebateManualConfirm>> entry : existingByDimensionMap.entrySet()) {
            // For each stored combination (rebate, expense type, month) that the file touches,
            // stored rows never confirmed (blank confirm user) whose distributor is missing from
            // the file are reset to unconfirmed with zero rate and amount.
            List<ContractRebateManualConfirm> list = entry.getValue();
            List<ContractRebateManualConfirm> importConfirms = importByDimensionMap.getOrDefault(entry.getKey(), List.of());
            Set<String> soldTos = importConfirms.stream()
                    .map(ContractRebateManualConfirm::getSoldToCode)
                    .collect(Collectors.toSet());

            // Combinations absent from the file are left alone; only combinations the file touches
            // have their unconfirmed rows reset.
            if (importByDimensionMap.containsKey(entry.getKey())) {
                list.forEach(item -> {
                    // For example, stored S1, S2 and S3 with only S1 imported: S2 and S3 are reset
                    // if nobody has confirmed them, and a confirmed S3 keeps its values.
                    if (StringUtils.isBlank(item.getComfirmUser()) &&  !soldTos.contains(item.getSoldToCode())) {
                        item.setManualConfirm(YesOrNo.NO.getCode());
                        item.setReachingRate(BigDecimal.ZERO);
                        item.setAchieveAmount(BigDecimal.ZERO);
                        item.setActualIsComplete(false);
                        item.setCommitDate(LocalDateTime.now());
                        item.setCommitUser(tokenUser.getUserName());
                        // The reset rows are added after checkTermsAmount has run, so they are
                        // written without an amount check.
                        manualConfirmUpdateList.add(item);
                    }
                });
            }
        }

        if (CollUtil.isNotEmpty(manualConfirmUpdateList)) {
            // Headers are written before details, in two batch updates by primary key.
            contractRebateManualConfirmMapper.updateBatchById(manualConfirmUpdateList);
        }
        if (CollUtil.isNotEmpty(manualConfirmDetailUpdateList)) {
            contractRebateManualConfirmDetailMapper.updateBatchById(manualConfirmDetailUpdateList);
        }
        // 新增人工确认数据
        if(CollUtil.isNotEmpty(manualConfirmAddList) && !isUpdate){
            // Inserts new headers; skipped on the import path, which passes isUpdate = true.
            contractRebateManualConfirmMapper.batchInsertRebateManualConfirm(manualConfirmAddList);
        }

        if (CollUtil.isNotEmpty(manualConfirmDetailAddList) && !isUpdate) {
            contractRebateManualConfirmDetailMapper.batchInsertRebateManualConfirmDetail(manualConfirmDetailAddList);
        }

        if(!isUpdate){
            // Stored rows of the loaded rebates and months whose dimension is missing from the
            // import are collected for deletion.
            List<Long> ids = existingList.stream()
                    .map(i -> i.getSoldToCode() + "&&" + i.getRebateCode() + "&&" + i.getExpenseTypeName() + "&&" + i.getYearMonth() + "&&" + i.getDeductionFrequency())
                    .filter(dimension -> !importDataGroupByDimension.containsKey(dimension))
                    .map(existingMap::get)
                    .filter(Objects::nonNull)
                    .map(ContractRebateManualConfirm::getId)
                    .collect(Collectors.toList());
            // 删除多余的原数据
            if (CollUtil.isNotEmpty(ids)) {
                // realDelete removes the rows from the named tables, headers first and then their
                // details by header id.
                contractRebateManualConfirmMapper.realDelete("rebate_manual_confirm", Wrappers.<ContractRebateManualConfirm>lambdaQuery()
                        .in(ContractRebateManualConfirm::getId, ids));
                contractRebateManualConfirmDetailMapper.realDelete("rebate_manual_confirm_detail", Wrappers.<ContractRebateManualConfirmDetail>lambdaQuery()
                        .in(ContractRebateManualConfirmDetail::getManualConfirmId, ids));
            }
        }
    }

    /**
     * Checks that achieved amounts stay within each contract term's direct supply amount. SHARE
     * terms compare the month's total across all headers, EXCLUSIVE terms compare each header on
     * its own, and every detail of an offending header is reported with its row number.
     */
    private void checkTermsAmount(List<ContractRebateManualConfirm> manualConfirmList, List<ContractRebateManualConfirmDetail> manualConfirmDetailList,
                                  StringBuilder failureMsg, AtomicInteger failureNum, Map<String, Integer> rowIndexMap) {
        if (CollUtil.isNotEmpty(manualConfirmList)) {
            String prompt = "";
            // Details are grouped by header id so the errors below can report one line per
            // indicator row of an offending header.
            Map<Long, List<ContractRebateManualConfirmDetail>> rebateConfirmDetailMap = manualConfirmDetailList
                    .stream().collect(Collectors.groupingBy(ContractRebateManualConfirmDetail::getManualConfirmId));

            Map<String, List<ContractRebateManualConfirm>> listTermsMap = manualConfirmList
                    .stream().collect(Collectors.groupingBy(ContractRebateManualConfirm::getRebateTermsCode));

            List<String> termsCodeList = manualConfirmList.stream()
                    .map(ContractRebateManualConfirm::getRebateTermsCode).distinct().collect(Collectors.toList());

            List<ContractTerms> contractTermsList = null;
            if (CollUtil.isNotEmpty(termsCodeList)) {
                contractTermsList = contractTermsMapper.selectContractTermsByTermsCode(termsCodeList);
            }
            if (CollUtil.isNotEmpty(contractTermsList)) {
                // The message template depends on the mix: all exclusive, all shared, or mixed
                // terms.
                boolean exclusive = contractTermsList.stream()
                        .allMatch(terms -> StringUtils.equals(
                                terms.getAmountAllocation(), RebateAmountAllocationEnum.EXCLUSIVE.getCode()));
                boolean share = contractTermsList.stream()
                        .allMatch(terms -> StringUtils.equals(
                                terms.getAmountAllocation(), RebateAmountAllocationEnum.SHARE.getCode()));

                if (exclusive) {
                    prompt = I18nUtil.getMessage("共{0}条数据单个金额超限，错误如下：");
                } else if (share) {
                    prompt = I18nUtil.getMessage("合计金额超过条款金额，错误如下：");
                }else {
                    prompt = I18nUtil.getMessage("金额超过条款金额，错误如下：");
                }
                // 返利金额超过条款直接金额的返利，不允许修改/导入/计算
                for (ContractTerms terms : contractTermsList) {
                    // Terms with no checked headers are skipped; terms whose allocation code
                    // matches neither enum value are not checked either.
                    List<ContractRebateManualConfirm> rebateManualConfirmList = listTermsMap.get(terms.getTermsCode());
                    String amountAllocation = terms.getAmountAllocation();
                    RebateAmountAllocationEnum allocationEnum = RebateAmountAllocationEnum.getByCode(amountAllocation);
                    BigDecimal termsAmount = terms.getDirectSupply();
                    if (CollUtil.isNotEmpty(rebateManualConfirmList)) {
                        if (allocationEnum != null && allocationEnum.equals(RebateAmountAllocationEnum.SHARE)) {
                            //共享
                            // 按 yearMonth 分组
                            Map<Integer, List<ContractRebateManualConfirm>> rebateManualConfirmListGroupByYearMonth = rebateManualConfirmList.stream().collect(Collectors.groupingBy(ContractRebateManualConfirm::getYearMonth));
                            for (Map.Entry<Integer, List<ContractRebateManualConfirm>> integerListEntry : rebateManualConfirmListGroupByYearMonth.entrySet()) {
                                // Sums the month's non-null amounts. For example, with direct
                                // supply 1000 and two headers of 600 and 500 for one month, 1100
                                // exceeds the limit and every detail of both headers is reported.
                                BigDecimal sum = integerListEntry.getValue().stream()
                                        .filter(Objects::nonNull)  // 过滤掉 null 的 c 对象
                                        .map(ContractRebateManualConfirm::getAchieveAmount)  // 提取 achieveAmount
                                        .filter(Objects::nonNull)  // 过滤掉 null 的金额
                                        .reduce(BigDecimal.ZERO, BigDecimal::add);  // 求和
                                if (sum.compareTo(termsAmount) > 0) {
                                    String modelName = "";
                                    for (ContractRebateManualConfirm manualConfirm : integerListEntry.getValue()) {
                                        RebateManualConfirmModelEnum modelEnum = RebateManualConfirmModelEnum.getByCode(manualConfirm.getManualModel());
                                        if (modelEnum != null) {
                                            modelName = modelEnum.getMessage() ;
                                        }
                                        // getOrDefault lets a header without loaded details
                                        // contribute nothing to the error list.
                                        List<ContractRebateManualConfirmDetail> rebateManualConfirmDetailList = rebateConfirmDetailMap.getOrDefault(manualConfirm.getId(),List.of());
                                        for (ContractRebateManualConfirmDetail detail : rebateManualConfirmDetailList) {
                                            String key = manualConfirm.getRebateCode() + manualConfirm.getExpenseTypeName() + manualConfirm.getSoldToCode() + manualConfirm.getYearMonth() + manualConfirm.getDeductionFrequency() + detail.getConfirmRulesRemark();
                                            // The key mirrors rowIndexMap from confirmListAdd
                                            // (frequency code, not name); a row missing from the
                                            // map prints as null.
                                            Integer index = rowIndexMap.get(key);
                                            // The rebate code in the message is the one of the
                                            // term's first header, even when several rebates share
                                            // the term.
                                            String error = MessageFormat.format(I18nUtil.getMessage("{0}，{1}，第{2}行，超过条款金额"), modelName,rebateManualConfirmList.get(0).getRebateCode(), index);
                                            failureMsg.append(error).append("</br>");
                                            failureNum.getAndIncrement();
                                        }
                                    }
                                }
                            }
                        } else if (allocationEnum != null && allocationEnum.equals(RebateAmountAllocationEnum.EXCLUSIVE)) {
                            //单个
                            String modelName = "";
                            for (ContractRebateManualConfirm manualConfirm : rebateManualConfirmList) {
                                RebateManualConfirmModelEnum modelEnum = RebateManualConfirmModelEnum.getByCode(manualConfirm.getManualModel());
                                if (modelEnum != null) {
                                    modelName = modelEnum.getMessage();
                                }
                                // Each header is compared on its own; e.g. with a limit of 1000,
                                // an amount of 1000 passes and 1000.01 fails.
                                if (manualConfirm.getAchieveAmount() != null && termsAmount.compareTo(manualConfirm.getAchieveAmount()) < 0) {
                                    List<ContractRebateManualConfirmDetail> rebateManualConfirmDetailList = rebateConfirmDetailMap.get(manualConfirm.getId());
                                    for (ContractRebateManualConfirmDetail detail : rebateManualConfirmDetailList){
                                        String key = manualConfirm.getRebateCode() + manualConfirm.getExpenseTypeName() + manualConfirm.getSoldToCode() + manualConfirm.getYearMonth() + manualConfirm.getDeductionFrequency() + detail.getConfirmRulesRemark();
                                        Integer index = rowIndexMap.get(key);
                                        String error = MessageFormat.format(I18nUtil.getMessage("{0}，第{1}行，单个金额超限"), modelName,index);
                                        failureMsg.append(error).append("</br>");
                                        failureNum.getAndIncrement();
                                    }
                                }
                            }
                        }
                    }
                }
                if (failureNum.get() > 0) {
                    if (exclusive){
                        // Only the exclusive template contains a {0} placeholder, so the failure
                        // count is filled in only for that case.
                        prompt = MessageFormat.format(prompt,failureNum);
                    }
                    failureMsg.insert(0, prompt+"</br>");
                    // 存在错误则终止导入
                    Asserts.fail(failureMsg.toString());
                }
            }
        }
    }

    /**
     * Chooses the comparison by the stored indicator's data type. INTEGER and DECIMAL share the
     * numeric comparison, BOOLEAN needs an exact text match with the standard, and DATE and TIME
     * use temporal comparison. A blank or unknown type leaves the confirmation flag as it was.
     */
    private void handleDetailList(ContractRebateManualConfirmDetail importDetail, ContractRebateManualConfirmDetail existingDetail, StringBuilder failureMsg, AtomicInteger failureNum, ContractRebateManualConfirm baseEntity, Integer rowIndex,String manualModelName) {
        String rebateIndicatorsType = existingDetail.getRebateIndicatorsType();
        if (StringUtils.isNotBlank(rebateIndicatorsType)) {
            if (rebateIndicatorsType.equals(RebateManualConfirmDataTypeEnum.INTEGER.getCode())) {
                compareAchieveResultsOfBigDecimal(importDetail, existingDetail, failureMsg, failureNum, baseEntity,rowIndex,manualModelName);
            } else if (rebateIndicatorsType.equals(RebateManualConfirmDataTypeEnum.DECIMAL.getCode())) {
                compareAchieveResultsOfBigDecimal(importDetail, existingDetail, failureMsg, failureNum, baseEntity,rowIndex,manualModelName);
            } else if (rebateIndicatorsType.equals(RebateManualConfirmDataTypeEnum.BOOLEAN.getCode())) {
                // The comparison is case-sensitive and exact, so trailing spaces in the imported
                // value give NO.
                if (StringUtils.equals(existingDetail.getJudgingStandard(), importDetail.getAchieveResults())) {
                    existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                } else {
                    existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                }
            } else if (rebateIndicatorsType.equals(RebateManualConfirmDataTypeEnum.DATE.getCode())) {
                compareAchieveResultsOfDateAndTime(importDetail, existingDetail, failureMsg, failureNum, baseEntity,RebateManualConfirmDataTypeEnum.DATE,rowIndex,manualModelName);
            } else if (rebateIndicatorsType.equals(RebateManualConfirmDataTypeEnum.TIME.getCode())) {
                compareAchieveResultsOfDateAndTime(importDetail, existingDetail, failureMsg, failureNum, baseEntity,RebateManualConfirmDataTypeEnum.TIME,rowIndex,manualModelName);
            }
        }
    }

    /**
     * Judges a DATE or TIME indicator: the imported value is compared with the stored standard
     * using the detail's symbol, and the outcome is written to both the imported and the stored
     * detail. A blank imported value leaves both unchanged.
     */
    private void compareAchieveResultsOfDateAndTime(ContractRebateManualConfirmDetail importDetail, ContractRebateManualConfirmDetail existingDetail, StringBuilder failureMsg, AtomicInteger failureNum,
                                                    ContractRebateManualConfirm baseEntity, RebateManualConfirmDataTypeEnum date, Integer rowIndex,String manualModelName) {
        String judgingSymbol = existingDetail.getJudgingSymbol();
        if (StringUtils.isNotBlank(judgingSymbol)) {
            // An unknown symbol gives a null enum; the method still parses both values and then
            // returns without changing anything.
            RebateManualConfirmJudgeEnum judgeEnum = RebateManualConfirmJudgeEnum.getEnumByCode(judgingSymbol);
            LocalDateTime importJudgingStandard = null;
            LocalDateTime judgingStandard = null;
            try {
                if (StringUtils.isBlank(importDetail.getAchieveResults())) {
                    return;
                } else {
                    // DATE values are parsed as plain dates at the start of the day, TIME values
                    // as full date-time strings. A value that fails to parse is reported as bad input.
                    if (date.equals(RebateManualConfirmDataTypeEnum.DATE)) {
                        importJudgingStandard = LocalDate.parse(importDetail.getAchieveResults()).atStartOfDay();
                        judgingStandard = LocalDate.parse(existingDetail.getJudgingStandard()).atStartOfDay();
                    } else if (date.equals(RebateManualConfirmDataTypeEnum.TIME)) {
                        importJudgingStandard = LocalDateTimeUtil.parse(importDetail.getAchieveResults());
                        judgingStandard = LocalDateTimeUtil.parse(existingDetail.getJudgingStandard());
                    }
                }
            } catch (Exception e) {
                log.error("{}", e.getMessage());
                errorMsg(failureNum, failureMsg, manualModelName + "第" + rowIndex + "行: 导入数据有误:" + importDetail.getAchieveResults() + "</br>");
                return;
            }


            if (judgeEnum == null) {
                return;
            }
            if (importJudgingStandard == null || judgingStandard == null) {
                return;
            }
            // The imported value is always the left operand: GREATER_THAN is YES only when the
            // imported moment is strictly later than the standard.
            switch (judgeEnum) {
                case EQUAL:
                    // 相等
                    if (importJudgingStandard.isEqual(judgingStandard)) {
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                    }
                    break;
                case GREATER_THAN:
                    // 大于
                    if (importJudgingStandard.isAfter(judgingStandard)) {
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                    }
                    break;
                case GREATER_THAN_OR_EQUAL:
                    // 大于等于
                    if (importJudgingStandard.isAfter(judgingStandard) || importJudgingStandard.isEqual(judgingStandard)) {
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                    }
                    break;
                case LESS_THAN:
                    // 小于
                    if (importJudgingStandard.isBefore(judgingStandard)) {
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                    }
                    break;
                case LESS_THAN_OR_EQUAL:
                    // 小于等于
                    if (importJudgingStandard.isBefore(judgingStandard) || importJudgingStandard.isEqual(judgingStandard)) {
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                    }
                    break;
                case NOT_EQUAL:
                    // 不等于
                    if (!importJudgingStandard.isEqual(judgingStandard)) {
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Judges INTEGER and DECIMAL indicators: the imported number is compared with the stored
     * standard by the detail's symbol, or, for KAN_LEVEL, matched against tier settings. The
     * outcome goes to both detail objects; blank input with no reaching rate changes nothing.
     */
    private void compareAchieveResultsOfBigDecimal(ContractRebateManualConfirmDetail importDetail, ContractRebateManualConfirmDetail existingDetail, StringBuilder failureMsg, AtomicInteger failureNum,
                                                   ContractRebateManualConfirm baseEntity, Integer rowIndex,String manualModelName) {
        String judgingSymbol = existingDetail.getJudgingSymbol();
        if (StringUtils.isNotBlank(judgingSymbol)) {
            RebateManualConfirmJudgeEnum judgeEnum = RebateManualConfirmJudgeEnum.getEnumByCode(judgingSymbol);
            // KAN_LEVEL details have no single standard, so it stays zero for that symbol. For
            // other symbols the stored standard is parsed outside the try below, so a non-numeric
            // standard throws instead of producing a row error.
            BigDecimal judgingStandard = BigDecimal.ZERO;
            BigDecimal importJudgingStandard = null;
            if (judgeEnum != null && !judgeEnum.equals(RebateManualConfirmJudgeEnum.KAN_LEVEL)) {
                judgingStandard = new BigDecimal(existingDetail.getJudgingStandard());
            }
            try {
                //导入的为空，则不参与重新计算
                if (StringUtils.isNotBlank(importDetail.getAchieveResults())) {
                    // The import's achieve results take precedence; the reaching rate is the
                    // fallback when they are blank.
                    importJudgingStandard = new BigDecimal(importDetail.getAchieveResults());
                }else {
                    if (importDetail.getReachingRate() != null) {
                        importJudgingStandard = importDetail.getReachingRate();
                    } else {
                        return;
                    }
                }
                // 导入数据不能为负数
                if (importJudgingStandard.compareTo(BigDecimal.ZERO) < 0) {
                    // A negative value is reported for the row, and the stored detail keeps its
                    // previous confirmation.
                    errorMsg(failureNum, failureMsg, manualModelName + "第" + rowIndex + "行: 导入数据不能小于零:" + importDetail.getAchieveResults() + "</br>");
                    return;
                }
            } catch (Exception e) {
                log.error("{}", e.getMessage());
                errorMsg(failureNum, failureMsg, manualModelName + "第" + rowIndex + "行: 导入数据有误:" + importDetail.getAchieveResults() + "</br>");
                return;
            }


            if (judgeEnum == null) {
                return;
            }
            switch (judgeEnum) {
                case EQUAL:
                    // 相等
                    if (importJudgingStandard.compareTo(judgingStandard) == 0) {
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                    }
                    break;
                case GREATER_THAN:
                    // 大于
                    if (importJudgingStandard.compareTo(judgingStandard) > 0) {
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                    }
                    break;
                case GREATER_THAN_OR_EQUAL:
                    // 大于等于
                    if (importJudgingStandard.compareTo(judgingStandard) >= 0) {
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                    }
                    break;
                case LESS_THAN:
                    // 小于
                    if (importJudgingStandard.compareTo(judgingStandard) < 0) {
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                    }
                    break;
                case LESS_THAN_OR_EQUAL:
                    // 小于等于
                    if (importJudgingStandard.compareTo(judgingStandard) <= 0) {
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                    }
                    break;
                case NOT_EQUAL:
                    // 不等于
                    if (importJudgingStandard.compareTo(judgingStandard) != 0) {
                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                    } else {
                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                    }
                    break;
                case KAN_LEVEL:
                    //  阶梯比例(按排名)
                    List<RebateThresholdLevelSettingDto> thresholdLevelSettings = existingDetail.getThresholdLevelSettings();
                    if (CollUtil.isNotEmpty(thresholdLevelSettings)) {
                        // 逐级匹配阶梯，命中即更新明细并结束
                        for (RebateThresholdLevelSettingDto thresholdLevel : thresholdLevelSettings) {
                            // 按照排名
                            if (StringUtils.isNotBlank(thresholdLevel.getRankingText())) {
                                // A range "a~b" matches ranks a to b inclusive. For example, with
                                // tiers "1~3" at 5 and "4~10" at 2, rank 5 misses the first, hits
                                // the second and takes 2 as achieve amount.
                                String[] split = thresholdLevel.getRankingText().split("~");
                                if (split.length == 2) {
                                    if (Integer.parseInt(split[0]) <= Integer.parseInt(importDetail.getAchieveResults())
                                            && Integer.parseInt(split[1]) >= Integer.parseInt(importDetail.getAchieveResults())) {
                                        importDetail.setAchieveAmount(thresholdLevel.getPercentage());
                                        existingDetail.setAchieveAmount(thresholdLevel.getPercentage());
                                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                                        break;
                                    } else {
                                        importDetail.setAchieveAmount(BigDecimal.ZERO);
                                        existingDetail.setAchieveAmount(BigDecimal.ZERO);
                                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                                    }
                                } else {
                                    // Text without a single "~" is treated as one rank and matched
                                    // by equality on its first part.
                                    if (Integer.parseInt(split[0]) == Integer.parseInt(importDetail.getAchieveResults())) {
                                        importDetail.setAchieveAmount(thresholdLevel.getPercentage());
                                        existingDetail.setAchieveAmount(thresholdLevel.getPercentage());
                                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                                        break;
                                    } else {
                                        importDetail.setAchieveAmount(BigDecimal.ZERO);
                                        existingDetail.setAchieveAmount(BigDecimal.ZERO);
                                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                                    }
                                }
                            } else {
                                // 按照达成率
                                BigDecimal low = thresholdLevel.getLowThresholdAmount();
                                // Rate tiers cover low up to but excluding top, so with 80–100 a
                                // value of 95 matches and exactly 100 falls through to the next
                                // tier. A tier with no top matches everything at or above low.
                                BigDecimal top = thresholdLevel.getTopThresholdAmount();
                                if (top == null) {
                                    if (importJudgingStandard.compareTo(low) >= 0) {
                                        // Rate tiers write the tier percentage as reaching rate,
                                        // whereas rank tiers write it as achieve amount.
                                        importDetail.setReachingRate(thresholdLevel.getPercentage());
                                        existingDetail.setReachingRate(thresholdLevel.getPercentage());
                                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                                        break;
                                    } else {
                                        importDetail.setReachingRate(BigDecimal.ZERO);
                                        existingDetail.setReachingRate(BigDecimal.ZERO);
                                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                                    }
                                } else {
                                    if (importJudgingStandard.compareTo(low) >= 0 && importJudgingStandard.compareTo(top) < 0) {
                                        importDetail.setReachingRate(thresholdLevel.getPercentage());
                                        existingDetail.setReachingRate(thresholdLevel.getPercentage());
                                        importDetail.setManualConfirm(YesOrNo.YES.getCode());
                                        existingDetail.setManualConfirm(YesOrNo.YES.getCode());
                                        break;
                                    } else {
                                        importDetail.setReachingRate(BigDecimal.ZERO);
                                        existingDetail.setReachingRate(BigDecimal.ZERO);
                                        importDetail.setManualConfirm(YesOrNo.NO.getCode());
                                        existingDetail.setManualConfirm(YesOrNo.NO.getCode());
                                    }
                                }
                            }
                        }
                        // Leaves the switch after the tier loop; an empty tier list leaves both
                        // details unchanged.
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds one failure and appends the message unchanged; callers put the row number and separator
     * into the message themselves.
     */
    private static void errorMsg(AtomicInteger failureNum, StringBuilder failureMsg, String msg) {
        failureNum.getAndIncrement();
        failureMsg.append(msg);
    }


    /**
     * Turns a date into a yyyyMM integer at the start of that day in the system time zone; a day
     * in March of year Y gives Y × 100 + 3.
     */
    private static Integer localDataToInteger(LocalDate localDate) {
        // 1. 将 LocalDate 转换为 Date
        Date date = Date.from(localDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
        // 2. 使用 DateUtil 的 format 方法，将日期格式化为 yyyyMM。
        String yyyyMM = DateUtil.format(date, "yyyyMM");
        // 3. 将 yyyyMM 的字符串转换 Integer
        return Integer.valueOf(yyyyMM);
    }

    /**
     * YES maps to a reaching rate of 100 and NO to 0; blank or other codes give null.
     */
    private BigDecimal manualConfirmConverReachingRate(String manualConfirm) {
        if (StringUtils.isNotBlank(manualConfirm)) {
            if (YesOrNo.YES.getCode().equals(manualConfirm)) {
                return new BigDecimal(100);
            } else if (YesOrNo.NO.getCode().equals(manualConfirm)) {
                return BigDecimal.ZERO;
            }
        }
        return null;
    }

    /**
     * 100 or more gives YES; 0 and anything strictly between 0 and 100 give NO, so 99.99 gives NO
     * and 150 gives YES. A negative rate or null gives null.
     */
    private String reachingRateConverManualConfirm(BigDecimal reachingRate) {
        if (null != reachingRate) {
            if (new BigDecimal(100).compareTo(reachingRate) == 0) {
                return YesOrNo.YES.getCode();
            } else if (BigDecimal.ZERO.compareTo(reachingRate) == 0) {
                return YesOrNo.NO.getCode();
            } else if (reachingRate.compareTo(new BigDecimal(100)) < 0 && reachingRate.compareTo(BigDecimal.ZERO) > 0) {
                return YesOrNo.NO.getCode();
            } else if (reachingRate.compareTo(new BigDecimal(100)) >= 0) {
                return YesOrNo.YES.getCode();
            }
        }
        return null;
    }

    /**
     * Loads the contract by id and passes it to the builder service; MyBatis-Plus selectById
     * returns null for an unknown id, and that null is passed on unchanged.
     */
    @Override
    public void generateData(Long contractId) {
        ContractInfo contractInfo = contractInfoMapper.selectById(contractId);
        builderManualConfirmsService.generateData(contractInfo);
    }
}
