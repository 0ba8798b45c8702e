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

/**
 * Computes contract accruals for a financial month. The percentage, lump-sum and guideline
 * services are implemented here on top of per-thread caches of material, customer and dictionary
 * data.
 */
@Service
public class AbstractCalcServiceImpl implements CalcService, PercentageCalcService, LumpSumCalcService, GuidelineCalcService {
    private static final Logger log = LoggerFactory.getLogger(AbstractCalcServiceImpl.class);
    @Resource
    private ActivityClient activityClient;
    @Resource
    private MaterialRelatedClient materialClient;
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private ContractAccrualMapper contractAccrualMapper;
    @Resource
    private ContractAccrualDetailMapper contractAccrualDetailMapper;
    @Resource
    private ExecResultSellInMapper execResultSellInMapper;
    @Resource
    private ContractLumpsumInfoMapper lumpSumInfoMapper;
    @Resource
    private ContractSalesTargetMapper contractSalesTargetMapper;
    @Resource
    private ContractTermsCostMapper contractTermsCostMapper;
    @Resource
    private ContractTermsMapper contractTermsMapper;
    @Resource
    private ContractCalculationGapService contractCalculationGapService;
    @Resource
    private ClosureInfoMapper closureInfoMapper;
    @Resource
    private ContractLumpsumTermsMapper contractLumpsumTermsMapper;
    @Resource
    private ContractLumpsumTermsExtendMapper contractLumpsumTermsExtendMapper;

    @Resource
    private ContractGuidelineAccrualMapper contractGuidelineAccrualMapper;

    @Resource
    private RebateAdjustInfoMapper rebateAdjustInfoMapper;
    @Resource
    private RebateAdjustTermsMapper rebateAdjustTermsMapper;
    @Resource
    private ContractRebateManualConfirmMapper rebateManualConfirmMapper;

    @Resource
    private RedisUtils redisUtils;

    // 按线程缓存本次计提所需的基础数据
    private static final ThreadLocal<Map<String, Map<String,List<String>>>> MATERIAL_SCOPE_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);
    private static final ThreadLocal<Map<String,MaterialVO>> MATERIAL_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);
    private static final ThreadLocal<List<CustomerMappingVO>> CUSTOMER_MAPPING_LOCAL_MAP = ThreadLocal.withInitial(ArrayList::new);
    private static final ThreadLocal<Map<String,CustomerVO>> CUSTOMER_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);
    private static final ThreadLocal<Map<String,String>> MANUAL_CONFIRM_LOCAL_MAP = ThreadLocal.withInitial(HashMap::new);

    /**
     * 清理ThreadLocal数据，防止内存泄漏
     */
    private void cleanupThreadLocalData() {
        // Removing rather than clearing the entries releases the maps, so a pooled thread does not
        // keep the data alive after the run.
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
        ActivityFinancialPeriodSettingVO data = FeignUtil.data(activityClient.getFinancialPeriodInfo());
        // A missing financial period falls back to the current calendar month encoded as year *
        // 100 + month, the same yyyyMM form that calcContractExpense parses, so month 5 ends in
        // 05.
        return data != null ? data.getAccrualFinancialPeriod().intValue() :
                LocalDate.now().getYear() * 100 + LocalDate.now().getMonthValue();
    }

    /**
     * 初始化客户映射数据
     */
    @Override
    public void initCustomerMappingData() {
        List<CustomerMappingVO> customerMappings = CUSTOMER_MAPPING_LOCAL_MAP.get();
        // The list is cleared first because a reused thread may still hold entries from a previous
        // run. An empty or null response leaves the list empty.
        customerMappings.clear();
        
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
        Map<String, Map<String,List<String>>> materialScopeMap = MATERIAL_SCOPE_LOCAL_MAP.get();
        // Both caches are reset together so the scope lists and the material lookup always come
        // from the same fetch.
        materialScopeMap.clear();
        
        Map<String, MaterialVO> materialMap = MATERIAL_LOCAL_MAP.get();
        materialMap.clear();

        MaterialQueryDTO materialQueryDTO = new MaterialQueryDTO();
        // Fetches every enabled material in one unpaged call. The ALL scope holds their codes, and
        // series and tag scopes narrow that set.
        materialQueryDTO.nonPagination();
        materialQueryDTO.setStatus(BaseStatus.ENABLED);
        List<MaterialVO> materialList = FeignUtil.<PageResult<MaterialVO>>data(materialClient.materialList(materialQueryDTO)).getDatas();
        if(CollUtil.isNotEmpty(materialList)) {
            // If no materials come back, only the tag scopes can be filled, and the material
            // lookup map stays empty.
            Map<String,List<String>> allMap = new HashMap<>();
            allMap.put(MaterialScopeTabEnum.ALL.code, materialList.stream().map(MaterialVO::getMaterialCode).collect(Collectors.toCollection(ArrayList::new)));

            materialScopeMap.put(MaterialScopeTabEnum.ALL.code,allMap);
            Map<String, String> seriesLevelMap = dictUtil.getValueNameMap("level_material_series");
            // 先查询全部的系列
            SeriesQueryDTO seriesQueryDTO = new SeriesQueryDTO();
            List<MaterialSeriesVO> seriesDataList = FeignUtil.data(materialSeriesClient.query(seriesQueryDTO));
            
            // 预先按系列编码分组物料
            List<Map.Entry<String, String>> seriesLevelList = seriesLevelMap.entrySet().stream().filter(item -> Integer.parseInt(item.getKey()) > 0).collect(Collectors.toList());
            // Collectors.groupingBy rejects a null key, so every enabled material needs a series
            // code here. Materials are grouped once so each series lookup below is a map hit
            // instead of a scan.
            Map<String, List<MaterialVO>> materialMapBySeriesCode = materialList.stream().collect(Collectors.groupingBy(MaterialVO::getSeriesCode));
            
            seriesLevelList.forEach(item->{

                Map<String, List<String>> map = new HashMap<>();
                // 获取当前item层级的系列
                List<MaterialSeriesVO> itemSeriesList = seriesDataList.stream()
                    .filter(series -> series.getLevel().equals(Integer.parseInt(item.getKey())))
                    .collect(Collectors.toList());
                
                // 为每个系列一次性计算所有子级系列编码
                itemSeriesList.forEach(series -> {
                    List<String> childCodes = new ArrayList<>();
                    childCodes.add(series.getCode());
                    // The list starts with the series itself, then gets every descendant, so a
                    // top-level series covers all materials beneath it. The parent links must form
                    // a tree; a code that leads back to itself would recurse without end.
                    findChildCodesRecursive(series.getCode(), seriesDataList, childCodes);
                    
                    // 汇总系列及其子级系列下的物料编码
                    map.put(series.getCode(), childCodes.stream()
                        .map(childCode -> materialMapBySeriesCode.getOrDefault(childCode, new ArrayList<>()))
                        .flatMap(List::stream)
                        .map(MaterialVO::getMaterialCode)
                        .distinct() // 去重
                        .collect(Collectors.toCollection(ArrayList::new)));
                });

                materialScopeMap.put(item.getKey(), map);
            });

            // The lookup is keyed by material code; if a code appears twice, the later entry wins.
            materialList.forEach(item -> materialMap.put(item.getMaterialCode(), item));
        }

        // 按标签名分组物料编码
        List<TagMaterialVO> tagMaterials = FeignUtil.data(materialClient.getTagMaterial());
        if(CollUtil.isNotEmpty(tagMaterials)) {
            // Tags with empty names are skipped, and codes are deduplicated within each tag, so a
            // material appears at most once per tag.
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
        // Scans the whole list at each level, so the cost grows with the number of series times
        // the depth of the tree.
        for (MaterialSeriesVO vo : seriesDataList) {
            if (currentParentCode.equals(vo.getParentCode())) {
                result.add(vo.getCode());
                // 递归查找当前子级的子级
                findChildCodesRecursive(vo.getCode(), seriesDataList, result);
            }
        }
    }

    public void initCustomer() {
        // Customers are keyed by sold-to code; a duplicate code keeps the last customer returned.
        Map<String, CustomerVO> customerMap = CUSTOMER_LOCAL_MAP.get();
        customerMap.clear();
        
        List<CustomerVO> customerList = FeignUtil.data(customerRelatedClient.queryCustomer(new CustomerQueryDTO()));
        if(CollUtil.isNotEmpty(customerList)) {
            customerList.forEach(item -> customerMap.put(item.getSoldToCode(), item));
        }
    }

    public void initManualConfirm() {
        Map<String, String> manualConfirmMap = MANUAL_CONFIRM_LOCAL_MAP.get();
        manualConfirmMap.clear();
        // Holds the manual-confirmation dictionary values and descriptions for the
        // rebate-adjustment accruals calculated later.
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
        // Accruals from percentage terms and lump-sum terms are collected into one list and saved
        // in a single call.
        List<ContractAccrual> contractAccrualList = new ArrayList<>();
        if(yearMonth == null) {
            yearMonth = getActualYearMonth();
        }
        // yearMonth must be six digits in yyyyMM form; the month, quarter and year starts are all
        // derived from this one date.
        LocalDate expenseDate = LocalDateTimeUtil.parseDate(yearMonth.toString(), "yyyyMM");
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
        if(CollUtil.isNotEmpty(percentageTermsList)){
            //按月
            List<ContractExpenseCalcDto> singleMonthList = percentageTermsList.stream().filter(item -> StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.MONTH.getCode()) || Boolean.FALSE.equals(item.getIsActual())).collect(Collectors.toList());
            contractAccrualList.addAll(calcBySingleMonth(singleMonthList, yearMonth));

            //按季度 年
            List<ContractExpenseCalcDto> multipleMonthList = percentageTermsList.stream().filter(item -> !StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.MONTH.getCode()) && Boolean.TRUE.equals(item.getIsActual())).collect(Collectors.toList());
            contractAccrualList.addAll(calcByMultipleMonth(multipleMonthList, yearMonth));
        }

        //获取所有一揽子条款
        List<ContractExpenseCalcDto> lumpSumTermsList = getLumpSumTermsList(null, yearMonth, firstDayOfMonth, firstDayOfQuarter, firstDayOfYear,null,kacCode);
        if(CollUtil.isNotEmpty(lumpSumTermsList)){
            //按月
            List<ContractExpenseCalcDto> singleMonthList = lumpSumTermsList.stream().filter(item -> StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.MONTH.getCode()) || Boolean.FALSE.equals(item.getIsActual())).collect(Collectors.toList());
            contractAccrualList.addAll(calcBySingleMonth(singleMonthList, yearMonth));

            //按季度 年
            List<ContractExpenseCalcDto> multipleMonthList = lumpSumTermsList.stream().filter(item -> !StringUtils.equals(item.getDeductionFrequency(), ContractDeductionFrequencyEnum.MONTH.getCode()) && Boolean.TRUE.equals(item.getIsActual())).collect(Collectors.toList());
            contractAccrualList.addAll(calcByMultipleMonth(multipleMonthList, yearMonth));
        }

        // Manual confirmations used by any accrual are marked complete in the same transaction as
        // the save, so an exception rolls both back together.
        List<Long> manualIds = contractAccrualList.stream().map(ContractAccrual::getManualIds).filter(CollUtil::isNotEmpty).flatMap(Collection::stream).collect(Collectors.toList());
        if(CollUtil.isNotEmpty(manualIds)){
            rebateManualConfirmMapper.updateActualIsCompleteByIds(manualIds);
        }

        // Nothing is saved until both term groups have been calculated, so an exception in either
        // leaves the month's accruals unchanged.
        saveAccrual(contractAccrualList);

        // 清理ThreadLocal数据，防止内存泄漏
        cleanupThreadLocalData();

        return contractAccrualList;
    }

}
