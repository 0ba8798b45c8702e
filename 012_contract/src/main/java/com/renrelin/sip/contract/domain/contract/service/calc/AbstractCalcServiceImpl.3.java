package com.renrelin.sip.contract.domain.contract.service.calc;

import cn.hutool.core.collection.CollUtil;
import com.renrelin.sip.contract.domain.contract.entity.ContractAccrual;
import com.renrelin.sip.contract.domain.contract.entity.ContractRebateManualConfirm;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.repository.ExecResultSellInMapper;
import com.renrelin.sip.contract.dto.ContractExpenseCalcDto;
import com.renrelin.sip.contract.dto.ContractLayerSettingsDto;
import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.contract.enums.ContractCalculateBaseEnum;
import com.renrelin.sip.contract.enums.ContractFixEnum;
import com.renrelin.sip.contract.enums.ContractLayeTypeEnum;
import com.renrelin.sip.contract.enums.CustomerTypeEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.dataCenter.vo.CustomerMappingVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService, GuidelineCalcService {


    /**
     * 销量数据持久层
     */
    @Resource
    private ExecResultSellInMapper execResultSellInMapper;

    /**
     * These per-thread caches are read here but never cleared in this class; on pooled threads
     * they keep the last request's data until some other code replaces or removes it.
     */
    private static final ThreadLocal<List<CustomerMappingVO>> CUSTOMER_MAPPING_LOCAL_MAP = ThreadLocal.withInitial(ArrayList::new);

    /**
     * Keyed by sold-to code; read when picking a layer rule from a customer's level label.
     */
    private static final ThreadLocal<Map<String, CustomerVO>> CUSTOMER_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);


    /**
     * 多个月数据计算
     */
    @Override
    public List<ContractAccrual> calcByMultipleMonth(List<ContractExpenseCalcDto> termList, Integer yearMonth) {
        List<ContractAccrual> calcList = new ArrayList<>();
        if (CollUtil.isNotEmpty(termList)) {
            // Customer-group mappings are expected to be loaded into this thread's cache before
            // this call; if they are not, the list is empty and no related customers are found.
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
            // Related-customer sales are queried separately so that sales of group members can be
            // counted toward a group sold-to's target.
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
                List<ContractAccrual> contractAccruals;
                // Any calc type other than percentage, including null, goes to the fixed model;
                // getCalcType() must not be null because equals is called on it.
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
        // Only sold-to entries of the customer-group type get a map entry. A group code that
        // appears twice in one term makes toMap throw IllegalStateException. A group with no
        // mapping for the term's business zone bitmap gets an empty list.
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
        List<ContractSoldToListDTO> soldToList = new ArrayList<>();
        // ka合同类型则为全量客户进行计算
        if (StringUtils.equals(term.getKacType(), KacTypeEnum.KA_CONTRACT.getCode())) {
            // KA contracts calculate over every sold-to on the term, whatever customer was passed
            // in.
            soldToList.addAll(term.getSoldToList());
        }
        // 如果是DT但客户是战略客户则通过战略客户名字查询所有关联的主客户
        if (StringUtils.equals(term.getKacType(), KacTypeEnum.DT_REBATE.getCode())
                && StringUtils.isNotBlank(soldToDTO.getGroupName())) {
            // DT terms with a group name bring in every sold-to that shares that group name, which
            // includes soldToDTO itself when it is on the term.
            soldToList.addAll(term.getSoldToList().stream()
                    .filter(item -> StringUtils.equals(soldToDTO.getGroupName(), item.getGroupName()))
                    .collect(Collectors.toCollection(ArrayList::new)));
        }
        if (CollUtil.isEmpty(soldToList)) {
            // Falls back to the customer itself, so the result is never empty.
            soldToList.add(soldToDTO);
        }
        // A KA term whose customer also has a group name can add the same entries twice; distinct
        // removes the repeats using equals on the DTO.
        return CollUtil.distinct(soldToList);
    }

    /**
     * 获取销售数据
     */
    @Override
    public List<ExecResultSellData> getSalesList(Integer minMonth, Integer yearMonth, List<String> soldToList, List<String> calcSkuList, List<String> eliminateSkuList, Boolean isSellIn) {
        // Skips the query for an empty customer list and returns an empty result. eliminateSkuList
        // is accepted but not passed on; null is sent in its place.
        if (CollUtil.isEmpty(soldToList)) {
            return new ArrayList<>(0);
        }
        // A null isSellIn is treated as sell-out.
        if (Boolean.TRUE.equals(isSellIn)) {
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
        BigDecimal reachingRate = BigDecimal.ZERO;
        // The calc point is reset first so that an early return never leaves a value from an
        // earlier customer on the shared term object.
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
        // The flag is stored on the term before the early return, so callers can see it even when
        // the customer has no target.
        term.setIsSalesIncomplete(isSalesIncomplete);
        // 客户没有销售目标
        if (mainCustomerTargetGsMap.size() != monthRange.size()) {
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
            // A strategic customer that misses the combined target is re-evaluated against its
            // owner customers' targets before any downgrade handling is considered.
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
                // Actual sales met or beat the target, so a zero target yields a rate of 1 rather
                // than dividing by zero.
                reachingRate = dividePoint(totalActualGs, totalTargetGs, BigDecimal.ONE);
                // 战略客户按战略档位设定的返利比例计算，没有战略档位则取第一个档位
                if (Boolean.TRUE.equals(isStrategicCustomer) && term.getIsLayerBoo()) {
                    List<ContractLayerSettingsDto.LayerRuleDto> layerRules = term.getLayerSettings().getLayerRules();
                    ContractLayerSettingsDto.LayerRuleDto layerRuleDto = layerRules.stream()
                            .filter(item -> StringUtils.equals(item.getLayer(), ContractLayeTypeEnum.STRATEGY.getCode()))
                            .findFirst()
                            .orElse(layerRules.get(0));
                    term.setCalcPoint(layerRuleDto.getRebatePercent());
                    term.setIsCalculateThreshold(Boolean.FALSE);
                } else if (Boolean.FALSE.equals(isStrategicCustomer) && term.getIsLayerBoo()) {
                    // Reads the per-thread customer cache filled elsewhere on this thread;
                    // customerVO is dereferenced in the filter below, so the sold-to code must be
                    // present in the cache.
                    CustomerVO customerVO = CUSTOMER_LOCAL_MAP.get().get(soldToDTO.getCode());
                    ContractLayerSettingsDto.LayerRuleDto layerRuleDto = term.getLayerSettings().getLayerRules().stream()
                            .filter(item -> StringUtils.equals(item.getLayer(), customerVO.getLevelLabel()))
                            .findFirst()
                            .orElse(null);
                    if (layerRuleDto != null) {
                        term.setCalcPoint(layerRuleDto.getRebatePercent());
                        term.setIsCalculateThreshold(Boolean.FALSE);
                    } else {
                        // No layer rule matches the customer's level label, so the term's direct
                        // supply value is used as the calc point and the threshold flag is left as
                        // it was.
                        term.setCalcPoint(term.getDirectSupply());
                    }
                } else {
                    term.setCalcPoint(term.getDirectSupply());
                }
            } else if (totalTargetGs.compareTo(totalActualGs) > 0 && term.getIsLayerBoo() && term.getLayerSettings().getIsDownGradeBoo()) {
                CustomerVO customerVO = CUSTOMER_LOCAL_MAP.get().get(soldToDTO.getCode());
                reachingRate = compareToDownGradingTarget(term, totalTargetGs, totalActualGs, customerVO, reachingRate);
            } else {
                // Falls back to 0 when the target or actual is zero, unlike the met-target branch
                // above which falls back to 1.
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
            // Reached only when isSalesIncomplete is null, which is treated the same as having no
            // target.
            term.setCalcPoint(BigDecimal.ZERO);
        }
        return reachingRate;
    }


    /**
     * 目标值的除法计算
     */
    private BigDecimal dividePoint(BigDecimal divisor, BigDecimal dividedNumber, BigDecimal defaultPoint) {
        // Returns defaultPoint when either operand is zero, so a zero target never reaches
        // divide(); otherwise the quotient keeps 8 decimal places with HALF_UP, e.g. 1,050 / 1,000
        // gives 1.05000000. Note the first argument is the numerator despite its name.
        return (divisor.compareTo(BigDecimal.ZERO) == 0 || dividedNumber.compareTo(BigDecimal.ZERO) == 0) ?
                defaultPoint : divisor.divide(dividedNumber, 8, RoundingMode.HALF_UP);
    }

}
