package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.closure.enums.ContractClosureStatusEnum;
import com.renrelin.sip.closure.vo.ClosureContractItemVO;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrualDetail;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustInfo;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustTerms;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualDetailMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractRebateManualConfirmMapper;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustTermsMapper;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.enums.CalculationTypeEnum;
import com.renrelin.sip.contract.enums.ContractAccrualTypeEnum;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CustomerMappingVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.RedisUtils;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Handles several calculation interfaces in one bean. The customer and mapping caches are static
 * ThreadLocals, so every entry point must end with cleanupThreadLocalData, or a pooled thread
 * carries one run's data into the next.
 */
@Service
public class AbstractCalcServiceImpl implements CalcService,
        PercentageCalcService,
        LumpSumCalcService,
        GuidelineCalcService {

    private static final Logger log = LoggerFactory.getLogger(AbstractCalcServiceImpl.class);

    @Resource
    private MaterialRelatedClient materialClient;

    @Resource
    private DictUtil dictUtil;

    @Resource
    private ContractAccrualDetailMapper contractAccrualDetailMapper;

    @Resource
    private RebateAdjustInfoMapper rebateAdjustInfoMapper;

    @Resource
    private RebateAdjustTermsMapper rebateAdjustTermsMapper;

    @Resource
    private ContractRebateManualConfirmMapper rebateManualConfirmMapper;

    @Resource
    private RedisUtils redisUtils;

    /**
     * 使用 ThreadLocal 缓存当前线程的客户映射和客户数据
     */
    //客户映射ThreadLocal
    private final static ThreadLocal<List<CustomerMappingVO>> CUSTOMER_MAPPING_LOCAL_MAP
            = ThreadLocal.withInitial(ArrayList::new);

    //经销商ThreadLocal
    private final static ThreadLocal<Map<String, CustomerVO>> CUSTOMER_LOCAL_MAP
            = ThreadLocal.withInitial(HashMap::new);

    @Override
    public Boolean manualAdjust(String adjustCode, Long id) {
        // The request fails only when both the code and the id are missing; either one is enough
        // to locate the document.
        Asserts.fail(StringUtils.isBlank(adjustCode) && ObjectUtil.isEmpty(id), "单号和ID,不能同时为空!");

        List<ContractAccrual> accrualList = new ArrayList<>();

        // 查询已审批最新的单据明细
        RebateAdjustInfo rebateAdjustInfo = rebateAdjustInfoMapper.selectOne(Wrappers.lambdaQuery(RebateAdjustInfo.class)
                .eq(StringUtils.isNotBlank(adjustCode), RebateAdjustInfo::getAdjustCode, adjustCode)
                .eq(ObjectUtil.isNotEmpty(id), RebateAdjustInfo::getId, id)
                .eq(RebateAdjustInfo::getStatus, ContractStatusEnum.APPROVED.getCode())
                .orderByDesc(RebateAdjustInfo::getLastModifiedTime)
                .last("limit 1"));
        // Only an approved document is accepted. If several match, the most recently modified one
        // is used.
        Asserts.fail(rebateAdjustInfo == null, "未查询到有效的单据");

        List<RebateAdjustTerms> rebateAdjustTerms = rebateAdjustTermsMapper.selectList(Wrappers.lambdaQuery(RebateAdjustTerms.class)
                .eq(RebateAdjustTerms::getRebateAdjustId, rebateAdjustInfo.getId()));
        // With no adjustment lines, nothing is saved, but the thread caches are still cleared
        // below.
        if (CollUtil.isNotEmpty(rebateAdjustTerms)) {
            // 初始化客户和客户映射数据
            initCustomer();
            // The customer and mapping data are initialised before the ThreadLocals are read, so
            // the maps read below see this run's data.
            initManualConfirm();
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
            materialQueryDTO.nonPagination();
            List<MaterialVO> materialList = FeignUtil.data(materialClient.materialList(materialQueryDTO)).getDatas();
            // When a material code is duplicated, the first entry is kept.
            Map<String, MaterialVO> materialMap = materialList.stream().collect(Collectors.toMap(MaterialVO::getMaterialCode, Function.identity(), (v1, v2) -> v1));

            Integer yearMonth = getActualYearMonth();
            List<String> expenseTypeCodes = rebateAdjustTerms.stream()
                    .map(RebateAdjustTerms::getExpenseTypeCode)
                    .collect(Collectors.toList());
            List<String> soldToCodes = rebateAdjustTerms.stream()
                    .map(RebateAdjustTerms::getSoldToCode)
                    .collect(Collectors.toList());
            // Terms are loaded only by expense type and then kept only if one of their own sold-to
            // codes appears in the adjustment lines. The sold-to codes are compared as listed on
            // the term, without expanding group members.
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
                    // Every row in a group shares one dimension key, so the first row supplies the
                    // sold-to, expense month and business zone for the whole accrual.
                    RebateAdjustTerms rebateAdjustTerm = value.get(0);
                    // The lambda cannot reassign a local, so a mutable holder records whether the
                    // chosen term matched through a customer group. It is only set just before the
                    // break, and findFirst stops at that term, so the flag describes the term that
                    // is returned.
                    AtomicBoolean isRelatedCustomer = new AtomicBoolean(false);
                    // 适用期间、经销商匹配上
                    ContractExpenseCalcDto term = termsList.stream()
                            .filter(item -> {
                                boolean boo = false;
                                for (ContractSoldToListDTO sold : item.getSoldToList()) {
                                    // Only entries of the customer-group type are expanded to
                                    // their member sold-to codes. Any other entry matches on its
                                    // own code only.
                                    List<String> relatedCustomers = StringUtils.equals(CustomerTypeEnum.CUSTOMER_GROUP.getCode(), sold.getType())
                                            ? relatedCustomerMap.getOrDefault(sold.getCode(), List.of()) : List.of();
                                    // A term qualifies only if its sold-to entry matches and the
                                    // term's applicable period covers the adjustment's expense
                                    // month.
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

                    // If no term matches the period and sold-to, the whole dimension group is
                    // skipped and nothing is written for it.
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
                        // A missing customer yields an empty sold-to name rather than null.
                        CustomerVO customerVO = customerMap.getOrDefault(rebateAdjustTerm.getSoldToCode(), new CustomerVO());
                        contractAccrual.setSoldToName(Optional.ofNullable(customerVO.getSoldToLocalName()).orElse(""));
                        contractAccrual.setDataType(ContractAccrualTypeEnum.MANUAL_ADJUST.getCode());
                        contractAccrual.setDataType2(ContractAccrualTypeEnum.MANUAL_ADJUST.getCode());
                        contractAccrual.setDataTypeExtend(rebateAdjustInfo.getAdjustCode());
                        contractAccrual.setExpenseMonth(rebateAdjustTerm.getExpenseMonth());
                        contractAccrual.setFinancialMonth(yearMonth);
                        contractAccrual.setPaymentMonth(yearMonth);
                        contractAccrual.setDeductionFrequency(term.getDeductionFrequency());
                        // When the match came through a customer group, the accrual is paid to the
                        // group code rather than the individual sold-to. For example, sold-to S9
                        // in group G1 gives payTo G1.
                        contractAccrual.setPayToCode(isRelatedCustomer.get() ? relatedCustomerGroupMap.get(rebateAdjustTerm.getSoldToCode()) : rebateAdjustTerm.getSoldToCode());
                        // Unlike soldToName, this is not defaulted, so payToName stays null when
                        // the pay-to code has no customer record.
                        contractAccrual.setPayToName(customerMap.getOrDefault(contractAccrual.getPayToCode(), new CustomerVO()).getSoldToLocalName());
                        contractAccrual.setSales(BigDecimal.ZERO);
                        // The header amount is the sum of the line amounts. For example, lines of
                        // 100 and -30 give ts 70, which also becomes finallyTs.
                        contractAccrual.setTs(value.stream().map(RebateAdjustTerms::getAdjustAmount).reduce(BigDecimal.ZERO, BigDecimal::add));
                        contractAccrual.setFinanceTs(null);
                        contractAccrual.setFinallyTs(contractAccrual.getTs());
                        contractAccrual.setRatio(BigDecimal.ONE);
                        // One timestamp is shared by the header and all its details, so they carry
                        // identical created and modified times.
                        LocalDateTime now = LocalDateTime.now();
                        contractAccrual.setCreatedTime(now);
                        contractAccrual.setLastModifiedTime(now);
                        contractAccrual.setBusinessZoneId(rebateAdjustTerm.getBusinessZoneId());
                        contractAccrual.setBusinessZoneBitmap(rebateAdjustTerm.getBusinessZoneBitmap());

                        contractAccrual.setAccrualDetailList(value.stream()
                                .map(skuDetail -> {
                                    ContractAccrualDetail contractAccrualDetail = new ContractAccrualDetail();
                                    contractAccrualDetail.setId(IdWorker.getId());
                                    // Details reference the header id, which is generated before
                                    // the details are built.
                                    contractAccrualDetail.setContractAccrualId(contractAccrual.getId());
                                    contractAccrualDetail.setDeleted(0);
                                    // Details carry the system calculation type, while the header
                                    // carries the manual-confirm type.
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
            // Accruals from all matched dimensions are saved together; the list may be empty.
            saveAccrual(accrualList);
        }
        // Clears the per-thread customer caches so that a reused thread does not see this
        // request's data.
        cleanupThreadLocalData();
        return Boolean.TRUE;
    }


    @Override
    public Map<String, ContractRebateManualConfirm> selectManualConfirmData(Integer minMonth, Integer yearMonth, List<String> termCodes) {
        List<ContractRebateManualConfirm> contractRebateManualConfirms = rebateManualConfirmMapper.selectManualConfirmList(minMonth, yearMonth, termCodes);
        // When several confirm rows share a grouping dimension, only the first is kept.
        return contractRebateManualConfirms.stream()
                .collect(Collectors.toMap(ContractRebateManualConfirm::getGroupByDimension, Function.identity(), (v1, v2) -> v1));
    }

    @Override
    public Boolean calcManualConfirmAccrual() {
        List<ContractAccrual> contractAccrualList = new ArrayList<>();
        List<ContractRebateManualConfirm> contractRebateManualConfirms = rebateManualConfirmMapper.selectAccrualDataRange();
        if (CollUtil.isNotEmpty(contractRebateManualConfirms)) {
            try {
                Map<String, List<ContractRebateManualConfirm>> termGapMap = contractRebateManualConfirms.stream()
                        .collect(Collectors.groupingBy(ContractRebateManualConfirm::getRebateTermsCode));
                // The term codes being recalculated are published under this key for 30 minutes.
                // The finally block always removes the key, whether the run succeeds or fails.
                redisUtils.set("REBATE_MANUAL_CALC_REDIS", termGapMap.keySet(), 30L, TimeUnit.MINUTES);
                Integer yearMonth = getActualYearMonth();
                // This month's earlier results for these terms are deleted before recalculation,
                // so a rerun does not duplicate accruals.
                deleteCurrentMonthOldData(yearMonth, null, new ArrayList<>(termGapMap.keySet()), null);
                // 初始化sku数据
                initMaterialData();
                // 初始化客户数据
                initCustomer();
                // 初始化人工确认数据
                initManualConfirm();
                // 初始化客户映射数据
                initCustomerMappingData();

                // The material series level codes from the dictionary are used to expand each
                // term's sales target range and rebate range into material lists.
                Set<String> seriesLevelSet = dictUtil.getValueNameMap("level_material_series").keySet();
                List<String> termCodes = new ArrayList<>(termGapMap.keySet());
                // Each term's material lists are resolved once here, before the month loop reuses
                // the term.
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
                    // The original effective range is saved before the month loop because each
                    // iteration overwrites it on the term.
                    Integer effectiveStartMonth = term.getEffectiveStartMonth();
                    Integer effectiveEndMonth = term.getEffectiveEndMonth();
                    List<Integer> needCalcMonthList = termGapMap.getOrDefault(term.getTermsCode(), new ArrayList<>()).stream()
                            .map(ContractRebateManualConfirm::getYearMonth)
                            .distinct()
                            .collect(Collectors.toList());
                    if (CollUtil.isNotEmpty(needCalcMonthList)) {
                        for (Integer calcGapMonth : needCalcMonthList) {
                            // 只计算当前财务月之前的月份
                            if (calcGapMonth >= yearMonth) {
                                continue;
                            }
                            term.getSoldToList().forEach(item -> {
                                // This key must be built the same way as
                                // ClosureContractItemVO.getSoldToGapDimension: term code, then
                                // sold-to code, then month. For example, "T01" + "S9" + 202401
                                // gives "T01S9202401". A sold-to with closed data for that month
                                // is excluded from calculation.
                                String closureGapDimension = term.getTermsCode() + item.getCode() + calcGapMonth;
                                if (closureDataMapByGapDimension.containsKey(closureGapDimension)) {
                                    item.setNeedCalculate(Boolean.FALSE);
                                }
                            });
                            // The month integer is parsed as yyyyMM. For example, 202403 becomes
                            // 2024-03-01, from which the quarter and year month lists are derived.
                            LocalDate expenseDate = LocalDateTimeUtil.parseDate(calcGapMonth.toString(), "yyyyMM");
                            LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(expenseDate);
                            List<Integer> quarterMonths = DateUtils.getQuarterMonths(DateUtils.getFirstDayOfQuarter(expenseDate));
                            List<Integer> yearMonths = DateUtils.getYearMonths(DateUtils.getFirstDayOfYear(expenseDate));
                            // This is the same object as term, not a copy, so the effective months
                            // are restored first. Without that, the previous month's
                            // toDealEffectiveMonth result would leak into this one.
                            ContractExpenseCalcDto expense = term;
                            // 重置生效期间后处理适用期间
                            expense.setEffectiveStartMonth(effectiveStartMonth);
                            expense.setEffectiveEndMonth(effectiveEndMonth);
                            toDealEffectiveMonth(firstDayOfMonth, expense, quarterMonths, yearMonths);
                            // Each month is calculated separately, passing only this term, and the
                            // results are collected for a single save at the end.
                            contractAccrualList.addAll(calcByMultipleMonth(Collections.singletonList(expense), yearMonth));
                        }
                    }
                }
                // 更新 ACTUAL_IS_COMPLETE 的值
                rebateManualConfirmMapper.updateActualIsCompleteByIds(contractRebateManualConfirms.stream()
                        .map(EntityImpl::getId)
                        .collect(Collectors.toList()));
                // Confirm rows are marked complete before the accruals are saved; both steps run
                // inside the same try.
                saveAccrual(contractAccrualList);
            } catch (Exception e) {
                // Any failure is logged and swallowed, so the method still returns TRUE. The data
                // deleted above is not restored here.
                log.error("人工确认计算异常: {}", "" + e);
            } finally {
                cleanupThreadLocalData();
                redisUtils.del(new String[]{"REBATE_MANUAL_CALC_REDIS"});
            }
        }
        return Boolean.TRUE;
    }
}
