package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrualDetail;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractLayerSettingsDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.enums.CalculationConditionEnum;
import com.renrelin.sip.contract.enums.ContractCalculateBaseEnum;
import com.renrelin.sip.contract.enums.ContractLayeTypeEnum;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.enums.RebateManualConfirmModelEnum;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 提供计算模块公共逻辑处理方法逻辑，方便提高代码复用
 *
 */
@Service
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService, GuidelineCalcService {

    /**
     * 当前线程的客户信息，按客户编码存储
     */
    private static final ThreadLocal<Map<String, CustomerVO>> CUSTOMER_LOCAL_MAP =
            ThreadLocal.withInitial(HashMap::new);
    /**
     * 当前线程的人工确认模式配置
     */
    private static final ThreadLocal<Map<String, String>> MANUAL_CONFIRM_LOCAL_MAP =
            ThreadLocal.withInitial(HashMap::new);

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
        // The manual model is looked up in the thread-local config. A missing key counts as
        // non-aggregate.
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
                continue;
            }
            // 重置人工确认相关数据
            term.setManualCalc(false);
            // The manual ids, the map and the flag are reset for every sold-to, because the term
            // object is shared across loop passes. Without the reset, one sold-to's confirmations
            // would leak into the next.
            term.setManualIds(new ArrayList<>());
            term.setManualCalcMap(new HashMap<>());
            // 本次售达方计算数据
            List<ContractAccrual> currentSoldToCalcList = new ArrayList<>();
            // This flag is reset to true on every pass before any calculation for this sold-to.
            term.setIsSalesIncomplete(true);
            // 计算依据不是 sell-in / sell-out 时，金额按0处理
            if (!StringUtils.equalsAnyIgnoreCase(term.getDirectCalcSalesBasis(),
                    ContractCalculateBaseEnum.SELLIN.getCode(),
                    ContractCalculateBaseEnum.SELLIN_TRADE_DISCOUNT.getCode(),
                    ContractCalculateBaseEnum.SELLOUT.getCode())) {
                // When the basis is not sell-in or sell-out, accruals are still created with zero
                // sales and zero TS, so every sold-to gets a record.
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
            // Related customer sales are grouped by related sold-to code, for groups to split
            // below.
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
                    // When the target is missed, TS is zero and the accruals only record sales.
                    // They skip handleContractAccrual and the KA remainder logic.
                    String directCalcSalesBasis = term.getDirectCalcSalesBasis();
                    // 循环计算依据售达方
                    if (!StringUtils.equals(soldToDTO.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())) {
                        // A single customer uses its own sales. A missing code yields an empty
                        // list, which sums to zero.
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
                        // For a customer group, one accrual is made for each related sold-to. The
                        // group DTO is passed last as the parent.
                        Map<String, List<ExecResultSellData>> relatedCustomerMap = termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0))
                                .stream().collect(Collectors.toMap(Function.identity(), item -> relatedCustomerCalcActualGsMap.getOrDefault(item, new ArrayList<>())));
                        List<String> currentRelatedSoldToCodeList = termRelatedCustomerMap.getOrDefault(soldToDTO.getCode(), new ArrayList<>(0));
                        for (String soldToCode : currentRelatedSoldToCodeList) {
                            List<ExecResultSellData> relatedSellInList = relatedCustomerMap.getOrDefault(soldToCode, new ArrayList<>(0));
                            BigDecimal relatedSoldToGs = relatedSellInList.stream().map(item -> item.getGsSales(directCalcSalesBasis, term.getSalesWotax()))
                                    .reduce(BigDecimal.ZERO, BigDecimal::add);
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
                // This branch uses the term's calc point, while the non-actual path uses the
                // direct supply point.
                ts = this.getTsByThresholdLevelOrPoint(term, calcTotalActualGs, term.getCalcPoint());
            } else {
                calcTotalActualGs = this.getCalcTotalActualGs(term, mainCustomerCalcActualGsMap, relatedCustomerCalcActualGsMap,
                        soldToDTO, ownerAndStrategicCustomers, termRelatedCustomerMap);
                // The getter is unboxed here, so a null value throws. Only the branch above checks
                // for Boolean.TRUE.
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
                        // current sold-to's own confirmation. That entry is looked up with get, so
                        // the code expects it to exist for this code.
                        if (isSumCalc) {
                            // Manual confirmation data of the current sold-to
                            ContractRebateManualConfirm contractRebateManualConfirm = manualConfirmDataMap.get(term.getManualConfirmDimension(soldToDTO.getCode(), term.getEffectiveEndMonth()));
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
                        // The manual flag is set only when the term is not marked as changed. A
                        // null flag counts as not changed.
                        if (term.getIsChanged() == null || Boolean.FALSE.equals(term.getIsChanged())) {
                            term.setManualCalc(true);
                        }
                        // 人工确认数据集合
                        List<ContractRebateManualConfirm> manualConfirmList = customerCodes.stream().map(item -> manualConfirmDataMap.getOrDefault(
                                term.getManualConfirmDimension(item, term.getEffectiveEndMonth()), new ContractRebateManualConfirm()
                        )).collect(Collectors.toList());
                        // The map is keyed by sold-to code, so two confirmations with the same
                        // code throw from toMap. A missing rate is stored as zero.
                        term.setManualCalcMap(manualConfirmList.stream().collect(Collectors.toMap(ContractRebateManualConfirm::getSoldToCode,
                                item -> Optional.ofNullable(item.getReachingRate()).orElse(BigDecimal.ZERO))));
                        // Missing confirmations are replaced by new empty objects, so their ids
                        // may be added here as well.
                        term.getManualIds().addAll(manualConfirmList.stream().map(EntityImpl::getId).collect(Collectors.toList()));
                    }
                } else {
                    // Calculate TS: total actual GS × direct supply point
                    ts = calcTotalActualGs.multiply(term.getDirectSupplyPoint()).setScale(2, RoundingMode.HALF_UP);
                }
            }
            this.handleContractAccrual(term, soldToDTO, yearMonth, calcTotalActualGs, ts,
                    mainCustomerCalcActualGsMap, relatedCustomerCalcActualGsMap,
                    termRelatedCustomerMap, currentSoldToCalcList);
            // KA合同 计算TS尾差
            if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())) {
                // The remainder is seeded only from the first KA sold-to's TS. Each later sold-to
                // only subtracts its accruals, so the net remainder is the first TS minus every
                // split.
                if (tailDifferenceTs == null) {
                    tailDifferenceTs = ts;
                }
                // Each KA sold-to subtracts its own accrual TS sum. The first KA sold-to seeds the
                // value with its calculated TS, so with one sold-to the remainder equals TS minus
                // its split. Example: TS 100.00 split as 33.33, 33.33 and 33.33 leaves 0.01.
                tailDifferenceTs = tailDifferenceTs.subtract(currentSoldToCalcList.stream().map(ContractAccrual::getTs)
                        .reduce(BigDecimal.ZERO, BigDecimal::add));
            }
            calcList.addAll(currentSoldToCalcList);
        }
        // TS 尾差加到 TS 最大的计提及其最大的明细上
        if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())
                && tailDifferenceTs != null && tailDifferenceTs.compareTo(BigDecimal.ZERO) != 0) {
            // The remainder goes only to the accrual with the largest TS. The loop adds it there
            // and breaks after one pass. Callers get the sorted list, so the order is by TS
            // descending, not by sold-to.
            List<ContractAccrual> sortList = calcList.stream()
                    .sorted(Comparator.comparing(ContractAccrual::getTs).reversed())
                    .collect(Collectors.toList());
            for (ContractAccrual accrual : sortList) {
                // Accrual TS and finally TS are set together, so the remainder also reaches the
                // final TS.
                accrual.setTs(tailDifferenceTs.add(accrual.getTs()));
                accrual.setFinallyTs(accrual.getTs());
                // 更新明细
                List<ContractAccrualDetail> detailSortList = accrual.getAccrualDetailList().stream()
                        .sorted(Comparator.comparing(ContractAccrualDetail::getTs).reversed())
                        .collect(Collectors.toList());
                // Only the detail with the largest TS takes the remainder. The break keeps the
                // other details unchanged, and with no details the accrual total still moves.
                for (ContractAccrualDetail detail : detailSortList) {
                    detail.setTs(detail.getTs().add(tailDifferenceTs));
                    break;
                }
                // The detail list is replaced with its sorted copy, so after this step the details
                // are ordered by TS descending.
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
            // This runs only when aggregation is off. In aggregate mode TS was already scaled per
            // sold-to inside the loop, and applying the rate here as well would scale it twice.
            calcList.forEach(item -> {
                // Only accruals with manual confirmation ids are rescaled. Accruals without a
                // manual confirmation keep the TS that was calculated.
                if (CollUtil.isNotEmpty(item.getManualIds())) {
                    // 人工确认判断方式 调整TS
                    BigDecimal manualTs = getManualTs(term, item.getSales(), item.getManualCalcValue(), item.getTs());
                    item.setTs(manualTs);
                    item.setFinallyTs(manualTs);
                    if (CollUtil.isNotEmpty(item.getAccrualDetailList())) {
                        // Each detail uses the parent accrual's manual value together with the
                        // detail's own sales and TS, so the details scale in the same proportion
                        // as their accrual.
                        item.getAccrualDetailList().forEach(detail -> detail.setTs(getManualTs(term, detail.getSales(),
                                item.getManualCalcValue(), detail.getTs())));
                    }
                }
            });
        }
        return calcList;
    }

    /**
     * Example for points mode: sales 1000 and value 0.05 give 50.00. Proportion or indicator mode
     * scales the given TS instead. Any other mode gives zero.
     */
    private BigDecimal getManualTs(ContractExpenseCalcDto term, BigDecimal sales, BigDecimal manualCalcValue,
                                   BigDecimal ts) {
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

    /**
     * The layer rule takes priority over thresholds. Only when no rule matches the customer level
     * does the target GS threshold decide TS.
     */
    private BigDecimal getTs(ContractExpenseCalcDto term, Map<Long, List<ContractSalesTarget>> kaSalesTargetMap,
                             Map<Integer, List<ContractSalesTarget>> dtSalesTargetMap,
                             Map<String, List<String>> termRelatedCustomerMap, ContractSoldToListDTO soldToDTO,
                             BigDecimal calcTotalActualGs, List<ContractSoldToListDTO> ownerAndStrategicCustomers) {
        BigDecimal ts;
        // The layer flag is unboxed, so a null value throws.
        if (StringUtils.isNotBlank(soldToDTO.getGroupName()) && term.getIsLayerBoo()) {
            // 系统计算取战略系数,客户组不进行判断达成目标
            ContractLayerSettingsDto.LayerRuleDto layerRuleDto = term.getLayerSettings().getLayerRules()
                    .stream().filter(item -> StringUtils.equals(item.getLayer(), ContractLayeTypeEnum.STRATEGY.getCode()))
                    .findFirst().orElse(term.getLayerSettings().getLayerRules().get(0));
            // When a layer rule prices TS, the threshold flag is cleared so that no threshold
            // calculation follows.
            term.setIsCalculateThreshold(false);
            ts = calcTotalActualGs.multiply(layerRuleDto.getRebatePercentPoint()).setScale(2, RoundingMode.HALF_UP);
        } else if (StringUtils.isBlank(soldToDTO.getGroupName()) && term.getIsLayerBoo()) {
            // 按层级计算、根据等级找系数
            ContractLayerSettingsDto.LayerRuleDto layerRuleDto = term.getLayerSettings().getLayerRules().stream().filter(item ->
                    StringUtils.equals(item.getLayer(), CUSTOMER_LOCAL_MAP.get().get(soldToDTO.getCode()).getLevelLabel())
            ).findFirst().orElse(null);
            if (layerRuleDto != null) {
                // 总商品金额 × 层级返点点数
                term.setIsCalculateThreshold(false);
                // Example: GS 20000 × 0.03 = 600.00, rounded half up to 2 places.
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

}
