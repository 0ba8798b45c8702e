package com.renrelin.sip.tpm.budget.application.Impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.excel.util.DateUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.bc.event.FrameworkEventService;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.dataCenter.client.BudgetOwnerClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.dto.CustomerQueryDTO;
import com.renrelin.sip.dataCenter.dto.DictItemQueryDto;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dataCenter.vo.CustomerVO;
import com.renrelin.sip.dataCenter.vo.DictItemMinVo;
import com.renrelin.sip.dataCenter.vo.DictItemVo;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.dto.WorkHandoverDTO;
import com.renrelin.sip.sys.dto.WorkHandoverListQueryDTO;
import com.renrelin.sip.sys.vo.WorkHandoverListVO;
import com.renrelin.sip.tpm.budget.api.BudgetClientApi;
import com.renrelin.sip.tpm.budget.application.BudgetExternalSyncApiService;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.allBusiness.repository.BudgetAllBusinessMapper;
import com.renrelin.sip.tpm.budget.domain.allBusiness.service.BudgetAllBusinessService;
import com.renrelin.sip.tpm.budget.domain.available.entity.BudgetAvailableTs;
import com.renrelin.sip.tpm.budget.domain.available.service.BudgetAvailableTsService;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.dimension.handler.DimensionHandlerStrategy;
import com.renrelin.sip.tpm.budget.domain.dimension.repository.BudgetDimensionsAllocationMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.domain.forecastGs.entity.BudgetForecastGs;
import com.renrelin.sip.tpm.budget.domain.forecastGs.service.BudgetForecastGsService;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationGs;
import com.renrelin.sip.tpm.budget.domain.importTs.service.BudgetImportAllocationService;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.entity.BudgetModifiedTs;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.service.BudgetModifiedTsService;
import com.renrelin.sip.tpm.budget.domain.occupy.entity.BudgetOccupyTs;
import com.renrelin.sip.tpm.budget.domain.occupy.service.BudgetOccupyService;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlTypeServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingDimensionsServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingHierarchyServiceImpl;
import com.renrelin.sip.tpm.budget.domain.workHandover.service.BudgetWorkHandoverService;
import com.renrelin.sip.tpm.budget.dto.BudgetAllocationByExpenseTypeQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetApprovalLogDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetControlListQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionPairQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsInfoDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetUsageBatchDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetUsageDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetYtdUsableBalanceDTO;
import com.renrelin.sip.tpm.budget.dto.ExternalBudgetSyncDTO;
import com.renrelin.sip.tpm.budget.dto.SpecialDimensionDTO;
import com.renrelin.sip.tpm.budget.dto.expensecontrol.BaseDimensionDto;
import com.renrelin.sip.tpm.budget.dto.expensecontrol.BaseDto;
import com.renrelin.sip.tpm.budget.dto.expensecontrol.BudgetModifiedDto;
import com.renrelin.sip.tpm.budget.dto.expensecontrol.BudgetModifiedListDto;
import com.renrelin.sip.tpm.budget.enums.BudgetBusinessCodeEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetPageEnums;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.enums.BusinessTypeEnum;
import com.renrelin.sip.tpm.budget.infrastructure.mq.event.BudgetLogEvent;
import com.renrelin.sip.tpm.budget.vo.ActivityBudgetAndClosureVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsControlVerifyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlKeyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlListVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionPairVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionsControlVO;
import com.renrelin.sip.tpm.budget.vo.BudgetPageTitleVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.tpm.budget.vo.BudgetShipmentInfoVO;
import com.renrelin.sip.tpm.budget.vo.BudgetUsageBatchVO;
import com.renrelin.sip.tpm.budget.vo.BudgetUsageVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.tpm.budget.vo.ExternalBudgetSyncVO;
import com.renrelin.sip.tpm.budget.vo.ProjectBudgetUsageBatchVO;
import com.renrelin.sip.tpm.budget.vo.SelectVO;
import com.renrelin.sip.tpm.budget.vo.UseActivityVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetBusinessVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetUsableTsVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetYtdUsableTsVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.BusinessCodeGenerator;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BudgetClientApiServiceImpl extends BaseApplicationService implements BudgetClientApi {
    @Resource
    private BudgetOccupyService budgetOccupyService;
    @Resource
    private BudgetSettingHierarchyServiceImpl budgetSettingHierarchyService;
    @Resource
    private BudgetSettingDimensionsServiceImpl budgetSettingDimensionsService;
    @Resource
    private BudgetImportAllocationService budgetImportAllocationService;

    @Resource
    BudgetSettingControlTypeServiceImpl budgetSettingControlTypeService;
    @Resource
    private BudgetDimensionService budgetDimensionService;
    @Resource
    private DimensionHandlerStrategy dimensionHandlerStrategy;
    /**
     * A second injection of the same hierarchy settings service type. It is used only for cost
     * centre lookups in getHierarchyByAvailablePermission.
     */
    @Resource
    private BudgetSettingHierarchyServiceImpl budgetCenterService;
    @Resource
    private BudgetAvailableTsService budgetAvailableTsService;



    @Resource
    private BudgetForecastGsService budgetForecastGsService;
    @Resource
    private SysClient sysClient;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private BudgetAllBusinessService budgetAllBusinessService;
    @Resource
    private BudgetWorkHandoverService budgetWorkHandoverService;

    @Resource
    private BudgetOwnerClient budgetOwnerClient;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private BudgetModifiedTsService budgetModifiedTsService;
    @Resource
    private BudgetDimensionsAllocationMapper budgetDimensionsAllocationMapper;
    @Resource
    private BudgetAllBusinessMapper budgetAllBusinessMapper;
    @Resource
    private FrameworkEventService frameworkEventService;
    @Resource
    private BudgetExternalSyncApiService budgetExternalSyncApiService;

    @Override
    public Boolean occupy(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS) {
        return budgetOccupyService.occupy(budgetOccupyTsDTOS);
    }
    /**
     * The whole occupation runs in one transaction that rolls back on any Exception, checked ones
     * included, so a failure partway through leaves no partial occupation rows behind.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean occupyPayment(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS) {
        return budgetOccupyService.occupyPayment(budgetOccupyTsDTOS);
    }

    @Override
    public List<BudgetAvailableTsControlVerifyVO> getAvailableTs(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS) {
        return budgetOccupyService.getAvailableTs(budgetOccupyTsDTOS);
    }

    /**
     * Builds a deduplicated list of control dimension ids, as strings, reached from the given
     * dimension filters. An empty or null input returns a new empty list without touching the
     * database. Keys keep the order in which they first appear across all DTOs.
     */
    @Override
    public List<String> getControlKeyByDimension(List<BudgetOccupyTsInfoDTO> budgetOccupyTsInfoDTOList) {
        List<String> result = new ArrayList<>();
        if (CollUtil.isEmpty(budgetOccupyTsInfoDTOList)) {
            return result;
        }
        // 控制键为控制维度id: 按传入的维度(未传的不限)找到分配维度, 再取其可用预算所在的控制维度
        for (BudgetOccupyTsInfoDTO dto : budgetOccupyTsInfoDTOList) {
            // The string budget year wins; the numeric year is the fallback, so budgetYear blank
            // and year 2024 gives "2024". When both are missing the year stays null and no year
            // filter is applied below.
            String budgetYear = StringUtils.isNotBlank(dto.getBudgetYear()) ? dto.getBudgetYear() : (dto.getYear() == null ? null : String.valueOf(dto.getYear()));
            // Each eq whose condition is false is left out of the query, so a blank field matches
            // every value. A DTO with every field blank therefore selects all allocation rows.
            List<Long> allocationDimensionIds = budgetDimensionsAllocationMapper.selectList(Wrappers.<BudgetDimensionsAllocation>lambdaQuery()
                            .eq(StringUtils.isNotBlank(budgetYear), BudgetDimensionsAllocation::getBudgetYear, budgetYear)
                            .eq(StringUtils.isNotBlank(dto.getTime()), BudgetDimensionsAllocation::getTime, dto.getTime())
                            .eq(StringUtils.isNotBlank(dto.getBudgetTemplateCode()), BudgetDimensionsAllocation::getBudgetTemplateCode, dto.getBudgetTemplateCode())
                            .eq(StringUtils.isNotBlank(dto.getBoCode()), BudgetDimensionsAllocation::getBoCode, dto.getBoCode())
                            .eq(StringUtils.isNotBlank(dto.getHierarchyCode()), BudgetDimensionsAllocation::getHierarchyCode, dto.getHierarchyCode())
                            .eq(StringUtils.isNotBlank(dto.getDistributorCode()), BudgetDimensionsAllocation::getDistributorCode, dto.getDistributorCode())
                            .eq(StringUtils.isNotBlank(dto.getChannelCode()), BudgetDimensionsAllocation::getChannelCode, dto.getChannelCode())
                            .eq(StringUtils.isNotBlank(dto.getSeriesCode()), BudgetDimensionsAllocation::getSeriesCode, dto.getSeriesCode())
                            .eq(StringUtils.isNotBlank(dto.getBudgetTypeCode()), BudgetDimensionsAllocation::getBudgetTypeCode, dto.getBudgetTypeCode())
                            .eq(StringUtils.isNotBlank(dto.getExpenseTypeCode()), BudgetDimensionsAllocation::getExpenseTypeCode, dto.getExpenseTypeCode()))
                    .stream().map(EntityImpl::getId).collect(Collectors.toList());
            // Control dimension ids from the available rows of the matched allocations are turned
            // into strings, with nulls dropped. The contains check keeps each key only once, even
            // when several DTOs reach the same control dimension.
            budgetAvailableTsService.queryByAllocationDimensionIds(allocationDimensionIds, false).stream()
                    .map(BudgetAvailableTs::getControlDimensionId).filter(Objects::nonNull).map(String::valueOf)
                    .filter(key -> !result.contains(key)).forEach(result::add);
        }
        return result;
    }

    @Override
    public List<BudgetControlKeyVO> selectActivityByOverBudget(List<String> controlKeyList) {
        return budgetAvailableTsService.selectActivityByOverBudget(controlKeyList);
    }

    @Override
    public DimensionSettingVO getDimensionSetting(String dimensionCode, String year) {
       return budgetSettingDimensionsService.queryInfo(dimensionCode, year);
    }

    /**
     * Forwards to the five-argument queryInfo and passes null for its last parameter.
     */
    @Override
    public DimensionSettingVO getDimensionSetting(String dimensionCode, String year, String budgetTemplateCode, String boCode) {
        return budgetSettingDimensionsService.queryInfo(dimensionCode, year, budgetTemplateCode, boCode, null);
    }

    @Override
    public DimensionSettingVO getDimensionSettingByControlDimensionId(String dimensionCode, Long controlDimensionId) {
       return budgetSettingDimensionsService.queryInfo(dimensionCode, controlDimensionId);
    }

    /**
     * Returns one row per month and budget type for the given year. The hierarchy filter applies
     * only when a hierarchy code is given, while the year filter is always applied.
     */
    @Override
    public List<BudgetUsageVO> page(BudgetUsageDTO dto) {
        // 组织在年度内按月、预算科目的预算使用: 可用、已审批/审批中占用、本次申请(给定活动)的占用
        List<BudgetDimensionsAllocation> allocationList = budgetDimensionsAllocationMapper.selectList(Wrappers.<BudgetDimensionsAllocation>lambdaQuery()
                .eq(BudgetDimensionsAllocation::getBudgetYear, dto.getYear())
                .eq(StringUtils.isNotBlank(dto.getHierarchyCode()), BudgetDimensionsAllocation::getHierarchyCode, dto.getHierarchyCode()));
        if (CollUtil.isEmpty(allocationList)) {
            return new ArrayList<>();
        }
        // The key is time plus "::" plus budget type code, and the TreeMap sorts groups by that
        // string, so "202401::A" comes before "202402::A". A null field becomes the text "null" in
        // the key.
        Map<String, List<BudgetDimensionsAllocation>> groupMap = allocationList.stream()
                .collect(Collectors.groupingBy(item -> item.getTime() + "::" + item.getBudgetTypeCode(), java.util.TreeMap::new, Collectors.toList()));
        List<BudgetUsageVO> result = new ArrayList<>();
        for (List<BudgetDimensionsAllocation> group : groupMap.values()) {
            // The date, department and budget type labels are all taken from the first allocation
            // row of the group.
            BudgetDimensionsAllocation first = group.get(0);
            List<Long> allocationDimensionIds = group.stream().map(EntityImpl::getId).collect(Collectors.toList());
            List<BudgetAvailableTs> availableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(allocationDimensionIds, false);
            // The caller's activity list fills the current-application bucket, and no activity is
            // excluded here.
            BigDecimal[] usage = usage(allocationDimensionIds, dto.getActivityCodeList(), null);
            BudgetUsageVO vo = new BudgetUsageVO();
            vo.setDate(first.getTime());
            vo.setDeptName(first.getHierarchyName());
            vo.setBudgetTypeName(first.getBudgetTypeName());
            // The total, GS and allocation TS fields are sums over the group's available rows.
            // Null amounts are skipped, so a group with no values shows zero rather than null.
            vo.setTotal(availableTsList.stream().map(BudgetAvailableTs::getAvailableTs).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add));
            vo.setApproved(usage[0]);
            vo.setPending(usage[1]);
            vo.setCurrentApply(usage[2]);
            vo.setGs(availableTsList.stream().map(BudgetAvailableTs::getImportGs).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add));
            vo.setAllocationTs(availableTsList.stream().map(BudgetAvailableTs::getImportTs).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add));
            // 费比: 使用(含本次)/GS 与 分配TS/GS
            vo.setAfterRatio(ratio(usage[0].add(usage[1]).add(usage[2]), vo.getGs()));
            vo.setRatioBaseline(ratio(vo.getAllocationTs(), vo.getGs()));
            result.add(vo);
        }
        return result;
    }

    /**
     * 分配维度上的占用: [已审批, 审批中, 本次申请(给定活动)]; 排除的活动不计入
     */
    private BigDecimal[] usage(List<Long> allocationDimensionIds, List<String> currentActivityCodes, List<String> excludeActivityCodes) {
        // Bucket order is fixed: index 0 holds approved, 1 holds pending and 2 holds the current
        // application. An empty id list returns three zeros without calling the system parameter
        // client or the database.
        BigDecimal[] usage = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        if (CollUtil.isEmpty(allocationDimensionIds)) {
            return usage;
        }
        // The system parameter is fetched on every call and passed to getOccupyTs, which picks the
        // amount used. A null amount counts as zero.
        String taxMode = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        // Only enabled occupation rows count. Disabled rows add to no bucket.
        List<BudgetOccupyTs> occupyTsList = budgetOccupyService.list(Wrappers.<BudgetOccupyTs>lambdaQuery()
                .in(BudgetOccupyTs::getAllocationDimensionId, allocationDimensionIds)
                .eq(BudgetOccupyTs::getIsEnable, Boolean.TRUE));
        for (BudgetOccupyTs occupyTs : occupyTsList) {
            BigDecimal ts = Objects.requireNonNullElse(occupyTs.getOccupyTs(taxMode), BigDecimal.ZERO);
            // The exclusion check comes first, so an activity listed both as current and excluded
            // is dropped entirely. A null exclusion list excludes nothing.
            if (CollUtil.contains(excludeActivityCodes, occupyTs.getActivityCode())) {
                continue;
            }
            // Rows of current activities go to bucket 2 whatever their status. Other rows go to
            // the approved or pending bucket by status code, and rows with any other status are
            // ignored.
            if (CollUtil.contains(currentActivityCodes, occupyTs.getActivityCode())) {
                usage[2] = usage[2].add(ts);
            } else if (BudgetStatusEnum.APPROVED.getCode().equals(occupyTs.getStatus())) {
                usage[0] = usage[0].add(ts);
            } else if (BudgetStatusEnum.PENDING.getCode().equals(occupyTs.getStatus())) {
                usage[1] = usage[1].add(ts);
            }
        }
        return usage;
    }

    /**
     * Returns the ratio as a percentage string, or "-" when the base is null or zero, which avoids
     * an ArithmeticException.
     */
    private String ratio(BigDecimal amount, BigDecimal base) {
        if (base == null || base.compareTo(BigDecimal.ZERO) == 0) {
            return "-";
        }
        // Divides to four decimals with HALF_UP rounding, then shifts two places. For example, 1 /
        // 3 gives 0.3333, which becomes "33.33%".
        return amount.divide(base, 4, java.math.RoundingMode.HALF_UP).movePointRight(2) + "%";
    }

    /**
     * The raw select puts the first four characters of the allocation time into the budget_year
     * column, so the entity's budget year carries each distinct year. Null rows and blank years
     * are dropped, and the string sort puts four-digit years in ascending order.
     */
    @Override
    public List<String> year() {
        // 占用的年度取自占用时间(yyyyMM)
        return budgetOccupyService.list(Wrappers.<BudgetOccupyTs>query().select("DISTINCT LEFT(allocation_time, 4) AS budget_year"))
                .stream().filter(Objects::nonNull).map(BudgetOccupyTs::getBudgetYear).filter(StringUtils::isNotBlank).sorted().collect(Collectors.toList());
    }

    private List<String> getAllocationTimeList(BudgetUsageBatchDTO dto,String year,BudgetUsageBatchVO item){
        return null;
    }

    /**
     * 维度编码汇总到指定层级后的编码(层级为空则不汇总)
     */
    private String levelCode(String dimensionCode, String code, String level, Map<String, String> cache) {
        // A blank level means no roll-up, and a blank code is returned unchanged without asking
        // the strategy.
        if (StringUtils.isBlank(level) || StringUtils.isBlank(code)) {
            return code;
        }
        // The cache key combines dimension, code and level, so one request asks the strategy only
        // once per combination. If the strategy finds nothing, the original code is kept.
        return cache.computeIfAbsent(dimensionCode + "::" + code + "::" + level, key -> {
            BudgetDimensionCommonVO vo = dimensionHandlerStrategy.getStrategy(dimensionCode).getByLevel(code, level);
            return vo == null ? code : vo.getCode();
        });
    }

    /**
     * Groups are built only from dimensions that the in activities occupy, but each group's
     * amounts cover every allocation dimension of the same years that rolls up to the same key.
     */
    @Override
    public List<BudgetUsageBatchVO> batchBudgetUsage(BudgetUsageBatchDTO dto) {
        // 本次申请的活动(inActivityCodeList)占用所在的维度, 按各维度的汇总层级归组; 每组给出可用预算与已审批/审批中/本次申请的占用,
        // 变更前的活动(outActivityCodeList)的占用不计入
        List<BudgetUsageBatchVO> result = new ArrayList<>();
        // With no in activities there is nothing to group, and an empty list is returned at once.
        if (CollUtil.isEmpty(dto.getInActivityCodeList())) {
            return result;
        }
        // Collects the distinct allocation dimensions that hold enabled occupation rows of the in
        // activities. If none exist, the method returns an empty result.
        List<Long> inAllocationDimensionIds = budgetOccupyService.list(Wrappers.<BudgetOccupyTs>lambdaQuery()
                        .in(BudgetOccupyTs::getActivityCode, dto.getInActivityCodeList())
                        .eq(BudgetOccupyTs::getIsEnable, Boolean.TRUE))
                .stream().map(BudgetOccupyTs::getAllocationDimensionId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        if (CollUtil.isEmpty(inAllocationDimensionIds)) {
            return result;
        }
        // The cache is shared by both keying passes below, so a code already rolled up for the in
        // dimensions is not looked up again for the wider year scan.
        Map<String, String> cache = new java.util.HashMap<>();
        List<BudgetDimensionsAllocation> inAllocationList = budgetDimensionsAllocationMapper.selectBatchIds(inAllocationDimensionIds);
        Map<String, BudgetUsageBatchVO> groupMap = new java.util.LinkedHashMap<>();
        for (BudgetDimensionsAllocation allocation : inAllocationList) {
            BudgetUsageBatchVO vo = toUsageBatchVO(allocation, dto, cache);
            // putIfAbsent keeps the first row built for each key, and the LinkedHashMap keeps
            // output groups in the order their in allocations were loaded.
            groupMap.putIfAbsent(usageBatchKey(vo), vo);
        }
        // 同年度各分配维度按同样的层级归组, 汇总到对应的组
        List<String> years = inAllocationList.stream().map(BudgetDimensionsAllocation::getBudgetYear).distinct().collect(Collectors.toList());
        Map<String, List<Long>> groupDimensionIds = new java.util.HashMap<>();
        for (BudgetDimensionsAllocation allocation : budgetDimensionsAllocationMapper.selectList(Wrappers.<BudgetDimensionsAllocation>lambdaQuery()
                .in(BudgetDimensionsAllocation::getBudgetYear, years))) {
            String key = usageBatchKey(toUsageBatchVO(allocation, dto, cache));
            // Rows whose rolled-up key matches no in-activity group are left out, so dimensions
            // these activities do not touch add nothing.
            if (groupMap.containsKey(key)) {
                groupDimensionIds.computeIfAbsent(key, k -> new ArrayList<>()).add(allocation.getId());
            }
        }
        for (Map.Entry<String, BudgetUsageBatchVO> entry : groupMap.entrySet()) {
            BudgetUsageBatchVO vo = entry.getValue();
            // A group with no collected ids falls back to an empty list, and usage then returns
            // zeros for it.
            List<Long> allocationDimensionIds = groupDimensionIds.getOrDefault(entry.getKey(), Collections.emptyList());
            vo.setTotal(budgetAvailableTsService.queryByAllocationDimensionIds(allocationDimensionIds, false).stream()
                    .map(BudgetAvailableTs::getAvailableTs).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add));
            // The in activities fill the current bucket and the out activities are excluded, so
            // the pre-change version of an activity is not counted a second time.
            BigDecimal[] usage = usage(allocationDimensionIds, dto.getInActivityCodeList(), dto.getOutActivityCodeList());
            vo.setApproved(usage[0]);
            vo.setPending(usage[1]);
            vo.setCurrentApply(usage[2]);
            result.add(vo);
        }
        return result;
    }

    /**
     * Each dimension code is rolled up to its requested level under a fixed strategy key. When the
     * roll-up leaves a code unchanged, the allocation's own name is shown; otherwise the rolled-up
     * code is used as the label, because no name is fetched for it.
     */
    private BudgetUsageBatchVO toUsageBatchVO(BudgetDimensionsAllocation allocation, BudgetUsageBatchDTO dto, Map<String, String> cache) {
        BudgetUsageBatchVO vo = new BudgetUsageBatchVO();
        vo.setTime(levelCode("time", allocation.getTime(), dto.getDateLevel(), cache));
        vo.setHierarchyCode(levelCode("hierarchy", allocation.getHierarchyCode(), dto.getAreaLevel(), cache));
        vo.setHierarchy(StringUtils.equals(vo.getHierarchyCode(), allocation.getHierarchyCode()) ? allocation.getHierarchyName() : vo.getHierarchyCode());
        vo.setBudgetTypeCode(levelCode("budgetType", allocation.getBudgetTypeCode(), dto.getBudgetTypeLevel(), cache));
        vo.setBudget_subject(StringUtils.equals(vo.getBudgetTypeCode(), allocation.getBudgetTypeCode()) ? allocation.getBudgetTypeName() : vo.getBudgetTypeCode());
        vo.setMaterialSeriesCode(levelCode("materialSeries", allocation.getSeriesCode(), dto.getMaterialSeriesLevel(), cache));
        vo.setMaterial_series(StringUtils.equals(vo.getMaterialSeriesCode(), allocation.getSeriesCode()) ? allocation.getSeriesName() : vo.getMaterialSeriesCode());
        vo.setChannelCode(levelCode("channel", allocation.getChannelCode(), dto.getChannelLevel(), cache));
        vo.setChannel(StringUtils.equals(vo.getChannelCode(), allocation.getChannelCode()) ? allocation.getChannelName() : vo.getChannelCode());
        return vo;
    }

    /**
     * Joins the five rolled-up codes with "::". String.valueOf turns null into "null", so rows
     * with the same missing codes share a key instead of failing.
     */
    private String usageBatchKey(BudgetUsageBatchVO vo) {
        return String.join("::", String.valueOf(vo.getTime()), String.valueOf(vo.getHierarchyCode()), String.valueOf(vo.getBudgetTypeCode()),
                String.valueOf(vo.getMaterialSeriesCode()), String.valueOf(vo.getChannelCode()));
    }
    @Override
    public List<ProjectBudgetUsageBatchVO> projectBudgetUsage(BudgetUsageBatchDTO dto) {
        //1、已使用项目预算金额
        List<ProjectBudgetUsageBatchVO> result = budgetOccupyService.selectProjectApplyTs(dto.getInActivityCodeList());
        //2、客户
        List<String> hierarchyCodeList = result.stream().map(ProjectBudgetUsageBatchVO::getHierarchyCode).distinct().collect(Collectors.toList());
        // The merge function keeps the first name when the remote result repeats a hierarchy code,
        // which avoids the IllegalStateException that toMap throws on duplicate keys.
        Map<String, String> hierarchyMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodeList)).stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName, (v1, v2) -> v1));
        //3、费用金额
        List<String> projectCodeList = budgetOccupyService.list(Wrappers.<BudgetOccupyTs>lambdaQuery().in(BudgetOccupyTs::getActivityCode, dto.getOutActivityCodeList()).eq(BaseEntity::getDeleted, 0))
                .stream().map(BudgetOccupyTs::getProjectCode).distinct().collect(Collectors.toList());
        List<BudgetOccupyTs> budgetOccupyTsList = budgetOccupyService.list(Wrappers.<BudgetOccupyTs>lambdaQuery().in(BudgetOccupyTs::getProjectCode, projectCodeList).eq(BaseEntity::getDeleted, 0));
        List<BudgetOccupyTs> projectTsList = budgetOccupyTsList.stream().filter(project -> ObjectUtil.isNull(project.getActivityCode())).collect(Collectors.toList());
        List<BudgetOccupyTs> activityTsList = budgetOccupyTsList.stream().filter(activity -> ObjectUtil.isNotNull(activity.getActivityCode())).collect(Collectors.toList());

        return result;
    }

    /**
     * A blank level means all levels; any other text goes through Integer.valueOf, so a
     * non-numeric level throws NumberFormatException before any lookup.
     */
    @Override
    public List<SelectVO> allocationDeptList(String funCode,String level,String startYear,String endYear) {
        // 获取权限部门
        List<HierarchyVO> hierarchyVOList = getHierarchyByAvailablePermission(
            funCode,
            StringUtils.isBlank(level) ? null :Integer.valueOf(level),
            startYear, endYear);
        return hierarchyVOList.stream()
                .map(item -> new SelectVO(item.getHierarchyCode(), item.getHierarchyName())).collect(Collectors.toList());
    }

    /**
     * Returns one option per distinct department level the user can reach under this function
     * code. The value is the level as text and the label is "L" plus the level.
     */
    @Override
    public List<SelectVO> controlLevel() {
        // 获取权限部门
        List<HierarchyVO> hierarchyByAvailablePermission = getHierarchyByAvailablePermission("40103",
            null, null, null);
        List<SelectVO> collect = hierarchyByAvailablePermission.stream().map(item -> new SelectVO("" + item.getLevel(), "L" + item.getLevel()))
                .distinct().collect(Collectors.toList());
        // The sort compares value strings, which orders single-digit levels numerically: 0, 1, 2
        // and so on.
        return CollUtil.sort(collect,(o1, o2) -> o1.getValue().compareTo(o2.getValue()));
    }

    @Override
    public List<String> dimensionSettingList(String startYear,String endYear) {
       return budgetSettingDimensionsService.settingDimension(startYear);
    }

    /**
     * Lists the amount each activity row holds against a numbered project budget row.
     */
    @Override
    public List<UseActivityVO> useActivityList(String projectCode) {
        // 项目下各活动对项目预算行(projectBudgetIndex)的占用
        String taxMode = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        // Keeps rows that have an activity code and a project budget index and whose enable flag
        // is not FALSE, so a null flag counts as enabled. Several rows for one index stay separate
        // entries.
        return budgetOccupyService.list(Wrappers.<BudgetOccupyTs>lambdaQuery().eq(BudgetOccupyTs::getProjectCode, projectCode))
                .stream()
                .filter(item -> StringUtils.isNotBlank(item.getActivityCode()) && item.getProjectBudgetIndex() != null && !Boolean.FALSE.equals(item.getIsEnable()))
                .map(item -> {
                    UseActivityVO vo = new UseActivityVO();
                    vo.setRowNum(String.valueOf(item.getProjectBudgetIndex()));
                    // The amount follows the same system parameter as usage, and null becomes
                    // zero.
                    vo.setAmount(Objects.requireNonNullElse(item.getOccupyTs(taxMode), BigDecimal.ZERO));
                    return vo;
                }).collect(Collectors.toList());
    }

    private List<String> listEquals(List<String> list1,List<String> list2){
        if(CollUtil.isNotEmpty(list1) && CollUtil.isEmpty(list2)){
            return list1;
        }
        if(CollUtil.isEmpty(list1) && CollUtil.isNotEmpty(list2)){
            return list2;
        }
        if(list1.size() != list2.size()){
            Asserts.fail("跨年预算维度不同");
        }
        Collections.sort(list1);
        Collections.sort(list2);
        if(list1.equals(list2)){
            return list1;
        }
        Asserts.fail("跨年预算维度不同");
        return new ArrayList<>();
    }

    /**
     * 获取有权限的部门信息（不考虑数据权限信息、仅仅取预算中心）
     * @param funCode
     * @param level
     * @param startYear
     * @param endYear
     * @return
     */
    public List<HierarchyVO> getHierarchyByAvailablePermission(String funCode, Integer level, String startYear, String endYear) {
        // Keeps distinct non-blank years, so ("2024", "2024") gives ["2024"] and (null, "") gives
        // an empty list.
        List<String> budgetYears = Arrays.asList(startYear, endYear).stream().filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        //预算中心
        Set<String> centerCodes = new HashSet<>();
        // Cost centres from every requested year are merged into one set. When no year is given,
        // the current calendar year supplies the centres, while the year list passed to the data
        // query below stays empty.
        if(CollUtil.isNotEmpty(budgetYears)){
            for (String budgetYear : budgetYears) {
               List<String> list = budgetCenterService.queryCostCenter(budgetYear);
                centerCodes.addAll(list);
            }
        }else {
            // 都为空、默认取今年
            centerCodes.addAll(budgetCenterService.queryCostCenter("" + LocalDate.now().getYear()));
        }
        // 有数据的部门code信息
        List<String> hierarchyCode = budgetAvailableTsService.selectDeptByBudgetYearAndHierarchyCodes(budgetYears, new ArrayList<>(centerCodes));
        if(CollUtil.isEmpty(hierarchyCode)){
            return new ArrayList<>();
        }
        // 有数据权限的使用部门信息
        List<Integer> levelList = ObjectUtil.isNull(level) ? Arrays.asList(0,1,2,3,4) : Collections.singletonList(level);
        // Department codes come from the logged-in user's function permissions, with the user id
        // taken from the token user of the base service.
        List<String> deptCodeList = FeignUtil.data(sysClient.getDeptCodesFromUserByFuncCodes(Collections.singletonList(funCode),
                getTokenUser().getUserId(), levelList));
        if (CollUtil.isEmpty(deptCodeList)) {
            return new ArrayList<>();
        }
        List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(deptCodeList));
        // 上面可用权限去掉部分核算部门、仅取预算中心
        hierarchyVOList.removeIf(hierarchyVO -> !hierarchyCode.contains(hierarchyVO.getHierarchyCode()));
        return hierarchyVOList;
    }


    private void getDeptAllNode(HierarchyVO vo, List<BudgetDimensionCommonVO> result) {
        result.add(hierarchy2Common(vo));
        if (ObjectUtils.isNotEmpty(vo.getChild())) {
            vo.getChild().forEach(v -> getDeptAllNode(v, result));
        }
    }

    private BudgetDimensionCommonVO hierarchy2Common(HierarchyVO vo) {
        BudgetDimensionCommonVO result = new BudgetDimensionCommonVO();
        result.setName(vo.getHierarchyName());
        result.setCode(vo.getHierarchyCode());
        result.setLevel(vo.getLevel());
        result.setParentCode(vo.getParentCode());
        return result;
    }

    /**
     * 当年年初至昨天的出货金额（不含税）
     * @param deptCodeList
     * @param year
     * @return
     */
    private BigDecimal ytdActualGs(List<String> deptCodeList,Integer year){
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        Date yearStart = calendar.getTime();
        //年初时间
        String startDate =    DateUtils.format(yearStart,"yyyy-MM-dd")+" 00:00:00";
        calendar.roll(Calendar.DAY_OF_YEAR, -1);
        //昨天结束时间
        String endDate = LocalDateTimeUtil.format(LocalDate.now().plusDays(-1),"yyyy-MM-dd")+" 23:59:59";
        List<String> soldToCodes = null;
        if(CollUtil.isEmpty(deptCodeList)){
           CustomerQueryDTO customerQueryDTO = new CustomerQueryDTO();
           customerQueryDTO.setHierarchyCode(deptCodeList);
            List<CustomerVO> data = FeignUtil.data(customerRelatedClient.queryCustomer(customerQueryDTO));
           soldToCodes = data.stream().map(CustomerVO::getSoldToCode).distinct().collect(Collectors.toList());
        }
        List<BudgetShipmentInfoVO> actualGsList = budgetOccupyService.getActualGs(soldToCodes, startDate, endDate);
         return actualGsList.stream().map(BudgetShipmentInfoVO::getGsvWithoutTax).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private BigDecimal mtgForecastGs(List<BudgetImportAllocationGs> gsList,List<BudgetForecastGs> wpGsList){
        BigDecimal result = BigDecimal.ZERO;


        return result;
    }

    private BigDecimal residueMonthGs(List<BudgetImportAllocationGs> gsList,List<BudgetForecastGs> wpGsList){
        BigDecimal residueMonthGs = BigDecimal.ZERO;

        return residueMonthGs;
    }


    /**
     * 构建返回前端的 预算占用 VO
     * @param budgetOccupyTs
     * @param dto
     * @return
     */
    private BudgetUsageBatchVO toBudgetUsageVO(BudgetOccupyTs budgetOccupyTs,BudgetUsageBatchDTO dto){
        BudgetUsageBatchVO vo = new BudgetUsageBatchVO();
        return vo;
    }
    /**
     * 获取唯一值 用于分组
     */
    private String getGroupByKey(BudgetUsageBatchDTO dto,String time,String  hierarchyCode,String budgetTypeCode,String materialSeriesCode,String channelCode){
        List<String> keyList = new ArrayList<>();
        keyList.add(time);
        keyList.add(hierarchyCode);
        if (ObjectUtil.isNotNull(dto.getBudgetTypeLevel())) {
            keyList.add(budgetTypeCode);
        }
        if (ObjectUtil.isNotNull(dto.getMaterialSeriesLevel())) {
            keyList.add(materialSeriesCode);
        }
        if (ObjectUtil.isNotNull(dto.getChannelLevel())) {
            keyList.add(channelCode);
        }
        return String.join("&&", keyList);
    }

    @Override
    public PageResult<BudgetControlListVO> budgetControlList(BudgetControlListQueryDTO dto) {
        return budgetAvailableTsService.getAvailableTsList(dto);
    }

    @Override
    public List<Object> specialFundTitle(BudgetControlListQueryDTO dto) {
      return budgetAvailableTsService.specialFundTitle(dto);
    }

    @Override
    public List<BudgetPageTitleVO> budgetControlTitleList(BudgetControlListQueryDTO dto) {
        return budgetAvailableTsService.budgetControlTitleList(dto);
    }

    @Override
    public List<BudgetSelectorVO> controlDimensionList(SpecialDimensionDTO dto) {
       return budgetDimensionService.getControlDimensionObjList(dto.getStartYear(),dto.getFunCode(), BudgetTemplateEnum.getByDimensionCode(dto.getDimensionCode()));
    }

    @Override
    public List<BudgetDimensionsControlVO> selectBudgetDimensionsControlList(BudgetControlListQueryDTO dto) {
        return budgetDimensionService.selectBudgetDimensionsControlList(dto);
    }

    @Override
    public PageResult<WorkHandoverListVO> budgetWorkHandoverQueryList(WorkHandoverListQueryDTO workHandoverListQueryDTO) {
        return budgetWorkHandoverService.workHandoverQueryList(workHandoverListQueryDTO);
    }

    @Override
    public Boolean budgetWorkHandover(WorkHandoverDTO workHandoverDTO) {
        return budgetWorkHandoverService.workHandover(workHandoverDTO);
    }

    @Override
    public List<Long> queryAllocationDimensionByExpenseType(BudgetAllocationByExpenseTypeQueryDTO dto) {
        return budgetDimensionService.queryAllocationDimensionByExpenseType(dto);
    }

    @Override
    public List<BudgetDimensionPairVO> queryDimensionPairList(BudgetDimensionPairQueryDTO dto) {
        if(ObjectUtil.isNull(dto)){
            return new ArrayList<>();
        }
        return budgetAvailableTsService.queryDimensionPairList(dto);
    }

    @Override
    public List<ActivityBudgetAndClosureVO> queryBudgetByActivityItemCodeList(List<String> activityItemCodes) {
        return budgetOccupyService.queryBudgetByActivityItemCodeList(activityItemCodes);
    }

    @Override
    public BudgetUsableTsVO getUsableBalance(BaseDimensionDto dto) {
        return budgetAvailableTsService.getUsableBalance(dto);
    }

    @Override
    public List<BudgetYtdUsableTsVO> getYtdUsableBalance(BudgetYtdUsableBalanceDTO dto){
        return budgetAvailableTsService.getYtdUsableBalance(dto);
    }

    @Override
    public String getBudgetDimensionTemplateList(String boCode, String expenseCode) {
        List<BudgetOwnerVO> budgetOwnerList = FeignUtil.data(budgetOwnerClient.listVO(Collections.singletonList(boCode)));
        // Asserts.fail throws when its condition is true, so an unknown BO code stops here. Only
        // the first returned owner is used after that.
        Asserts.fail(CollUtil.isEmpty(budgetOwnerList), "预算部门不存在");
        BudgetOwnerVO budgetOwnerVO = budgetOwnerList.get(0);
        Long businessZoneBitmap = budgetOwnerVO.getBusinessZoneBitmap();
        Asserts.fail(businessZoneBitmap == null, "预算部门未配置业务空间");

      // Each set bit position of the owner's bitmap becomes a business zone id, which is compared
      // with the zone id of each dictionary item.
      List<Long> businessZoneIds = BitmapUtils.toPositions(businessZoneBitmap);
        //获取字典数据
        DictItemQueryDto dictQuery = new DictItemQueryDto();
        dictQuery.setCategoryCode("budget_dimension_template");

        List<DictItemVo> dictItemList = dictUtil.listDictItem(1L, dictQuery);
        List<DictItemVo> filteredList = dictItemList.stream()
                .filter(item -> item.getBusinessZoneId() != null
                        && businessZoneIds.contains(item.getBusinessZoneId()))
                .collect(Collectors.toList());
        return filteredList.stream()
                .map(DictItemMinVo::getDisplayName)
                .filter(displayName -> StringUtils.equals(displayName,"" ))
                .findAny()
                .orElse("");
    }

    /**
     * 预算调整
     *
     * @param dto
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BudgetBusinessVO budgetModified(BudgetModifiedListDto dto) {
        // 1. 调整明细
        List<BudgetModifiedDto> detailList = dto.getDetailList();

        // 2. 获取业务空间信息
        List<String> boCodes = detailList.stream()
                .map(BaseDimensionDto::getBoCode)
                .distinct()
                .collect(Collectors.toList());
        // Owners are loaded for all distinct BO codes in the details. The check below fails only
        // when none are found at all, not when just some are missing.
        List<BudgetOwnerVO> budgetOwnerList = FeignUtil.data(budgetOwnerClient.listVO(boCodes));
        Asserts.fail(CollUtil.isEmpty(budgetOwnerList), "预算部门不存在");

        // 构建预算部门编号与业务空间位图的映射
        Map<String, Long> boCodeBitmapMap = budgetOwnerList.stream()
                .filter(bo -> bo.getBusinessZoneBitmap() != null)
                .collect(Collectors.toMap(
                        BudgetOwnerVO::getCode,
                        BaseBusinessZonePojo::getBusinessZoneBitmap,
                        (v1, v2) -> v1
                ));

        // 合并所有预算部门的业务空间位图
        Set<Long> allBusinessZoneIds = new HashSet<>();
        // The union of all owners' zone positions is encoded back into one bitmap for the business
        // record. For example, positions {1,3} and {3,4} merge into {1,3,4}. Owners without a
        // bitmap were dropped above, and a repeated code keeps its first bitmap.
        for (Long bitmap : boCodeBitmapMap.values()) {
            allBusinessZoneIds.addAll(BitmapUtils.toPositions(bitmap));
        }
        long mergedBitmap = BitmapUtils.fromPositions(allBusinessZoneIds);

        // 3. 判断是新增还是修改（基于单据号）
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectOne(
                Wrappers.<BudgetAllBusiness>lambdaQuery()
                        .eq(BudgetAllBusiness::getThirdPartyBusinessCode, dto.getBusinessNo())
                        .eq(BudgetAllBusiness::getBusinessType, BudgetPageEnums.BUDGET_MODIFIED.getCode())
        );

        // A record with the same third-party number and the adjustment type makes this a
        // resubmission; selectOne expects at most one such record.
        boolean isModify = budgetAllBusiness != null;

        // 4. 创建或更新预算事务表
        if (!isModify) {
            // 新增逻辑
            budgetAllBusiness = new BudgetAllBusiness();
            // A new record starts as pending at the pre-adjustment stage, carrying the merged zone
            // bitmap and a freshly generated business code.
            budgetAllBusiness.setBusinessCode(BusinessCodeGenerator.generateCode(BudgetBusinessCodeEnum.BUDGET_MODIFIED));
            budgetAllBusiness.setThirdPartyBusinessCode(dto.getBusinessNo());
            budgetAllBusiness.setStatus(BudgetStatusEnum.PENDING.getCode());
            budgetAllBusiness.setThirdPartyBusinessType(BusinessTypeEnum.PRE_MODIFY_BUDGET.getCode());
            budgetAllBusiness.setBusinessType(BudgetPageEnums.BUDGET_MODIFIED.getCode());
            budgetAllBusiness.setBusinessZoneBitmap(mergedBitmap);
            budgetAllBusiness.setApplyTime(dto.getApplyTime());
            budgetAllBusiness.setApplyUserName(dto.getApplyUserName());
            budgetAllBusiness.setRemark(dto.getRemark());

            //从detailList中获取预算年份
            String budgetYear = detailList.get(0).getTime().substring(0, 4);
            // The year is the first four characters of the first detail row's time, so "202405"
            // gives "2024". The detail list must therefore be non-empty and its first time at
            // least four characters long.
            budgetAllBusiness.setBudgetYear(budgetYear);


            // The insert must come first, because the id filled in by the insert becomes the
            // parent id of every detail row saved below.
            budgetAllBusinessMapper.insert(budgetAllBusiness);
        } else {
            // 编辑逻辑
            Asserts.fail(StringUtils.equals(budgetAllBusiness.getThirdPartyBusinessType(), BusinessTypeEnum.PRE_MODIFY_BUDGET.getCode()), "单据已发起调整,不可重复操作");
            // A record still at the pre-adjustment stage, or in the rollback stage, cannot be
            // resubmitted. Any other stage reopens the same record.
            Asserts.fail(StringUtils.equals(budgetAllBusiness.getThirdPartyBusinessType(), BusinessTypeEnum.ROLLBACK_MODIFY_BUDGET.getCode()), "当前单据处于回退状态,拒绝后可重新发起");

            // 更新事务表状态
            BudgetAllBusiness updateBudgetAllBusiness = new BudgetAllBusiness();
            // A separate entity with only the id, status and stage set means updateById writes
            // just those columns, leaving fields such as the business code untouched.
            updateBudgetAllBusiness.setId(budgetAllBusiness.getId());
            updateBudgetAllBusiness.setStatus(BudgetStatusEnum.PENDING.getCode());
            updateBudgetAllBusiness.setThirdPartyBusinessType(BusinessTypeEnum.PRE_MODIFY_BUDGET.getCode());
            budgetAllBusinessMapper.updateById(updateBudgetAllBusiness);

            // 删除上一次的调整明细
            budgetModifiedTsService.remove(
                    Wrappers.<BudgetModifiedTs>lambdaQuery()
                            .eq(BudgetModifiedTs::getBudgetModifiedId, budgetAllBusiness.getId())
            );
        }

        // 5. 构建查询列表，批量查询维度ID
        List<BudgetDimensionsAllocation> queryList = detailList.stream().map(item -> {
            // Builds one probe row per detail from its six dimension fields. The mapper matches
            // allocation dimensions on these fields.
            BudgetDimensionsAllocation allocation = new BudgetDimensionsAllocation();
            allocation.setTime(item.getTime());
            allocation.setBoCode(item.getBoCode());
            allocation.setChannelCode(item.getChannelCode());
            allocation.setSeriesCode(item.getSeriesCode());
            allocation.setExpenseTypeCode(item.getExpenseTypeCode());
            allocation.setBudgetTypeCode(item.getBudgetTypeCode());
            return allocation;
        }).collect(Collectors.toList());

        // Fails with code "200002" only when none of the details match. Rows that do not match one
        // by one are reported later by row number.
        List<BudgetDimensionsAllocation> allocationList = budgetDimensionsAllocationMapper.getBudgetDimensionsAllocationSimple(queryList);
        Asserts.fail(CollUtil.isEmpty(allocationList), "200002", "编制维度不存在TPM");

        // 维度键 -> 维度ID
        Map<String, Long> dimensionKeyMap = allocationList.stream()
                .collect(Collectors.toMap(
                        a -> buildDimensionKey(a.getTime(), a.getBoCode(), a.getChannelCode(),
                                a.getSeriesCode(), a.getExpenseTypeCode(), a.getBudgetTypeCode()),
                        EntityImpl::getId,
                        (v1, v2) -> v2
                ));

        // 6. 构建预算调整明细
        Long businessId = budgetAllBusiness.getId();
        // Detail rows, the set of matched dimension ids, and the 1-based numbers of rows that
        // could not be matched are collected in one pass.
        List<BudgetModifiedTs> modifiedTsList = new ArrayList<>(detailList.size());
        Set<Long> dimensionIds = new HashSet<>();
        List<String> errorRows = new ArrayList<>();

        for (int i = 0; i < detailList.size(); i++) {
            BudgetModifiedDto item = detailList.get(i);
            String dimensionKey = buildDimensionKey(
                    item.getTime(), item.getBoCode(), item.getChannelCode(),
                    item.getSeriesCode(), item.getExpenseTypeCode(), item.getBudgetTypeCode());
            // The key is built with the same buildDimensionKey as the map. Where two allocation
            // rows share a key, the toMap merge keeps the later id.
            Long dimensionId = dimensionKeyMap.get(dimensionKey);

            // Unmatched rows are recorded and skipped, so every bad row is reported together, for
            // example "2,5", rather than only the first.
            if (dimensionId == null) {
                errorRows.add(String.valueOf(i + 1));
                continue;
            }

            BudgetModifiedTs modifiedTs = new BudgetModifiedTs();
            modifiedTs.setBudgetModifiedId(businessId);
            // The row index is 1-based, the same numbering used in the error message.
            modifiedTs.setRowIndex(i + 1);
            modifiedTs.setDimensionId(dimensionId);
            modifiedTs.setTs(item.getModifiedTs());

            // 设置业务空间
            Long boBitmap = boCodeBitmapMap.get(item.getBoCode());
            // The zone bitmap is set per row only when that row's owner has one.
            if (boBitmap != null) {
                modifiedTs.setBusinessZoneBitmap(boBitmap);
            }

            modifiedTsList.add(modifiedTs);
            dimensionIds.add(dimensionId);
        }

        // 检查是否有维度不存在
        Asserts.fail(CollUtil.isNotEmpty(errorRows), "编制维度不存在TPM,行号:" + String.join(",", errorRows));

        //校验当前业务所关联的维度是否存在审批中的单据
        Integer pendingCount = budgetModifiedTsService.countPendingByDimensionIds(new ArrayList<>(dimensionIds));
        // Fails with code "200003" when any matched dimension already has a pending adjustment.
        // The check runs before saveBatch, so this request's own new rows are not counted, and on
        // resubmission the old rows were already removed above.
        Asserts.fail(pendingCount != null && pendingCount > 0, "200003", "当前维度下存在审批中的预算调整单据,不允许重复发起");


        // The available rows are indexed by allocation dimension id, so there must be one per
        // dimension: toMap without a merge function throws on duplicates. The loop that follows
        // also needs an available row for every detail's dimension.
        List<BudgetAvailableTs> availableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(
                new ArrayList<>(dimensionIds), false);
        Map<Long, BudgetAvailableTs> budgetAvailableTsMap = availableTsList.stream()
                .collect(Collectors.toMap(BudgetAvailableTs::getAllocationDimensionId, Function.identity()));

        // 7. 批量插入预算调整缓存表
        for (BudgetModifiedTs budgetModifiedTs : modifiedTsList) {
            // 查询对应维度的预算可用余额数据
            BudgetAvailableTs budgetAvailableTs = budgetAvailableTsMap.get(budgetModifiedTs.getDimensionId());
            //更新新老额度
            budgetModifiedTs.setOldTs(budgetAvailableTs.getAvailableTs());
            //新预算金额=调整前金额+ts
            budgetModifiedTs.setNewTs(budgetAvailableTs.getAvailableTs().add(budgetModifiedTs.getTs()));
        }
        // Before saving, each row records the old balance and the new balance, where new equals
        // the available amount plus the adjustment. For example, available 1000 with ts -200 gives
        // old 1000 and new 800.
        budgetModifiedTsService.saveBatch(modifiedTsList);

        // 8. 负数调整：立即更新预算可用余额表
        updateAvailableTsForNegativeAdjustments(modifiedTsList, budgetAvailableTsMap);

        // 9. 构建返回结果
        BudgetBusinessVO result = new BudgetBusinessVO();
        // The result carries the generated business code for a new record, or the existing code on
        // resubmission.
        result.setBusinessCode(budgetAllBusiness.getBusinessCode());

        //10.发送日志消息
        pushEvent(budgetAllBusiness,BusinessTypeEnum.PRE_MODIFY_BUDGET);

        return result;
    }

    /**
     * Wraps the record id, business code and stage type in a log event and pushes it under the
     * routing key "routekey_budget_log_msg".
     */
    private void pushEvent(BudgetAllBusiness budgetAllBusiness, BusinessTypeEnum businessTypeEnum) {
        BudgetLogEvent event = new BudgetLogEvent();
        event.setData(new BudgetApprovalLogDTO(budgetAllBusiness.getId(), budgetAllBusiness.getBusinessCode(), businessTypeEnum));
        frameworkEventService.pushEvent(event, "routekey_budget_log_msg");
    }

    private void restoreAvailableTsForNegativeAdjustments(List<BudgetModifiedTs> oldModifiedTsList) {
        if (CollUtil.isEmpty(oldModifiedTsList)) {
            return;
        }

        Map<Long, List<BudgetModifiedTs>> negativeMap = oldModifiedTsList.stream()
                .filter(ts -> ts.getTs() != null && ts.getTs().compareTo(BigDecimal.ZERO) < 0)
                .collect(Collectors.groupingBy(BudgetModifiedTs::getDimensionId));

        if (negativeMap.isEmpty()) {
            return;
        }

        List<BudgetAvailableTs> availableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(
                new ArrayList<>(negativeMap.keySet()), false);

        for (BudgetAvailableTs availableTs : availableTsList) {
            List<BudgetModifiedTs> negativeTsList = negativeMap.get(availableTs.getAllocationDimensionId());
            if (CollUtil.isNotEmpty(negativeTsList)) {
                BigDecimal totalReduce = negativeTsList.stream()
                        .map(BudgetModifiedTs::getTs)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                BigDecimal restoreAmount = totalReduce.negate();
                availableTs.setModifiedTs(
                        (availableTs.getModifiedTs() == null ? BigDecimal.ZERO : availableTs.getModifiedTs())
                                .add(restoreAmount));
                availableTs.setAvailableTs(availableTs.getAvailableTs().add(restoreAmount));
            }
        }

        if (CollUtil.isNotEmpty(availableTsList)) {
            budgetAvailableTsService.updateBatchById(availableTsList);
        }
    }

    /**
     * 负数调整时更新预算可用余额表
     */
    private void updateAvailableTsForNegativeAdjustments(List<BudgetModifiedTs> modifiedTsList,
                                                          Map<Long, BudgetAvailableTs> budgetAvailableTsMap) {
        // 筛选负数调整（ts < 0）
        Map<Long, List<BudgetModifiedTs>> negativeMap = modifiedTsList.stream()
                .filter(ts -> ts.getTs().compareTo(BigDecimal.ZERO) < 0)
                .collect(Collectors.groupingBy(BudgetModifiedTs::getDimensionId));

        // Only negative adjustments change balances at submit time; positive ones wait for
        // executeModifyPass. With no negative rows nothing is written.
        if (negativeMap.isEmpty()) {
            return;
        }

        // 直接从 map 获取实体（不重新查数据库）
        List<BudgetAvailableTs> availableTsList = negativeMap.keySet().stream()
                .map(budgetAvailableTsMap::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // 更新余额
        for (BudgetAvailableTs availableTs : availableTsList) {
            // The entities come from the map that already supplied the old and new amounts, so
            // they are changed in place here, after those amounts were recorded.
            List<BudgetModifiedTs> negativeTsList = negativeMap.get(availableTs.getAllocationDimensionId());
            if (CollUtil.isNotEmpty(negativeTsList)) {
                BigDecimal totalReduce = negativeTsList.stream()
                        .map(BudgetModifiedTs::getTs)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                // The negative total is added to both the adjusted amount and the available
                // amount. For example, rows -100 and -50 on a balance of 1000 with adjusted 20
                // give adjusted -130 and available 850; a null adjusted amount counts as zero.
                availableTs.setModifiedTs(
                        (availableTs.getModifiedTs() == null ? BigDecimal.ZERO : availableTs.getModifiedTs())
                                .add(totalReduce));
                availableTs.setAvailableTs(availableTs.getAvailableTs().add(totalReduce));
            }
        }

        if (CollUtil.isNotEmpty(availableTsList)) {
            budgetAvailableTsService.updateBatchById(availableTsList);
        }
    }

    /**
     * 构建维度键
     */
    private String buildDimensionKey(String time, String boCode, String channelCode,
                                     String seriesCode, String expenseTypeCode, String budgetTypeCode) {
        // String.join writes null fields as "null", so probe keys and stored rows with the same
        // missing fields still match each other.
        return String.join("|", time, boCode, channelCode, seriesCode, expenseTypeCode, budgetTypeCode);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Object executeModifyPass(BaseDto baseDto) {
        // 获取预算调整BO
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectOne(
                Wrappers.<BudgetAllBusiness>lambdaQuery()
                        .eq(BudgetAllBusiness::getThirdPartyBusinessCode, baseDto.getBusinessNo())
                        .eq(BudgetAllBusiness::getBusinessType, BudgetPageEnums.BUDGET_MODIFIED.getCode()));
        // The record is found by third-party number and adjustment type, the same key
        // budgetModified uses.
        Asserts.fail(budgetAllBusiness == null, "单据不存在或已删除");

        // Refuses a second execution, which would add the positive amounts twice.
        Asserts.fail(StringUtils.equals(budgetAllBusiness.getThirdPartyBusinessType(), BusinessTypeEnum.EXECUTE_MODIFY_BUDGET.getCode()), "单据已执行调整,不可重复操作");

        Long businessId = budgetAllBusiness.getId();

        // 查询业务下的所有调整明细
        List<BudgetModifiedTs> modifiedTsList = budgetModifiedTsService.list(
                Wrappers.<BudgetModifiedTs>lambdaQuery()
                        .eq(BudgetModifiedTs::getBudgetModifiedId, businessId)
                        .eq(BaseEntity::getDeleted, 0)
        );

        // With no detail rows the method returns at once, leaving the stage unchanged and sending
        // no event.
        if (CollUtil.isEmpty(modifiedTsList)) {
            return null;
        }

        // 为正数处理：增加可用余额
        Map<Long, List<BudgetModifiedTs>> modifiedTsMap = modifiedTsList.stream()
                .filter(ts -> ts.getTs() != null && ts.getTs().compareTo(BigDecimal.ZERO) > 0)
                .collect(Collectors.groupingBy(BudgetModifiedTs::getDimensionId));

        // Only positive rows are loaded; their sums were never added at submit time, so they are
        // added now.
        List<BudgetAvailableTs> availableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(
                new ArrayList<>(modifiedTsMap.keySet()), false);

        for (BudgetAvailableTs availableTs : availableTsList){

            List<BudgetModifiedTs> tsList = modifiedTsMap.get(availableTs.getAllocationDimensionId());
            if(CollUtil.isEmpty(tsList)){
                continue;
            }

            BigDecimal totalTs = tsList.stream()
                    .map(BudgetModifiedTs::getTs)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // Every summed row is positive, so the total is always above zero here. For example,
            // available 800 plus a total of 300 gives 1100, and the adjusted amount rises by the
            // same 300.
            if (totalTs.compareTo(BigDecimal.ZERO) > 0) {
                availableTs.setModifiedTs(
                        (availableTs.getModifiedTs() == null ? BigDecimal.ZERO : availableTs.getModifiedTs())
                                .add(totalTs));
                availableTs.setAvailableTs(availableTs.getAvailableTs().add(totalTs));
            }
        }
        budgetAvailableTsService.updateBatchById(availableTsList);

        //更新业务事务表状态为已执行调整
        budgetAllBusiness.setThirdPartyBusinessType(BusinessTypeEnum.EXECUTE_MODIFY_BUDGET.getCode());
        // The stage moves to executed, but the status is not changed here; executeModifyCallback
        // sets it to approved.
        budgetAllBusinessMapper.updateById(budgetAllBusiness);

        //发送日志消息
        pushEvent(budgetAllBusiness,BusinessTypeEnum.EXECUTE_MODIFY_BUDGET);
        return null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Object executeModifyRelease(BaseDto baseDto) {
        // 获取预算调整BO
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectOne(
                Wrappers.<BudgetAllBusiness>lambdaQuery()
                        .eq(BudgetAllBusiness::getThirdPartyBusinessCode, baseDto.getBusinessNo())
                        .eq(BudgetAllBusiness::getBusinessType, BudgetPageEnums.BUDGET_MODIFIED.getCode()));
        Asserts.fail(budgetAllBusiness == null, "单据不存在或已删除");

        // Once executed, a document can no longer be rejected or withdrawn here, and a document
        // already rejected cannot be released again.
        Asserts.fail(StringUtils.equals(budgetAllBusiness.getThirdPartyBusinessType(), BusinessTypeEnum.EXECUTE_MODIFY_BUDGET.getCode()), "单据已执行调整,不可拒绝或撤销审批");

        Asserts.fail(StringUtils.equals(budgetAllBusiness.getStatus(), BudgetStatusEnum.REJECTED.getCode()),"单据已拒绝,不可重复操作");

        Long businessId = budgetAllBusiness.getId();

        // 查询业务下的所有调整明细
        List<BudgetModifiedTs> modifiedTsList = budgetModifiedTsService.list(
                Wrappers.<BudgetModifiedTs>lambdaQuery()
                        .eq(BudgetModifiedTs::getBudgetModifiedId, businessId)
                        .eq(BaseEntity::getDeleted, 0)
        );

        // Only negative rows are undone, since they are the only ones deducted at submit time. A
        // total of -150 gives back 150 to both the available and adjusted amounts.
        if (CollUtil.isNotEmpty(modifiedTsList)) {
            // 为负数处理：恢复可用余额
            Map<Long, List<BudgetModifiedTs>> modifiedTsMap = modifiedTsList.stream()
                    .filter(ts -> ts.getTs() != null && ts.getTs().compareTo(BigDecimal.ZERO) < 0)
                    .collect(Collectors.groupingBy(BudgetModifiedTs::getDimensionId));

            List<BudgetAvailableTs> availableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(
                    new ArrayList<>(modifiedTsMap.keySet()), false);

            for (BudgetAvailableTs availableTs : availableTsList) {
                List<BudgetModifiedTs> tsList = modifiedTsMap.get(availableTs.getAllocationDimensionId());
                if (CollUtil.isEmpty(tsList)) {
                    continue;
                }

                BigDecimal totalTs = tsList.stream()
                        .map(BudgetModifiedTs::getTs)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                if (totalTs.compareTo(BigDecimal.ZERO) < 0) {
                    BigDecimal releaseAmount = totalTs.abs();
                    availableTs.setModifiedTs(
                            (availableTs.getModifiedTs() == null ? BigDecimal.ZERO : availableTs.getModifiedTs())
                                    .add(releaseAmount));
                    availableTs.setAvailableTs(availableTs.getAvailableTs().add(releaseAmount));
                }
            }

            budgetAvailableTsService.updateBatchById(availableTsList);
        }

        //更新预算事务表状态为已拒绝
        budgetAllBusiness.setStatus(BudgetStatusEnum.REJECTED.getCode());
        // The record becomes rejected at the release stage. That stage is neither pre-adjustment
        // nor rollback, so budgetModified accepts a later resubmission of the same number.
        budgetAllBusiness.setThirdPartyBusinessType(BusinessTypeEnum.RELEASE_MODIFY_BUDGET.getCode());
        budgetAllBusinessMapper.updateById(budgetAllBusiness);

        //发送日志消息
        pushEvent(budgetAllBusiness,BusinessTypeEnum.RELEASE_MODIFY_BUDGET);
        return null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Object executeModifyCallback(BaseDto baseDto) {
        // 获取预算调整BO
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectOne(
                Wrappers.<BudgetAllBusiness>lambdaQuery()
                        .eq(BudgetAllBusiness::getThirdPartyBusinessCode, baseDto.getBusinessNo())
                        .eq(BudgetAllBusiness::getBusinessType, BudgetPageEnums.BUDGET_MODIFIED.getCode()));
        Asserts.fail(budgetAllBusiness == null, "单据不存在或已删除");
        // Approval only changes the status and stage; no balance is touched at this step.
        Asserts.fail(StringUtils.equals(budgetAllBusiness.getThirdPartyBusinessType(), BusinessTypeEnum.CALLBACK_MODIFY_BUDGET.getCode()), "单据已结束,不可重复操作");

        budgetAllBusiness.setStatus(BudgetStatusEnum.APPROVED.getCode());
        budgetAllBusiness.setThirdPartyBusinessType(BusinessTypeEnum.CALLBACK_MODIFY_BUDGET.getCode());
        budgetAllBusinessMapper.updateById(budgetAllBusiness);

        //发送日志消息
        pushEvent(budgetAllBusiness,BusinessTypeEnum.CALLBACK_MODIFY_BUDGET);
        return null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Object executeModifyRollback(BaseDto baseDto) {
        // 获取预算调整BO
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessMapper.selectOne(
                Wrappers.<BudgetAllBusiness>lambdaQuery()
                        .eq(BudgetAllBusiness::getThirdPartyBusinessCode, baseDto.getBusinessNo())
                        .eq(BudgetAllBusiness::getBusinessType, BudgetPageEnums.BUDGET_MODIFIED.getCode()));
        Asserts.fail(budgetAllBusiness == null, "单据不存在或已删除");

        // Refuses a record already at the pre-adjustment stage, which is where this method itself
        // leaves it.
        Asserts.fail(StringUtils.equals( budgetAllBusiness.getThirdPartyBusinessType(), BusinessTypeEnum.PRE_MODIFY_BUDGET.getCode()), "单据已回退,不可重复操作");

        Long businessId = budgetAllBusiness.getId();
        //查询调整明细,扣回已增加的可用余额,然后更新回退状态

        // 查询业务下的所有调整明细
        List<BudgetModifiedTs> modifiedTsList = budgetModifiedTsService.list(
                Wrappers.<BudgetModifiedTs>lambdaQuery()
                        .eq(BudgetModifiedTs::getBudgetModifiedId, businessId)
                        .eq(BaseEntity::getDeleted, 0)
        );

        // With no detail rows the method returns at once, leaving the stage and balances as they
        // are.
        if (CollUtil.isEmpty(modifiedTsList)) {
            return null;
        }

        // 为正数处理：减少可用余额
        Map<Long, List<BudgetModifiedTs>> modifiedTsMap = modifiedTsList.stream()
                .filter(ts -> ts.getTs() != null && ts.getTs().compareTo(BigDecimal.ZERO) > 0)
                .collect(Collectors.groupingBy(BudgetModifiedTs::getDimensionId));

        // Positive totals are subtracted from both the available and adjusted amounts, reversing
        // executeModifyPass; for example, 1100 minus 300 gives 800. Negative deductions made at
        // submit time stay in place.
        if (!modifiedTsMap.isEmpty()) {
            List<BudgetAvailableTs> availableTsList = budgetAvailableTsService.queryByAllocationDimensionIds(
                    new ArrayList<>(modifiedTsMap.keySet()), false);

            for (BudgetAvailableTs availableTs : availableTsList) {
                List<BudgetModifiedTs> tsList = modifiedTsMap.get(availableTs.getAllocationDimensionId());
                if (CollUtil.isEmpty(tsList)) {
                    continue;
                }

                BigDecimal totalTs = tsList.stream()
                        .map(BudgetModifiedTs::getTs)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                availableTs.setModifiedTs(
                        (availableTs.getModifiedTs() == null ? BigDecimal.ZERO : availableTs.getModifiedTs())
                                .subtract(totalTs));
                availableTs.setAvailableTs(availableTs.getAvailableTs().subtract(totalTs));
            }
            budgetAvailableTsService.updateBatchById(availableTsList);
        }

        //更新预算事务表第三方业务类型为预调整
        budgetAllBusiness.setThirdPartyBusinessType(BusinessTypeEnum.PRE_MODIFY_BUDGET.getCode());
        // The stage returns to pre-adjustment, so executeModifyPass can run again, while
        // budgetModified refuses a resubmission of this number.
        budgetAllBusinessMapper.updateById(budgetAllBusiness);

        //发送日志消息
        pushEvent(budgetAllBusiness,BusinessTypeEnum.ROLLBACK_MODIFY_BUDGET);
        // The log event reports the rollback type even though the stored stage is now
        // pre-adjustment.
        return null;
        }

    /**
     * 外部预算数据同步
     */
    @Override
    public ExternalBudgetSyncVO syncExternalBudget(ExternalBudgetSyncDTO dto) {
        return budgetExternalSyncApiService.sync(dto);
    }
}
