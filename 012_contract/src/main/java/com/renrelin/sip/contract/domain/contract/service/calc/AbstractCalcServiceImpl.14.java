package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrualDetail;
import com.renrelin.sip.contract.domain.contract.entity.ContractGuidelineAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ExecResultSellIn;
import com.renrelin.sip.contract.domain.contract.repository.ContractGuidelineAccrualMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractSalesTargetMapper;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.enums.CalculationConditionEnum;
import com.renrelin.sip.contract.enums.CalculationTypeEnum;
import com.renrelin.sip.contract.enums.ContractCalculateBaseEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.utils.DateUtils;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.vo.CustomerMappingVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService,
        GuidelineCalcService {

    /** 合约销售目标表 */
    @Resource
    private ContractSalesTargetMapper contractSalesTargetMapper;
    /** 梳理测算费用 */
    @Resource
    private ContractGuidelineAccrualMapper contractGuidelineAccrualMapper;

    /**  所有商品 */
    private static final ThreadLocal<Map<String, MaterialVO>> MATERIAL_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);
    /** 所有客户大区映射关系 */
    private static final ThreadLocal<List<CustomerMappingVO>> CUSTOMER_MAPPING_LOCAL_MAP = ThreadLocal.withInitial(ArrayList::new);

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
        List<ContractAccrualDetail> detailList = new ArrayList<>();
        // totalTs holds the full amount to split, while tailDifferenceTs is reduced in the loop
        // and ends as the rounding remainder.
        BigDecimal totalTs = tailDifferenceTs;
        // A term with no materials to calculate gives an empty list, and the remainder is not
        // placed anywhere.
        if (CollUtil.isEmpty(term.getCalcMaterialList())) {
            return detailList;
        }
        //dt返利默认按照sellIn
        String calcSalesBasis = StringUtils.equals(term.getKacType(), KacTypeEnum.DT_REBATE.getCode()) && StringUtils.isBlank(term.getDirectCalcSalesBasis()) ? ContractCalculateBaseEnum.SELLIN.getCode() : term.getDirectCalcSalesBasis();
        // Duplicate material codes are summed rather than rejected, so a material with several
        // sales rows yields one total; the amount per row depends on the sales basis and the
        // with/without-tax flag of the term.
        Map<String, BigDecimal> materialSalesMap = calcActualGsList.stream().collect(Collectors.toMap(ExecResultSellIn::getMaterialCode, item1 -> item1.getGsSales(calcSalesBasis, term.getSalesWotax()), BigDecimal::add));
        //获取商品信息
        Map<String, MaterialVO> materialMap = MATERIAL_LOCAL_MAP.get();
        for (String material : term.getCalcMaterialList()) {
            ContractAccrualDetail contractAccrualDetail = new ContractAccrualDetail();
            contractAccrualDetail.setId(IdWorker.getId());
            contractAccrualDetail.setContractAccrualId(contractAccrual.getId());
            contractAccrualDetail.setDeleted(0);
            contractAccrualDetail.setCalculationType(CalculationTypeEnum.AUTOMATIC_SYSTEM.getCode());
            contractAccrualDetail.setSkuCode(material);
            // A material missing from the thread-local map still produces a detail, with an empty
            // SKU name.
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
            // Each detail gets its share of the term amount in proportion to its sales, e.g. 1000
            // × (300 / 1200) = 250.00; when totalGs is zero dividePoint is passed ZERO as its
            // fallback, and the amount is rounded to two places.
            contractAccrualDetail.setTs(totalTs.multiply(dividePoint(materialGs, totalGs, BigDecimal.ZERO)).setScale(2, RoundingMode.HALF_UP));
            // Every detail carries the same achievement rate as the whole term.
            contractAccrualDetail.setRatio(reachingRate);
            contractAccrualDetail.setBusinessZoneId(contractAccrual.getBusinessZoneId());
            contractAccrualDetail.setBusinessZoneBitmap(contractAccrual.getBusinessZoneBitmap());
            LocalDateTime now = LocalDateTime.now();
            contractAccrualDetail.setCreatedTime(now);
            contractAccrualDetail.setLastModifiedTime(now);
            // The running remainder goes down by the rounded amount of each detail, so after the
            // loop it holds only the rounding difference (and any share of materials with no
            // sales) that still has to be placed.
            tailDifferenceTs = tailDifferenceTs.subtract(contractAccrualDetail.getTs());
            detailList.add(contractAccrualDetail);
        }
        // 尾差补到金额最大的明细上
        if (BigDecimal.ZERO.compareTo(tailDifferenceTs) != 0) {
            // Sorting by amount in descending order puts the largest detail first; the whole
            // remainder is added to that one detail so the details add up exactly to the term
            // amount.
            List<ContractAccrualDetail> sortList = detailList.stream().sorted(Comparator.comparing(ContractAccrualDetail::getTs).reversed()).collect(Collectors.toList());
            Iterator<ContractAccrualDetail> iterator = sortList.iterator();
            if (iterator.hasNext()) {
                ContractAccrualDetail item = iterator.next();
                BigDecimal add = tailDifferenceTs.add(item.getTs());
                item.setTs(add);
            }
            // When a remainder was placed, the list comes back sorted by amount, not in the order
            // of calcMaterialList.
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
        return contractSalesTargetMapper.selectSalesTargetList(kacType, startMonth, endMonth);
    }

    @Override
    public Boolean guidelineCalc(String kacCode, Integer yearMonth) {
        if (yearMonth == null) {
            // With no month given, the actual financial month is used; the value must be in yyyyMM
            // form to parse.
            yearMonth = getActualYearMonth();
        }
        LocalDate date = LocalDateTimeUtil.parseDate(yearMonth.toString(), "yyyyMM");
        LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(date);
        //初始化所需的数据
        this.initMaterialData();
        this.initCustomer();
        // The thread-local data must be loaded before any calculation reads it, because
        // guidelineCalcBySingleMonth and toDealAccrualDetail take it from the current thread.
        this.initManualConfirm();
        this.initCustomerMappingData();
        //删除该月计算过的数据
        contractGuidelineAccrualMapper.realDelete("contract_guideline_accrual",
                new LambdaQueryWrapper<ContractGuidelineAccrual>()
                        .eq(ContractGuidelineAccrual::getFinancialMonth, yearMonth)
                        .eq(StringUtils.isNotBlank(kacCode), ContractGuidelineAccrual::getKacCode, kacCode));
        //获取本月需要计算的数据
        List<ContractExpenseCalcDto> needCalcList = new ArrayList<>();
        // The lambdas below need an effectively final copy because yearMonth may be reassigned
        // above.
        Integer finalYearMonth = yearMonth;
        needCalcList.addAll(this.getPercentageTermsList(null, firstDayOfMonth, firstDayOfMonth, firstDayOfMonth, null, kacCode)
                .stream().peek(item -> {
                    // The guideline run looks at one month only, so the effective range and month
                    // range are narrowed to the single month, and the term is marked as not
                    // actual.
                    item.setEffectiveStartMonth(finalYearMonth);
                    item.setEffectiveEndMonth(finalYearMonth);
                    item.setMonthRange(List.of(finalYearMonth));
                    item.setIsActual(Boolean.FALSE);
                    // A target-proportion condition is treated as unconditional here, since this
                    // run works from targets instead of actual sales.
                    if (StringUtils.equals(CalculationConditionEnum.Target_Proportion.getCode(), item.getCalculationCondition())) {
                        item.setCalculationCondition(CalculationConditionEnum.UNCONDITIONAL.getCode());
                    }
                }).collect(Collectors.toList()));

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
                // The id is excluded from copying, and a new id is then generated for the
                // guideline row.
                BeanUtils.copyProperties(item, contractGuidelineAccrual, "id");
                contractGuidelineAccrual.setId(IdWorker.getId(contractGuidelineAccrual));
                return contractGuidelineAccrual;
            }).collect(Collectors.toList());
            contractGuidelineAccrualMapper.batchInsert(contractGuidelineAccruals);
        }
        // The thread-local maps are cleared only on the normal path; an exception above skips this
        // step and leaves the data on the pooled thread.
        cleanupThreadLocalData();
        return null;
    }

    @Override
    public List<ContractAccrual> guidelineCalcBySingleMonth(List<ContractExpenseCalcDto> termList, Integer yearMonth) {
        List<ContractAccrual> calcList = new ArrayList<>();
        if (CollUtil.isNotEmpty(termList)) {
            List<CustomerMappingVO> customerMappingList = CUSTOMER_MAPPING_LOCAL_MAP.get();
            // The mapping is grouped by group code and then by business zone bitmap, giving the
            // distinct sold-to codes in each zone of each group.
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
                // Only the first calculation material is used, and all target-based sales are
                // booked against it; an empty material list would throw at this point.
                String calcMaterial = term.getCalcMaterialList().get(0);
                if (StringUtils.equals(term.getKacType(), KacTypeEnum.DT_REBATE.getCode())) {
                    // DT targets are keyed by the first sold-to of each target, and when two
                    // targets share a key the later one wins.
                    Map<String, ContractSalesTarget> salesTargetMap = dtSalesTargetList.stream().filter(item -> {
                        return termAllSoldToList.contains(item.getSoldToList().get(0).getCode()) || termSoldToList.contains(item.getSoldToList().get(0).getCode());
                    }).collect(Collectors.toMap(item -> item.getSoldToList().get(0).getCode(), item -> item, (k1, k2) -> k2));
                    //计算关联soldTo为本身,按照自己目标去算
                    termSoldToList.forEach(soldToCode -> {
                        List<String> relatedSoldToList = termRelatedCustomerMap.getOrDefault(soldToCode, new ArrayList<>(0));
                        ContractSalesTarget salesTarget = salesTargetMap.get(soldToCode);
                        if (salesTarget != null) {
                            calcSalesList.add(this.createExecResultSellIn(yearMonth, soldToCode, salesTarget.getAmount(), calcMaterial, term.getCalcContainFreeGoods()));
                        }
                        // Targets of related sold-tos, leaving out the sold-to itself, are booked
                        // under the sold-to of the term, so related sales are counted toward the
                        // owner.
                        relatedCustomerCalcSalesList.addAll(relatedSoldToList.stream().filter(relatedSoldTo -> !relatedSoldTo.equals(soldToCode) && salesTargetMap.containsKey(relatedSoldTo)).map(relatedSoldTo -> this.createExecResultSellIn(yearMonth, soldToCode, salesTargetMap.get(relatedSoldTo).getAmount(), calcMaterial, term.getCalcContainFreeGoods())).collect(Collectors.toList()));
                    });
                } else {
                    term.getSoldToList().forEach(soldToDTO -> {
                        List<ContractSoldToListDTO> ownerAndStrategicCustomers = this.getOwnerAndStrategicCustomer(term, soldToDTO);
                        Map<Integer, Map<String, BigDecimal>> mainCustomerTargetGsMap = new HashMap<>(1);
                        //获取目标金额
                        this.toDealTargetMap(term, soldToDTO, new ArrayList<>(0), new ArrayList<>(0), ownerAndStrategicCustomers, termRelatedCustomerMap, kaSalesTargetMap, new HashMap<>(0), term.getMonthRange(), mainCustomerTargetGsMap,
                                new HashMap<>(0), new HashMap<>(0), new HashMap<>(0), false);
                        if (CollUtil.isNotEmpty(mainCustomerTargetGsMap)) {
                            // The target is read for this month and for the sold-to; the map being
                            // non-empty does not mean those keys exist, so a missing month entry
                            // would throw.
                            calcSalesList.add(this.createExecResultSellIn(yearMonth, soldToDTO.getCode(), mainCustomerTargetGsMap.get(yearMonth).get(soldToDTO.getCode()), calcMaterial, term.getCalcContainFreeGoods()));
                        }
                    });
                }
                //按照目标销售计算
                if (term.getCalcType().equals(ContractFixEnum.PERCENTAGE.getCode())) {
                    calcList.addAll(this.handlePercentageTerms(term, yearMonth, new ArrayList<>(0), calcSalesList, new ArrayList<>(0), relatedCustomerCalcSalesList, new HashMap<>(0), new HashMap<>(0),termRelatedCustomerMap,new HashMap<>()));
                } else {
                    calcList.addAll(this.handleFixedTerms(term, yearMonth, new ArrayList<>(0), calcSalesList, new ArrayList<>(0), relatedCustomerCalcSalesList,  new HashMap<>(0), new HashMap<>(0),termRelatedCustomerMap,new HashMap<>()));
                }

            });
        }
        return calcList;
    }


    private ExecResultSellData createExecResultSellIn(Integer yearMonth, String soldToCode, BigDecimal amount, String calcMaterial, boolean containFreeGoods) {
        ExecResultSellData gsEntity = new ExecResultSellData();
        gsEntity.setTpmFinancialMonth(yearMonth);
        gsEntity.setSoldToCode(soldToCode);
        // The target amount fills all four sales measures, so the result does not depend on which
        // sales basis or tax option the term chooses.
        gsEntity.setGsvWithTax(amount);
        gsEntity.setGsvWithoutTax(amount);
        gsEntity.setNivWithTax(amount);
        gsEntity.setNivWithoutTax(amount);
        gsEntity.setMaterialCode(calcMaterial);
        // The giveaway flag follows the free-goods setting of the term, so a filter on free goods
        // further on keeps these rows in or leaves them out as that setting says.
        gsEntity.setIsGiveaway(containFreeGoods ? YesOrNo.YES.getCode() : YesOrNo.NO.getCode());
        return gsEntity;
    }


}
