/*
 * Builds the manual-confirmation records for one contract. For each contract term that needs
 * manual judgment, it spreads the term's sold-to parties across the settlement periods of its
 * effective range as header rows, and adds one detail row per confirmation rule. generateData
 * loads the terms, customer data and dictionary labels, then hands each qualifying term to
 * builderManualConfirms, which picks a model and calls allContractSoldToList. That method walks
 * the period list from getMonth and the sold-to entries and calls initManualConfirmEntity, which
 * appends into header and detail lists shared by reference through the whole call chain. The
 * collected rows are then either inserted in batches or merged with the rows already stored under
 * the contract's code.
 */
package com.renrelin.sip.contract.domain.contract.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.domain.closure.service.ContractClosureService;
import com.renrelin.sip.contract.application.ContractRebateManualConfirmService;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirmDetail;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.repository.ContractRebateManualConfirmDetailMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractRebateManualConfirmMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.dto.ContractManualConfirmRulesDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.enums.CalculationConditionEnum;
import com.renrelin.sip.contract.enums.ContractDeductionFrequencyEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.enums.IsOrNotEnum;
import com.renrelin.sip.contract.enums.RebateAmountAllocationEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmJudgeEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmModelEnum;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.dto.CustomerMappingQueryDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CustomerMappingVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.StoreCustomerVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.time.LocalDate;
import java.time.Month;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * The helpers are private and are reached only through generateData, which holds the transaction;
 * the static period helpers keep no state.
 */
@Service
public class BuilderManualConfirmsService extends BaseApplicationService {

    private static final Logger log = LoggerFactory.getLogger(BuilderManualConfirmsService.class);

    @Resource
    private ContractTermsMapper contractTermsMapper;

    @Resource
    private ContractRebateManualConfirmMapper contractRebateManualConfirmMapper;

    @Resource
    private DictUtil dictUtil;

    /**
     * Remote data-center client, called once per generateData for customer details and once per
     * qualifying term for the full customer mapping table; responses are unwrapped with
     * FeignUtil.data.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    /**
     * Merges freshly built rows into the rows already stored for the same contract code.
     */
    @Resource
    private ContractRebateManualConfirmService contractRebateManualConfirmService;

    @Resource
    private ContractRebateManualConfirmDetailMapper contractRebateManualConfirmDetailMapper;

    @Resource
    private ContractClosureService contractClosureService;


    /**
     * 自动生成手动确认数据
     */
    @Transactional(rollbackFor = Exception.class)
    public void generateData(ContractInfo contractInfo) {
        // The token user is resolved for the contract's business zone and stamped on every created
        // header and detail through setOperationUser.
        TokenUser tokenUser = getTokenUserWithBuId(contractInfo.getBusinessZoneId());
        // The rows already stored under this contract code decide later whether to insert or
        // merge; they are matched on the code alone, not on the contract id.
        List<ContractRebateManualConfirm> existingContractRebateManualConfirms = contractRebateManualConfirmMapper.selectList(Wrappers.<ContractRebateManualConfirm>lambdaQuery()
                .eq(ContractRebateManualConfirm::getRebateCode, contractInfo.getKacCode())
        );

        Long contractInfoId = contractInfo.getId();
        String kacCode = contractInfo.getKacCode();
        String kacName = contractInfo.getKacName();
        // All terms of the contract, each carrying its sold-to list, rules, manual model,
        // frequency and effective range.
        List<ContractTerms> contractTerms = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery()
                .eq(ContractTerms::getContractId, contractInfoId)
        );

        //条件组合
        Map<String, String> contractConditionalComboMap = dictUtil.getValueNameMap("contract_conditional_combo");
        //费用承担模式
        Map<String, String> rebateModelDescriptionMap = dictUtil.getValueDescriptionMap("rebate_manual_confirm_model");
        //获取所有需要查询的客户信息
        Map<String, CustomerVO> customerMap = FeignUtil.data(customerRelatedClient.queryCustomerByCode(
                contractTerms.stream()
                        .map(ContractTerms::getSoldToList)
                        .flatMap(Collection::stream)
                        .map(ContractSoldToListDTO::getCode)
                        .distinct()
                        .collect(Collectors.toList())))
                .stream()
                .collect(Collectors.toMap(CustomerVO::getSoldToCode, Function.identity(), (v1, v2) -> v1));


        // These two lists are filled by reference down the builder chain. The customerMap above
        // comes from one remote lookup for every distinct sold-to code across all terms, keyed by
        // sold-to code with the first entry kept on duplicates, so later name lookups need no
        // further calls.
        List<ContractRebateManualConfirm> contractRebateManualConfirms = new ArrayList<>();
        List<ContractRebateManualConfirmDetail> contractRebateManualConfirmDetails = new ArrayList<>();
        // 导入校验时相关数据存储集合
        Map<String, List<ContractRebateManualConfirmDetail>> importDataGroupByDimension = new HashMap<>();
        // A term qualifies when its calculation condition is manual judgment, or when it is
        // layered and its layer settings ask for manual confirmation; other terms produce no rows.
        for (ContractTerms contractTerm : contractTerms) {
            String calculationCondition = contractTerm.getCalculationCondition();
            // 手动判定或者阶梯启用手动确认
            if (CalculationConditionEnum.MANUAL_JUDGMENT.getCode().equals(calculationCondition) ||
                    (IsOrNotEnum.Y.getCode().equals(contractTerm.getIsLayer())
                            && Objects.nonNull(contractTerm.getLayerSettings())
                            && IsOrNotEnum.Y.getCode().equals(contractTerm.getLayerSettings().getIsManualConfirm()))) {
                // The manual model is translated to its dictionary description. That text is later
                // tested with contains() for the exclusive label, so a missing or blank
                // description falls back to the exclusive label, which enables group expansion for
                // percentage terms.
                String exclusiveOrShared = rebateModelDescriptionMap.get(contractTerm.getManualModel());
                if (StringUtils.isBlank(exclusiveOrShared)) {
                    exclusiveOrShared = RebateAmountAllocationEnum.EXCLUSIVE.getMessage();
                }
                builderManualConfirms(kacCode, kacName, contractInfo.getBusinessZoneBitmap(), contractTerm, contractConditionalComboMap, customerMap, contractRebateManualConfirms, contractRebateManualConfirmDetails, exclusiveOrShared, tokenUser);
            }
        }

        // The dimension map is built only when both headers and details exist; a run that yields
        // only comprehensive-model headers, which carry no details, leaves it empty.
        if (CollUtil.isNotEmpty(contractRebateManualConfirms) && CollUtil.isNotEmpty(contractRebateManualConfirmDetails)) {
            // Details are paired with their header through the manual-confirm id copied from the
            // header when the detail was created in initManualConfirmEntity.
            Map<Long, List<ContractRebateManualConfirmDetail>> detailMap = contractRebateManualConfirmDetails.stream().collect(Collectors.groupingBy(ContractRebateManualConfirmDetail::getManualConfirmId));
            contractRebateManualConfirms.forEach(manualConfirm -> {
                List<ContractRebateManualConfirmDetail> detailList = detailMap.get(manualConfirm.getId());
                if (CollUtil.isNotEmpty(detailList)) {
                    // The key joins sold-to code, contract code, expense type name, yyyyMM period
                    // and frequency with &&; a later header with the same key replaces the earlier
                    // entry.
                    String dimension = manualConfirm.getSoldToCode() + "&&" + manualConfirm.getRebateCode() + "&&" + manualConfirm.getExpenseTypeName() + "&&" + manualConfirm.getYearMonth() + "&&" + manualConfirm.getDeductionFrequency();
                    importDataGroupByDimension.put(dimension, detailList);
                }
                // 综合指标模型可能只存在综合指标
                if (StringUtils.equals(manualConfirm.getManualModel(), RebateManualConfirmModelEnum.COMPREHENSIVE_INDICATORS.getCode())) {
                    // Comprehensive headers are registered under their key with an empty list,
                    // replacing any details put just before, so they still take part in the merge.
                    String dimension = manualConfirm.getSoldToCode() + "&&" + manualConfirm.getRebateCode() + "&&" + manualConfirm.getExpenseTypeName() + "&&" + manualConfirm.getYearMonth() + "&&" + manualConfirm.getDeductionFrequency();
                    importDataGroupByDimension.put(dimension, ListUtil.of());
                }
            });
        }

        // 更新数据
        if (CollUtil.isNotEmpty(existingContractRebateManualConfirms)) {
            // When stored rows exist, the new headers and the dimension map go to the merge
            // routine together with fresh, empty collectors; the new details reach it only through
            // the map.
            contractRebateManualConfirmService.processManualConfirmedData(new ArrayList<>(), new StringBuilder(), new AtomicInteger(), existingContractRebateManualConfirms, contractRebateManualConfirms, importDataGroupByDimension, null, false);
        } else {
            // 新增数据
            ListUtil.split(contractRebateManualConfirms, 1000).forEach(contractRebateManualConfirmMapper::batchInsertRebateManualConfirm);
            ListUtil.split(contractRebateManualConfirmDetails, 1000).forEach(contractRebateManualConfirmDetailMapper::batchInsertRebateManualConfirmDetail);
        }

    }

    /**
     * Picks how rows are built for one qualifying term. Comprehensive-indicator terms get headers
     * for every sold-to, with the whole rule set flattened into one remark and no details. Other
     * models get headers with one detail per rule, and produce nothing when the term has no rules.
     */
    private void builderManualConfirms(String kacCode, String kacName, Long businessZoneBitmap, ContractTerms contractTerm, Map<String, String> contractConditionalComboMap, Map<String, CustomerVO> customerMap, List<ContractRebateManualConfirm> contractRebateManualConfirms, List<ContractRebateManualConfirmDetail> contractRebateManualConfirmDetails, String exclusiveOrShared, TokenUser tokenUser) {
        //客户和门店信息
        List<ContractSoldToListDTO> soldToList = contractTerm.getSoldToList();

        //综合指标产生条件为合约条款下的所有售达方
        if (StringUtils.equals(contractTerm.getManualModel(), RebateManualConfirmModelEnum.COMPREHENSIVE_INDICATORS.getCode())) {
            List<ContractManualConfirmRulesDto> manualConfirmRulesList = contractTerm.getManualConfirm();
            if (CollectionUtils.isEmpty(manualConfirmRulesList)) {
                // Without rules, the comprehensive headers carry a null remark.
                contractRebateManualConfirms.addAll(allContractSoldToList(kacCode, kacName, businessZoneBitmap, contractTerm, soldToList, null, customerMap, null, exclusiveOrShared, contractRebateManualConfirmDetails, contractConditionalComboMap, tokenUser));
                return;
            }

            // 拼接条件
            String condition = appendManualConfirmRules(contractConditionalComboMap, manualConfirmRulesList, soldToList);

            //产生手动确认关系
            contractRebateManualConfirms.addAll(allContractSoldToList(kacCode, kacName, businessZoneBitmap, contractTerm, soldToList, condition, customerMap, null, exclusiveOrShared, contractRebateManualConfirmDetails, contractConditionalComboMap, tokenUser));
        } else if (CollUtil.isNotEmpty(contractTerm.getManualConfirm())) {
            //产生手动确认关系
            contractRebateManualConfirms.addAll(allContractSoldToList(kacCode, kacName, businessZoneBitmap, contractTerm, soldToList, null, customerMap, contractTerm.getManualConfirm(), exclusiveOrShared, contractRebateManualConfirmDetails, contractConditionalComboMap, tokenUser));
        }
    }

    /**
     * Renders rules into one readable string. Each rule contributes an optional sold-to code
     * (followed by a comma and the name when the name is not blank), then the indicator name, the
     * judging symbol's message and the standard (empty when null). Between rules it places the
     * dictionary label of the current rule's combo code, so nothing follows the last rule. Parts
     * are joined without spaces: for rules A and B with combo label L the result reads A-part, L,
     * B-part.
     */
    private String appendManualConfirmRules(Map<String, String> contractConditionalComboMap, List<ContractManualConfirmRulesDto> manualConfirmRulesList, List<ContractSoldToListDTO> soldToList) {
        StringBuilder condition = new StringBuilder();
        for (int i = 0; i < manualConfirmRulesList.size(); i++) {
            ContractManualConfirmRulesDto confirmRulesDto = manualConfirmRulesList.get(i);
            //有售达方时先拼接售达方编码和名称
            if (!StringUtils.isEmpty(confirmRulesDto.getSoldToCode())) {
                condition.append(confirmRulesDto.getSoldToCode());
                if (StringUtils.isNotBlank(confirmRulesDto.getSoldToName())) {
                    condition.append(",").append(confirmRulesDto.getSoldToName());
                }
            }
            condition.append(confirmRulesDto.getIndicatorName())
                    .append(RebateManualConfirmJudgeEnum.getMessageByCode(confirmRulesDto.getJudgingSymbol()))
                    .append(Optional.ofNullable(confirmRulesDto.getJudgingStandard()).orElse(""));
            if (i != manualConfirmRulesList.size() - 1) {
                // A combo code missing from the dictionary adds nothing.
                condition.append(contractConditionalComboMap.getOrDefault(confirmRulesDto.getConditionalCombo(), ""));
            }
        }
        return condition.toString();
    }

    /**
     * Expands one term into header rows, one per period from getMonth and per sold-to entry.
     * Months form the outer loop, so the result is grouped by period. Group entries may fan out
     * into one row per mapped member sold-to. A term whose range spans two years, or whose
     * frequency is not recognised, yields an empty period list and so no rows.
     */
    private List<ContractRebateManualConfirm> allContractSoldToList(String kacCode, String kacName, Long businessZoneBitmap, ContractTerms contractTerm, List<ContractSoldToListDTO> soldToList, String condition, Map<String, CustomerVO> customerMap, List<ContractManualConfirmRulesDto> rulesDtoList, String exclusiveOrShared, List<ContractRebateManualConfirmDetail> contractRebateManualConfirmDetails, Map<String, String> contractConditionalComboMap, TokenUser tokenUser) {
        String deductionFrequency = contractTerm.getDeductionFrequency();

        LocalDate effectiveStartTime = contractTerm.getEffectiveStartTime();
        LocalDate effectiveEndTime = contractTerm.getEffectiveEndTime();

        List<Integer> monthList = getMonth(deductionFrequency, effectiveStartTime, effectiveEndTime);

        String calculationCondition = contractTerm.getCalculationCondition();
        String termsCode = contractTerm.getTermsCode();
        String expenseTypeCode = contractTerm.getExpenseTypeCode();
        String expenseTypeName = contractTerm.getExpenseTypeName();
        // The whole customer mapping table is fetched with an empty query on each call, so once
        // per qualifying term, and indexed by group code.
        List<CustomerMappingVO> customerMappingList = FeignUtil.data(customerRelatedClient.customerMappingList(new CustomerMappingQueryDTO()));
        Map<String, List<CustomerMappingVO>> customerMappingVOMap = customerMappingList.stream().collect(Collectors.groupingBy(CustomerMappingVO::getGroupCode));
        List<ContractRebateManualConfirm> rebateManualConfirmList = new ArrayList<>();
        for (Integer localDate : monthList) {
            //售达方由合约条款决定
            for (ContractSoldToListDTO soldToListDTO : soldToList) {
                // A null type is treated as empty so the equals checks below cannot throw on it.
                String type = soldToListDTO.getType() == null ? "" : soldToListDTO.getType();
                // && binds tighter than ||, so group entries are always expanded for fixed terms,
                // and for percentage terms only when the model description contains the exclusive
                // label; all other entries use their own code.
                boolean needProcessMapping = contractTerm.getCalcType().equals(ContractFixEnum.FIXED.getCode()) && type.equals(CustomerTypeEnum.CUSTOMER_GROUP.getCode()) || contractTerm.getCalcType().equals(ContractFixEnum.PERCENTAGE.getCode()) && type.equals(CustomerTypeEnum.CUSTOMER_GROUP.getCode()) && exclusiveOrShared.contains(RebateAmountAllocationEnum.EXCLUSIVE.getMessage());
                if (needProcessMapping) {
                    // The group code comes from the first mapping whose sold-to code equals the
                    // entry's code; if none matches, requireNonNull throws NullPointerException
                    // and generateData's transaction rolls back.
                    String groupCode = Objects.requireNonNull(customerMappingList.stream()
                            .filter(customerMapping -> customerMapping.getSoldToCode().equals(soldToListDTO.getCode()))
                            .findFirst()
                            .orElse(null)).getGroupCode();

                    List<CustomerMappingVO> customerMappings = customerMappingVOMap.get(groupCode);
                    // Each member of the group gets its own header, named with the mapping's local
                    // name, and the rule details are repeated for each member.
                    if (CollUtil.isNotEmpty(customerMappings)) {
                        for (CustomerMappingVO mapping : customerMappings) {
                            initManualConfirmEntity(kacCode, kacName, businessZoneBitmap, contractTerm, condition, rulesDtoList, tokenUser, mapping.getSoldToCode(), mapping.getSoldToLocalName(), localDate, null, termsCode, expenseTypeCode, expenseTypeName, deductionFrequency, calculationCondition, rebateManualConfirmList, contractRebateManualConfirmDetails, contractConditionalComboMap);
                        }

                    } else {
                        // Fallback for an empty group: both code and name come from the customer
                        // lookup, and an unknown code yields a blank CustomerVO.
                        CustomerVO customerVO = customerMap.getOrDefault(soldToListDTO.getCode(), new CustomerVO());
                        initManualConfirmEntity(kacCode, kacName, businessZoneBitmap, contractTerm, condition, rulesDtoList, tokenUser, customerVO.getSoldToCode(), customerVO.getSoldToLocalName(), localDate, null, termsCode, expenseTypeCode, expenseTypeName, deductionFrequency, calculationCondition, rebateManualConfirmList, contractRebateManualConfirmDetails, contractConditionalComboMap);
                    }
                } else {
                    // The non-group path keeps the entry's own code and borrows only the local
                    // name from the customer lookup.
                    CustomerVO customerVO = customerMap.getOrDefault(soldToListDTO.getCode(), new CustomerVO());
                    initManualConfirmEntity(kacCode, kacName, businessZoneBitmap, contractTerm, condition, rulesDtoList, tokenUser, soldToListDTO.getCode(), customerVO.getSoldToLocalName(), localDate, null, termsCode, expenseTypeCode, expenseTypeName, deductionFrequency, calculationCondition, rebateManualConfirmList, contractRebateManualConfirmDetails, contractConditionalComboMap);
                }
            }
        }
        return rebateManualConfirmList;
    }

    /**
     * Creates one header row and appends it. When rules are given, it also adds one detail per
     * rule, whose remark is that rule alone rendered by appendManualConfirmRules; a single-element
     * list gets no combo label. Store fields are filled only for a non-null storeCustomerVO, and
     * every call in this class passes null. Details take the header's id at this moment, which is
     * how generateData later pairs them.
     */
    private void initManualConfirmEntity(String kacCode, String kacName, Long businessZoneBitmap, ContractTerms contractTerm,
                                         String condition, List<ContractManualConfirmRulesDto> rulesDtoList, TokenUser tokenUser,
                                         String soldToCode, String soldToLocalName, Integer localDate, StoreCustomerVO storeCustomerVO, String termsCode,
                                         String expenseTypeCode, String expenseTypeName, String deductionFrequency, String calculationCondition,
                                         List<ContractRebateManualConfirm> rebateManualConfirmList, List<ContractRebateManualConfirmDetail> contractRebateManualConfirmDetails,
                                         Map<String, String> contractConditionalComboMap) {
        ContractRebateManualConfirm contractRebateManualConfirm = new ContractRebateManualConfirm();
        contractRebateManualConfirm.setSoldToCode(soldToCode);
        contractRebateManualConfirm.setSoldToName(soldToLocalName);
        contractRebateManualConfirm.setRebateCode(kacCode);
        contractRebateManualConfirm.setRabateName(kacName);
        contractRebateManualConfirm.setRebateTermsCode(termsCode);
        contractRebateManualConfirm.setExpenseTypeCode(expenseTypeCode);
        contractRebateManualConfirm.setExpenseTypeName(expenseTypeName);
        contractRebateManualConfirm.setDeductionFrequency(deductionFrequency);
        contractRebateManualConfirm.setManualModel(contractTerm.getManualModel());
        contractRebateManualConfirm.setConfirmRulesRemark(condition);
        // The period is the yyyyMM integer from getMonth; for example, June of year Y is stored as
        // 100Y+6.
        contractRebateManualConfirm.setYearMonth(localDate);
        contractRebateManualConfirm.setCalculationCondition(calculationCondition);

        contractRebateManualConfirm.setBusinessZoneBitmap(businessZoneBitmap);
        contractRebateManualConfirm.setDeleted(0);
        contractRebateManualConfirm.setOperationUser(tokenUser, Boolean.TRUE);
        rebateManualConfirmList.add(contractRebateManualConfirm);

        if (CollUtil.isNotEmpty(rulesDtoList)) {
            rulesDtoList.forEach(rulesDto -> {
                ContractRebateManualConfirmDetail confirmDetail = new ContractRebateManualConfirmDetail();
                String manualConfirmRules = appendManualConfirmRules(contractConditionalComboMap, List.of(rulesDto), List.of());
                if (storeCustomerVO != null) {
                    confirmDetail.setStoreCode(storeCustomerVO.getStoreCode());
                    confirmDetail.setStoreName(storeCustomerVO.getStoreLocalName());
                }
                confirmDetail.setManualConfirmId(contractRebateManualConfirm.getId());
                confirmDetail.setConfirmRulesRemark(manualConfirmRules);
                confirmDetail.setIndicator(rulesDto.getIndicator());
                confirmDetail.setIndicatorName(rulesDto.getIndicatorName());
                confirmDetail.setJudgingSymbol(rulesDto.getJudgingSymbol());
                confirmDetail.setJudgingStandard(rulesDto.getJudgingStandard());
                confirmDetail.setRebateIndicatorsType(rulesDto.getRebateIndicatorsType());
                confirmDetail.setConditionalCombo(rulesDto.getConditionalCombo());
                confirmDetail.setThresholdLevelSettings(rulesDto.getThresholdLevelSettings());
                confirmDetail.setBusinessZoneBitmap(businessZoneBitmap);
                confirmDetail.setDeleted(0);
                confirmDetail.setOperationUser(tokenUser, Boolean.TRUE);
                contractRebateManualConfirmDetails.add(confirmDetail);
            });

        }
    }

    /**
     * Produces a term's settlement periods as yyyyMM integers, each taken from the last day of the
     * period's closing month. Only ranges within one calendar year are handled, so a range
     * crossing a year boundary returns an empty list. The frequency selects monthly, quarterly or
     * yearly periods, and any other code also yields an empty list.
     */
    private static LinkedList<Integer> getMonth(String deductionFrequency, LocalDate startDate, LocalDate endDate) {
        LinkedList<Integer> monthList = new LinkedList<>();
        int years_month = 12;
        int startDateYear = startDate.getYear();
        int endDateYear = endDate.getYear();
        if (startDateYear != endDateYear) {
            return monthList;
        }
        // The start is moved to the first of its month so that stepping with plusMonths stays on
        // day 1 and compares cleanly with the end.
        startDate = LocalDate.of(startDateYear, startDate.getMonthValue(), 1);
        int startDateMonthValue = startDate.getMonthValue();
        int endDateMonthValue = endDate.getMonthValue();
        //月度频率：按开始时间到结束时间的月份生成手动确认关系
        if (ContractDeductionFrequencyEnum.MONTH.getCode().equals(deductionFrequency)) {
            while (true) {
                // The end is also clamped to the first of its month, so the end month is included.
                // Example: mid-March to mid-May of year Y yields 100Y+3, 100Y+4 and 100Y+5.
                endDate = LocalDate.of(endDateYear, endDate.getMonthValue(), 1);
                if (startDate.isAfter(endDate)) {
                    break;
                }
                LocalDate yearMonth = startDate.with(TemporalAdjusters.lastDayOfMonth());
                monthList.add(localDataToInteger(yearMonth));
                startDate = startDate.plusMonths(1);
            }

        }
        //季度频率：起止月份覆盖的每个季度生成一条手动确认关系，取季度末月
        if (ContractDeductionFrequencyEnum.QUARTER.getCode().equals(deductionFrequency)) {
            // Example: February to August of year Y visits months 2 to 8 and yields the quarter
            // ends 100Y+3, 100Y+6 and 100Y+9.
            quarterMonth(startDate, endDate, startDateYear, monthList);
        }

        //年度频率：生成一条手动确认关系，取当年12月
        if (ContractDeductionFrequencyEnum.YEAR.getCode().equals(deductionFrequency)) {
            // Month values never exceed 12, so this always adds December of the start year,
            // whatever the range.
            yearMonth(startDateMonthValue, years_month, endDateMonthValue, startDateYear, monthList);
        }
        return monthList;
    }

    /**
     * Steps month by month from the first-of-month start to the end. Each month maps to the last
     * month of its quarter (the quarter's first month plus two), and each quarter end is recorded
     * once, in order of first appearance; quarterList tracks which ends are already taken.
     */
    private static void quarterMonth(LocalDate startDate, LocalDate endDate, int startDateYear, LinkedList<Integer> monthList) {
        List<Integer> quarterList = new ArrayList<>();
        while (!startDate.isAfter(endDate)) {
            Month month = startDate.getMonth();
            Month firstMonthOfQuarter = month.firstMonthOfQuarter();
            Month plus = firstMonthOfQuarter.plus(2);
            if (!quarterList.contains(plus.getValue())) {
                quarterList.add(plus.getValue());
                LocalDate yearMonth = LocalDate.of(startDateYear, plus.getValue(), 1).with(TemporalAdjusters.lastDayOfMonth());
                monthList.add(localDataToInteger(yearMonth));
            }
            startDate = startDate.plusMonths(1);
        }
    }

    /**
     * Adds the December period of the given year when both month values are at most 12.
     */
    private static void yearMonth(int startDateMonthValue, int years_month, int endDateMonthValue, int startDateYear, LinkedList<Integer> monthList) {
        if (startDateMonthValue <= years_month && endDateMonthValue <= years_month) {
            LocalDate yearMonth = LocalDate.of(startDateYear, years_month, 1).with(TemporalAdjusters.lastDayOfMonth());
            monthList.add(localDataToInteger(yearMonth));
        }
    }

    /**
     * Converts a date to its yyyyMM number by turning it into a Date at the start of that day in
     * the system time zone and formatting it, which gives year*100+month of the same calendar day.
     */
    private static Integer localDataToInteger(LocalDate localDate) {
        Date date = Date.from(localDate.atStartOfDay()
                .atZone(ZoneId.systemDefault())
                .toInstant());
        String yyyyMM = DateUtil.format(date, "yyyyMM");
        return Integer.valueOf(yyyyMM);
    }
}
