package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ExecResultSellIn;
import com.renrelin.sip.contract.domain.contract.repository.ContractAccrualMapper;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractLayerSettingsDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.contract.enums.CalculationTypeEnum;
import com.renrelin.sip.contract.enums.ContractAccrualTypeEnum;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.vo.CustomerVO;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService, GuidelineCalcService {

    @Resource
    private ContractAccrualMapper contractAccrualMapper;
    /**
     * Per-thread cache of customers by code, read when a rate is computed; it starts empty on each
     * thread and is filled elsewhere, so a code absent from it gives a null customer.
     */
    private static final ThreadLocal<Map<String, CustomerVO>> CUSTOMER_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);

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
        // Starts true and turns false only for a strategic customer in a month where not every
        // owner or strategic customer has a target; the javadoc return rule depends on this.
        boolean isSalesIncomplete = Boolean.TRUE;

        //处理条款终端分销目标范围
        List<String> termMaterialRangeCodes = term.getSalesTargetRange().stream().map(ContractTermRangeDTO::getCode)
                .collect(Collectors.toCollection(ArrayList::new));
        //处理条款下所有者/战略 客户
        List<String> termSoldToList = ownerAndStrategicCustomers.stream().map(ContractSoldToListDTO::getCode)
                .collect(Collectors.toCollection(ArrayList::new));

        // 如果是KA合同，则按合同ID取出分销目标并按年月分组
        Map<Integer, List<ContractSalesTarget>> salesTargetMapByMonth;
        // KA contracts take their own targets by contract id, kept only inside the month range and
        // grouped by month; other contracts reuse the DT map as given, with no month filtering.
        if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())) {
            salesTargetMapByMonth = kaSalesTargetMap.getOrDefault(term.getContractId(), new ArrayList<>(0)).stream()
                    .filter(item -> monthRange.contains(item.getYearMonth())).collect(Collectors.groupingBy(ContractSalesTarget::getYearMonth));
        } else {
            // 否则直接使用DT分销目标
            salesTargetMapByMonth = dtSalesTargetMap;
        }

        Map<String, BigDecimal> targetGsBySoldTo;
        Map<String, List<BigDecimal>> relatedCustomerGsBySoldTo;

        for (Integer month : monthRange) {
            targetGsBySoldTo = new HashMap<>();
            relatedCustomerGsBySoldTo = new HashMap<>();

            // KA合同：取终端品规范围和客户明细都完全一致的分销目标
            List<ContractSalesTarget> salesTargetList = salesTargetMapByMonth.getOrDefault(month, new ArrayList<>(0));
            if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())) {
                for (ContractSalesTarget salesTarget : salesTargetList) {
                    //处理分销目标终端品规范围
                    List<String> targetMaterialRangeCodes = salesTarget.getMaterialRange().stream()
                            .map(ContractTermRangeDTO::getCode).collect(Collectors.toCollection(ArrayList::new));
                    // Range equality here is size plus containment, so a duplicate code on one
                    // side can make two different ranges compare equal.
                    boolean targetMaterialRangeCodesEqual = targetMaterialRangeCodes.size() == termMaterialRangeCodes.size()
                            && new HashSet<>(targetMaterialRangeCodes).containsAll(termMaterialRangeCodes);

                    //处理分销目标的客户范围
                    List<String> targetSoldToList = salesTarget.getSoldToList().stream().map(ContractSoldToListDTO::getCode)
                            .collect(Collectors.toCollection(ArrayList::new));
                    boolean soldToEqual = targetSoldToList.size() == termSoldToList.size()
                            && new HashSet<>(targetSoldToList).containsAll(termSoldToList);
                    // 终端品规范围相等并且客户明细相等
                    if (targetMaterialRangeCodesEqual && soldToEqual) {
                        // A whole-range KA match is stored under the current sold-to alone; the
                        // first match wins and later targets are ignored.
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
                // Fallback: only single-customer targets are used, and every matching target for a
                // customer is summed into one amount. For example 300 and 200 give 500.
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

                                boolean buEqual;
                                //商务区段存在两个维度因此需要判断
                                if (item.getContractId() != null) {
                                    // Targets tied to a contract must match the business-zone
                                    // bitmap exactly; the others need only fall inside the term's
                                    // zone id list.
                                    buEqual = term.getBusinessZoneBitmap().equals(item.getBusinessZoneBitmap());
                                } else {
                                    buEqual = new HashSet<>(term.getBusinessZoneIdList())
                                            .containsAll(item.getBusinessZoneIdList());
                                }

                                return materialEqual && buEqual;
                            })
                            .collect(Collectors.collectingAndThen(
                                    Collectors.reducing((first, second) -> {
                                        ContractSalesTarget merged = new ContractSalesTarget();
                                        merged.setAmount(first.getAmount().add(second.getAmount()));
                                        merged.setSoldToList(first.getSoldToList());
                                        merged.setMaterialRange(first.getMaterialRange());
                                        return merged;
                                    }), optional -> optional.orElse(null)
                            ));

                    // 有目标金额
                    if (salesTarget != null) {
                        targetGsBySoldTo.put(soldTo.getCode(), salesTarget.getAmount());

                        // 附带渠道
                        if (StringUtils.equals(soldTo.getType(), CustomerTypeEnum.CUSTOMER_GROUP.getCode())
                                && termRelatedCustomerMap.containsKey(soldTo.getCode())) {
                            //排除掉等于当前的客户（即附带渠道包含当前客户）
                            List<String> attachedCustomers = termRelatedCustomerMap.get(soldTo.getCode()).stream().filter(attachedCustomer -> !StringUtils.equals(soldTo.getCode(), attachedCustomer)).collect(Collectors.toList());
                            // For a customer group, related channels other than the group itself
                            // contribute matching target amounts; the list is stored only when it
                            // is non-empty.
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
                            if (CollUtil.isNotEmpty(attachedList)) {
                                relatedCustomerGsBySoldTo.put(soldTo.getCode(), attachedList);
                            }
                        }
                    }
                }

                // 所有者和战略客户都存在目标
                if (targetGsBySoldTo.size() == ownerAndStrategicCustomers.size()) {
                    mainCustomerTargetGsMap.put(month, targetGsBySoldTo);
                    relatedCustomerTargetGsMap.put(month, relatedCustomerGsBySoldTo);
                } else if (isStrategicCustomer) {
                    //部分客户未设置目标
                    isSalesIncomplete = Boolean.FALSE;
                    //所有者没目标，战略客户有目标的情况
                    if(targetGsBySoldTo.containsKey(soldToDTO.getCode())){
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
                // Actual sales are taken only for months where the current customer has a target.
                // Rows must match the month, the term's customers, materials and zones, and free
                // goods count only when the term allows them; one customer's rows are summed.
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

                Map<String, List<BigDecimal>> attachedCustomersMap = new HashMap<>(ownerAndStrategicCustomers.size());
                for (ContractSoldToListDTO soldTo : ownerAndStrategicCustomers) {
                    // Related-channel actuals drop the current customer, not the group, from each
                    // group's list; an empty list is still stored.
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
            // customerVO may be null here; both layer lookups read its level label, so they need
            // the cache filled.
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
                // The rate is actual over target, but only when the target is met; dividePoint is
                // defined elsewhere.
                ownerReachingRate = dividePoint(ownerActualGs, ownerTargetGs, BigDecimal.ONE);
                // 取出当前客户的分层，然后通过分层找到对应的返点，设置计算点位
                ContractLayerSettingsDto.LayerRuleDto layerRuleDto = term.getLayerSettings().getLayerRules()
                        .stream()
                        .filter(item -> StringUtils.equals(item.getLayer(), customerVO.getLevelLabel()))
                        .findFirst().orElse(null);
                if (layerRuleDto != null) {
                    term.setCalcPoint(layerRuleDto.getRebatePercent());
                    // 标记用于取用客户分层返点规则中实际填报的返点点位
                    term.setIsCalculateThreshold(Boolean.FALSE);
                } else {
                    // Without a layer rule for the customer's level, the direct-supply point is
                    // used.
                    term.setCalcPoint(term.getDirectSupply());
                }
            } else if (ownerActualGs.compareTo(ownerTargetGs) >= 0 && (StringUtils.isBlank(term.getIsLayer()) ||
                    StringUtils.equals(term.getIsLayer(), YesOrNo.NO.getCode()))) {
                // 2.如果【需要加上附带渠道】实际业绩大于等于目标业绩，并且不存在分层，则计算点位为直供点位
                ownerReachingRate = dividePoint(ownerActualGs, ownerTargetGs, BigDecimal.ONE);
                term.setCalcPoint(term.getDirectSupply());
            } else if (ownerActualGs.compareTo(ownerTargetGs) < 0 && term.getIsLayerBoo() && term.getLayerSettings().getIsDownGradeBoo()) {
                // 3.未达成目标，存在分层并开启降级目标，则按降级目标对比
                ownerReachingRate = compareToDownGradingTarget(term, ownerTargetGs, ownerActualGs, customerVO, ownerReachingRate);
            } else {
                // 4.其余情况计算点位为0
                term.setCalcPoint(BigDecimal.ZERO);
            }
        }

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
        // The downgraded target is the ratio times the target; for example 0.8 × 1000 = 800. At or
        // above it the rule one sort step below the customer's layer applies. If no lower layer
        // exists the rate is still set but the calc point is left as it was.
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
        // A blank change-term code means no earlier accruals exist, so an empty immutable list is
        // returned without calling the mapper.
        if (ObjectUtil.isEmpty(changeTermCode)){
            return List.of();
        }

        return contractAccrualMapper.getAccrualDataGroupByExpenseMonth(changeTermCode, expenseYearMonths);
    }

    @Override
    public List<ContractAccrual> reverseAndTrueUp(List<ContractAccrual> oldList, List<ContractAccrual> newList, Integer yearMonth) {
        //1. 旧数据按冲销维度做映射
        Map<String, ContractAccrual> oldMap = oldList.stream().collect(Collectors.toMap(ContractAccrual::getReverseDimension, Function.identity()));

        // Each new row is annotated in place and paired with the old row of the same reverse
        // dimension, or with a fresh ContractAccrual when none exists; that fresh object is never
        // added to the output, so only old rows held in oldMap carry the copied month and type
        // into the result. peek runs only because the stream is collected below.
        return Stream.concat(newList.stream().peek(item -> {
                    ContractAccrual contractAccrual = oldMap.containsKey(item.getReverseDimension()) ?
                            oldMap.get(item.getReverseDimension()) : new ContractAccrual();
                    contractAccrual.setPaymentMonth(item.getPaymentMonth());
                    contractAccrual.setDataType2(item.getDataType2());
                    BigDecimal contractAccrualTs = Optional.ofNullable(contractAccrual.getTs()).orElse(BigDecimal.ZERO);
                    if (Boolean.TRUE.equals(item.getIsChanged())) {
                        // Changed rows compare the new ts with the old one, a missing old ts
                        // counting as zero. For example new 120 against old 100 is an adjust-add;
                        // new 80 against old 100, or an equal 100, is an adjust-subtract and both
                        // amounts are zeroed.
                        if (item.getTs().compareTo(contractAccrualTs) > 0) {
                            //这里新的计提金额-旧的计提金额>0 生成调增
                            item.setDataTypeExtend(ContractAccrualTypeEnum.ADJUST_ADD.getCode());
                        } else {
                            //这里新的计提金额-旧的计提金额<=0 生成调减，并金额置为0
                            item.setDataTypeExtend(ContractAccrualTypeEnum.ADJUST_SUBTRACT.getCode());
                            // Zeroing both the new row and the old row it matched means the
                            // matched old row is negated from zero later, so its reversal carries
                            // no ts amount.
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
                    // Copied last so the old row takes whichever extend type the branches above
                    // set, or the new row's own type when neither branch ran.
                    contractAccrual.setDataTypeExtend(item.getDataTypeExtend());
                }),
                oldMap.values().stream().peek(item -> {
                    // Old rows are turned into reversal rows by negating both amounts, so within a
                    // dimension the old amount and its reversal cancel and the group nets to the
                    // new amount. A null ts or finallyTs on an old row throws here.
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
}
