/*
 * Reads and maintains available-budget TS rows, each tied to an allocation dimension and a control
 * dimension, and derives usable balances as available TS minus occupied TS. Occupied TS comes from
 * BudgetOccupyService, and each row's amount is picked using the ProjectBudgetIsHaveTax parameter.
 * Permission-scoped lists first fetch the user's hierarchy and budget-owner codes from SysClient
 * and intersect them with the request before the inherited baseMapper runs. Month columns come
 * from the fiscal calendar; getTimeAndNameList with all=true overwrites the DTO's dates to span
 * the whole year. Writes cover freezing, batch saving and pushing transfer or modification amounts
 * to higher hierarchy levels flagged for downward allocation.
 */
package com.renrelin.sip.tpm.budget.domain.available.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.map.BiMap;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.sip.base.entity.BaseEntity;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.budget.constants.BudgetConstant;
import com.renrelin.sip.tpm.budget.domain.appendTs.entity.BudgetAppendTs;
import com.renrelin.sip.tpm.budget.domain.appendTs.repository.BudgetAppendTsMapper;
import com.renrelin.sip.tpm.budget.domain.available.aggregate.BudgetFullData;
import com.renrelin.sip.tpm.budget.domain.available.entity.BudgetAvailableTs;
import com.renrelin.sip.tpm.budget.domain.available.repository.BudgetAvailableTsMapper;
import com.renrelin.sip.tpm.budget.domain.available.transition.BudgetFullDataTransition;
import com.renrelin.sip.tpm.budget.domain.budgetTable.entity.BudgetTableHeader;
import com.renrelin.sip.tpm.budget.domain.budgetTable.service.BudgetTableHeaderService;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsControl;
import com.renrelin.sip.tpm.budget.domain.dimension.repository.BudgetDimensionsAllocationMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.repository.BudgetDimensionsControlMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.domain.forecastGs.entity.BudgetForecastActualGs;
import com.renrelin.sip.tpm.budget.domain.importTs.entity.BudgetImportAllocationTs;
import com.renrelin.sip.tpm.budget.domain.importTs.importData.BudgetImportData;
import com.renrelin.sip.tpm.budget.domain.importTs.repository.BudgetImportAllocationGsMapper;
import com.renrelin.sip.tpm.budget.domain.importTs.repository.BudgetImportAllocationTsMapper;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.entity.BudgetModifiedTs;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.repository.BudgetModifiedTsMapper;
import com.renrelin.sip.tpm.budget.domain.occupy.entity.BudgetOccupyTs;
import com.renrelin.sip.tpm.budget.domain.occupy.service.BudgetOccupyService;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlRules;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingControlRulesServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingDimensionsServiceImpl;
import com.renrelin.sip.tpm.budget.domain.setting.service.BudgetSettingHierarchyServiceImpl;
import com.renrelin.sip.tpm.budget.domain.transferTs.entity.BudgetTransferTs;
import com.renrelin.sip.tpm.budget.domain.transferTs.repository.BudgetTransferTsMapper;
import com.renrelin.sip.tpm.budget.domain.transferTs.service.BudgetTsCommonServiceImpl;
import com.renrelin.sip.tpm.budget.dto.AvailableTsHisDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetAllocationDimensionDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetControlListQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionPairQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetYtdUsableBalanceDTO;
import com.renrelin.sip.tpm.budget.dto.expensecontrol.BaseDimensionDto;
import com.renrelin.sip.tpm.budget.dto.query.BudgetImportDataQueryDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetOccupySourceEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetVersionTypeEnum;
import com.renrelin.sip.tpm.budget.enums.ControlRulesParam;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsHisInfoVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsHisVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsProcessVO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlKeyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlListVO;
import com.renrelin.sip.tpm.budget.vo.BudgetControlTimeTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionPairVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionsTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetPageTitleVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSettingHierarchyVO;
import com.renrelin.sip.tpm.budget.vo.BudgetTsVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.tpm.budget.vo.YtdControlDimensionRelationVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetUsableTsVO;
import com.renrelin.sip.tpm.budget.vo.expensecontrol.BudgetYtdUsableTsVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 *
 *     可用预算TS 服务层
 */
@Slf4j
@Service
public class BudgetAvailableTsService extends MyBaseService<BudgetAvailableTsMapper, BudgetAvailableTs> {

    /**
     * Supplies per-year dimension settings: the ordered DimensionSettingVO list used for the
     * required-field check in getUsableTs, and the dimension code list used to build page titles.
     */
    @Resource
    private BudgetSettingDimensionsServiceImpl budgetSettingAllocationDimensionService;
    @Resource
    private BudgetDimensionService budgetDimensionService;
    /**
     * Remote system client, used for parameter values such as ProjectBudgetIsHaveTax and
     * SelectBudgetShowSurplus and for the current user's permitted hierarchy and budget-owner
     * codes.
     */
    @Resource
    private SysClient sysClient;

    /**
     * Resolves the DTO value of a dimension from its template enum; getUsableTs rejects a required
     * allocation dimension when the returned string is empty.
     */
    @Resource
    private BudgetTsCommonServiceImpl budgetTsCommonService;

    /**
     * Converts each BudgetAvailableTs into a BudgetFullData before availableTsToBudgetFullData
     * attaches the dimension entities.
     */
    @Resource
    private BudgetFullDataTransition budgetFullDataTransition;

    /**
     * Source of occupied TS per control dimension; each balance computed here subtracts the
     * amounts it returns from available TS.
     */
    @Resource
    private BudgetOccupyService budgetOccupyService;

    /**
     * Holds the business-zone id to name map used to fill display names on list and history rows.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Resource
    private BudgetDimensionsAllocationMapper budgetDimensionsAllocationMapper;

    @Resource
    private BudgetDimensionsControlMapper budgetDimensionsControlMapper;

    /**
     * Fiscal calendar client; for a date range it returns month rows carrying a year-month code
     * and a fiscal month description.
     */
    @Resource
    private SettingRelatedClient settingsRelatedClient;

    @Resource
    private BudgetTableHeaderService tableHeaderService;

    /**
     * Gives the amount unit per year used to scale import data, and the control rule read for the
     * history view.
     */
    @Resource
    private BudgetSettingControlRulesServiceImpl budgetSettingControlRulesService;

    @Resource
    private BudgetImportAllocationGsMapper budgetImportAllocationGsMapper;

    /**
     * Returns per-year hierarchy settings whose needDownwardAllocation flag decides which higher
     * levels receive propagated amounts.
     */
    @Resource
    private BudgetSettingHierarchyServiceImpl budgetSettingHierarchyService;

    /**
     * Returns hierarchy records with slash-separated code chains, which
     * changeParentBudgetAvailableTs walks to find higher levels.
     */
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    /**
     * This mapper and the three below feed the history in availableTsHisInfo: modifications,
     * transfers, appends and allocation imports of one allocation dimension.
     */
    @Resource
    private BudgetModifiedTsMapper budgetModifiedTsMapper;

    @Resource
    private BudgetTransferTsMapper budgetTransferTsMapper;

    @Resource
    private BudgetAppendTsMapper budgetAppendTsMapper;

    @Resource
    private BudgetImportAllocationTsMapper budgetImportAllocationTsMapper;


    /**
     * Builds one BudgetFullData per available TS row, in input order, and attaches its control and
     * allocation dimension entities. Control dimensions are loaded with one batch query by the
     * rows' distinct ids. Allocation dimensions come from the given map; only when that map is
     * null or empty are they loaded by the rows' own ids. With a non-empty map that lacks an id,
     * that row gets a null allocation dimension. Empty input returns an immutable empty list
     * without querying.
     */
    public List<BudgetFullData> availableTsToBudgetFullData(List<BudgetAvailableTs> budgetAvailableTsList, Map<Long, BudgetDimensionsAllocation> budgetDimensionsAllocationMap) {
        if (CollUtil.isEmpty(budgetAvailableTsList)) {
            return Collections.emptyList();
        }
        List<Long> controlDimensionIds = budgetAvailableTsList.stream().map(BudgetAvailableTs::getControlDimensionId).distinct().collect(Collectors.toList());

        // The merge function keeps the first entity when an id appears twice, so toMap does not
        // throw on duplicates.
        Map<Long, BudgetDimensionsControl> budgetDimensionsControlMap = budgetDimensionsControlMapper.selectBatchIds(controlDimensionIds).stream()
                .collect(Collectors.toMap(BudgetDimensionsControl::getId, Function.identity(), (v1, v2) -> v1));
        if (budgetDimensionsAllocationMap == null || budgetDimensionsAllocationMap.isEmpty()) {
            List<Long> allocationDimensionIds = budgetAvailableTsList.stream().map(BudgetAvailableTs::getAllocationDimensionId).distinct().collect(Collectors.toList());
            List<BudgetDimensionsAllocation> budgetDimensionsAllocations = budgetDimensionsAllocationMapper.selectBatchIds(new HashSet<>(allocationDimensionIds));
            budgetDimensionsAllocationMap = budgetDimensionsAllocations.stream().collect(Collectors.toMap(BudgetDimensionsAllocation::getId, Function.identity(), (v1, v2) -> v1));
        }

        List<BudgetFullData> budgetFullDataList = budgetAvailableTsList.stream().map(item -> budgetFullDataTransition.availableTs2fullData(item)).collect(Collectors.toList());
        // The parameter may be reassigned above, and lambdas need an effectively final variable,
        // so the map is copied into a final local.
        Map<Long, BudgetDimensionsAllocation> finalBudgetDimensionsAllocationMap = budgetDimensionsAllocationMap;
        budgetFullDataList.forEach(item -> {
            item.setBudgetDimensionsAllocation(finalBudgetDimensionsAllocationMap.get(item.getAllocationDimensionId()));
            item.setBudgetDimensionsControl(budgetDimensionsControlMap.get(item.getControlDimensionId()));
        });

        return budgetFullDataList;
    }

    /**
     * Sets or clears the freeze state of the available TS rows of the given allocation dimensions
     * by calling the mapper's freeze or unfreeze statement with the same arguments. A null or
     * empty id list does nothing. freeze is unboxed, so it must not be null when ids are given.
     */
    public void freezeData(List<Long> allocationDimensionIds, Boolean freeze, Long freezeBusinessId) {
        if (CollUtil.isNotEmpty(allocationDimensionIds)) {
            if (freeze) {
                baseMapper.freezeData(allocationDimensionIds, freeze, freezeBusinessId);
            } else {
                baseMapper.unFreezeData(allocationDimensionIds, freeze, freezeBusinessId);
            }
        }
    }


    public List<BudgetControlKeyVO> selectActivityByOverBudget(List<String> controlKeyList) {
        // 控制键为控制维度id; 返回占用超过可用预算的控制维度上的活动
        if (CollUtil.isEmpty(controlKeyList)) {
            // Null or empty input returns an empty list without querying the mapper.
            return new ArrayList<>(0);
        }
        return baseMapper.selectActivityByOverBudget(controlKeyList);
    }

    public List<BudgetDimensionPairVO> queryDimensionPairList(BudgetDimensionPairQueryDTO dto) {
        return baseMapper.queryDimensionPairList(dto);
    }

    /**
     * Returns at most one unfrozen row (SQL limit 1) for the given dimension ids. A null id drops
     * its condition, so two nulls match any unfrozen row. When isInAllocation is false the row
     * must also have importTs above zero. isInAllocation is unboxed and must not be null.
     */
    public BudgetAvailableTs selectValidOneByFilter(Long allocationDimensionId, Long controlDimensionId, Boolean isInAllocation) {
        return baseMapper.selectOne(Wrappers.<BudgetAvailableTs>lambdaQuery()
                .eq(Objects.nonNull(allocationDimensionId), BudgetAvailableTs::getAllocationDimensionId, allocationDimensionId)
                .eq(Objects.nonNull(controlDimensionId), BudgetAvailableTs::getControlDimensionId, controlDimensionId)
                .eq(BudgetAvailableTs::getFreeze, Boolean.FALSE)
                .gt(!isInAllocation, BudgetAvailableTs::getImportTs, BigDecimal.ZERO)
                .last("limit 1"));
    }

    public BudgetTsVO getUsableTs(BudgetAllocationDimensionDTO dto) {
        return this.getUsableTs(dto, true);

    }

    /**
     * 获取剩余可用TS
     *
     * @param isInAllocation true - 费用归属维度必须有被分配TS，false - 费用归属维度必须有被分配TS且有可用的TS
     */
    public BudgetTsVO getUsableTs(BudgetAllocationDimensionDTO dto, Boolean isInAllocation) {
        // The VO starts empty and is filled step by step: no matching dimension leaves it empty, a
        // dimension without a usable row sets only dimensionId, and an ambiguous match sets only
        // more.
        BudgetTsVO vo = new BudgetTsVO();
        // Settings are read for the LE version type of the DTO's year and template, with no budget
        // owner filter, sorted by sortId.
        List<DimensionSettingVO> dimensionSettingVOS = this.budgetSettings(dto.getBudgetYear(), BudgetVersionTypeEnum.LE.getCode(), dto.getBudgetTemplateCode(), null);
        for (DimensionSettingVO dimensionSettingVO : dimensionSettingVOS) {
            boolean equals = Boolean.TRUE.equals(dimensionSettingVO.getIsRequired());
            boolean isAllocationDimension = Boolean.TRUE.equals(dimensionSettingVO.getIsAllocationDimension());
            String columnValue = budgetTsCommonService.getDimensionColumnByEnum(BudgetTemplateEnum.getByDimensionCode(dimensionSettingVO.getDimensionCode()), dto, equals, isAllocationDimension);
            // Fails with a localized message built from the dimension name when a setting is both
            // required and an allocation dimension but the DTO has no value for it; other settings
            // are only resolved.
            Asserts.fail(equals && isAllocationDimension && StringUtils.isEmpty(columnValue), I18nUtil.getMessage(dimensionSettingVO.getDimensionName() + "不能为空"));
        }
        BudgetDimensionsAllocation query = new BudgetDimensionsAllocation();
        // The DTO's same-named properties become the query key used to find the allocation
        // dimension.
        BeanUtils.copyProperties(dto, query);
        List<BudgetDimensionsAllocation> list = budgetDimensionService.getBudgetDimensionsAllocation(Collections.singletonList(query));
        // More than one matching dimension is logged and reported through more=true instead of
        // picking one; no amounts are set in that case.
        if (list.size() > 1) {
            log.error("匹配到多条维度, {}", JSON.toJSONString(list));
            vo.setMore(Boolean.TRUE);
            return vo;
        }
        BudgetDimensionsAllocation budgetDimensionsAllocation = list.stream().findFirst().orElse(null);
        if (Objects.nonNull(budgetDimensionsAllocation)) {
            // The row lookup uses only the allocation dimension id; isInAllocation decides whether
            // importTs must also be positive.
            BudgetAvailableTs availableTs = this.selectValidOneByFilter(budgetDimensionsAllocation.getId(), null, isInAllocation);
            vo.setDimensionId(budgetDimensionsAllocation.getId());
            if (Objects.nonNull(availableTs)) {
                // controlTs is the mapper's total available TS over the whole control dimension,
                // while ts below is only this allocation row's own value.
                BigDecimal controlTs = baseMapper.selectAvailableTsByControlDimensionId(availableTs.getControlDimensionId());
                List<BudgetOccupyTs> budgetOccupyTsList = budgetOccupyService.getListByControlDimensionIds(Collections.singletonList(availableTs.getControlDimensionId()));
                String projectBudgetIsHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
                // Sums every occupy row on the control dimension, each amount chosen through the
                // ProjectBudgetIsHaveTax value.
                BigDecimal controlOccupyTs = budgetOccupyTsList.stream().map(item -> item.getOccupyTs(projectBudgetIsHaveTax)).reduce(BigDecimal.ZERO, BigDecimal::add);
                vo.setControlTs(controlTs);
                vo.setControlOccupyTs(controlOccupyTs);
                //计算可用ts
                vo.setTs(Optional.ofNullable(availableTs.getAvailableTs()).orElse(BigDecimal.valueOf(0)).subtract(Optional.ofNullable(availableTs.getAppendTs()).orElse(BigDecimal.valueOf(0))));
                // ts is the row's availableTs minus appendTs, nulls as zero; minTs is the control
                // balance, lowered to ts when ts is smaller. Example: available 1000 and append
                // 200 give ts 800; control 1500 with 900 occupied gives 600, so minTs stays 600;
                // with 500 occupied the control balance is 1000 and minTs becomes 800.
                vo.setMinTs(controlTs.subtract(controlOccupyTs));
                if (vo.getTs().compareTo(vo.getMinTs()) < 0) {
                    vo.setMinTs(vo.getTs());
                }
            }
        }
        return vo;
    }

    /**
     * Computes the usable balance for one exact set of dimension values in a template whose code
     * contains "LE" (a SQL like condition). A missing allocation dimension fails with code 200002
     * and a missing non-deleted available TS row with 200005. The balance is the control
     * dimension's total available TS, null read as zero, minus all occupied TS on it; for example
     * 5000 minus 3200 leaves 1800.
     */
    public BudgetUsableTsVO getUsableBalance(BaseDimensionDto dto) {
        BudgetDimensionsAllocation allocation = budgetDimensionsAllocationMapper.selectOne(Wrappers.<BudgetDimensionsAllocation>lambdaQuery()
                .eq(BudgetDimensionsAllocation::getTime, dto.getTime())
                .eq(BudgetDimensionsAllocation::getBoCode, dto.getBoCode())
                .eq(BudgetDimensionsAllocation::getChannelCode, dto.getChannelCode())
                .eq(BudgetDimensionsAllocation::getSeriesCode, dto.getSeriesCode())
                .eq(BudgetDimensionsAllocation::getExpenseTypeCode, dto.getExpenseTypeCode())
                .eq(BudgetDimensionsAllocation::getBudgetTypeCode, dto.getBudgetTypeCode())
                .like(BudgetDimensionsAllocation::getBudgetTemplateCode, "LE")
                .last("limit 1"));
        Asserts.fail(allocation == null, "200002", I18nUtil.getMessage("编制维度不存在TPM"));
        // 获取可用预算
        BudgetAvailableTs availableTs = baseMapper.selectOne(Wrappers.<BudgetAvailableTs>lambdaQuery()
                .eq(BudgetAvailableTs::getAllocationDimensionId, allocation.getId())
                .eq(BaseEntity::getDeleted, 0)
                .last("limit 1"));
        Asserts.fail(availableTs == null, "200005", I18nUtil.getMessage("可用预算记录不存在"));
        BigDecimal totalAvailableTs = Optional.ofNullable(baseMapper
                .selectAvailableTsByControlDimensionId(availableTs.getControlDimensionId())).orElse(BigDecimal.ZERO);
        // 获取控制维度对应的占用TS
        String projectBudgetIsHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        List<BudgetOccupyTs> occupyTsList = budgetOccupyService.getListByControlDimensionIds(Collections.singletonList(availableTs.getControlDimensionId()));
        BigDecimal totalOccupyTs = occupyTsList.stream().map(item -> item.getOccupyTs(projectBudgetIsHaveTax))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BudgetUsableTsVO result = new BudgetUsableTsVO();
        // The DTO's same-named fields are copied first, then ts is set, so the result echoes the
        // query dimensions next to the balance.
        BeanUtils.copyProperties(dto, result);
        result.setTs(totalAvailableTs.subtract(totalOccupyTs));
        return result;
    }

    /**
     * 获取YTD可用预算余额
     *
     * @param dto 查询条件
     * @return 返回按controlDimensionId聚合的YTD可用预算余额列表
     */
    public List<BudgetYtdUsableTsVO> getYtdUsableBalance(BudgetYtdUsableBalanceDTO dto) {
        // Null DTO or no ids returns an empty list, so callers get one entry per id only when ids
        // are given.
        if (dto == null || CollUtil.isEmpty(dto.getControlDimensionIds())) {
            return Collections.emptyList();
        }

        List<Long> controlDimensionIds = dto.getControlDimensionIds();
        if (CollUtil.isEmpty(controlDimensionIds)) {
            return Collections.emptyList();
        }

        // 1. 查询关联的控制维度ID列表
        List<YtdControlDimensionRelationVO> relationList = budgetDimensionsControlMapper
                .selectYtdRelatedControlDimensionIds(controlDimensionIds);

        // With no relation rows every requested id gets zero, one entry per input id in input
        // order, duplicates included.
        if (CollUtil.isEmpty(relationList)) {
            // 如果没有关联关系，原始的controlDimensionIds余额均返回0
            return controlDimensionIds.stream().map(id -> {
                BudgetYtdUsableTsVO vo = new BudgetYtdUsableTsVO();
                vo.setControlDimensionId(id);
                vo.setYtdUsableTs(BigDecimal.ZERO);
                return vo;
            }).collect(Collectors.toList());
        }

        // 2. 构建映射：sourceControlDimensionId -> List<relatedControlDimensionId>
        Map<Long, List<Long>> sourceToRelatedMap = new HashMap<>();
        Set<Long> allRelatedIds = new HashSet<>();
        // Relations with a null source or related id are dropped; a source can map to several
        // related ids, and a related id shared by several sources is queried once through the set.
        for (YtdControlDimensionRelationVO relation : relationList) {
            Long sourceId = relation.getSourceControlDimensionId();
            Long relatedId = relation.getRelatedControlDimensionId();
            if (sourceId != null && relatedId != null) {
                sourceToRelatedMap.computeIfAbsent(sourceId, k -> new ArrayList<>()).add(relatedId);
                allRelatedIds.add(relatedId);
            }
        }

        // 3. 查询所有关联ID的可用预算，按controlDimensionId聚合
        List<Long> allRelatedIdList = new ArrayList<>(allRelatedIds);
        List<BudgetAvailableTs> availableList = baseMapper.selectAvailableTsByControlDimensionIds(allRelatedIdList);

        // 构建controlDimensionId -> 可用预算金额的映射
        Map<Long, BigDecimal> availableMap = new HashMap<>();
        // Amounts are keyed by control dimension id; a repeated id keeps the last row's amount,
        // and null amounts are left out so they count as zero later.
        if (CollUtil.isNotEmpty(availableList)) {
            for (BudgetAvailableTs item : availableList) {
                if (item.getControlDimensionId() != null && item.getAvailableTs() != null) {
                    availableMap.put(item.getControlDimensionId(), item.getAvailableTs());
                }
            }
        }

        // 4. 查询所有关联ID的占用预算，按controlDimensionId聚合
        String projectBudgetIsHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        // Individual occupy rows are read so each row's project code, activity code and occupy
        // source can be checked before summing.
        List<BudgetOccupyTs> occupyList = budgetOccupyService.getRawListByControlDimensionIds(allRelatedIdList); // 查询原始数据，返回List<BudgetOccupyTs>

        // 准备过滤逻辑所需的集合
        Set<String> projectCodeSet = CollUtil.isEmpty(dto.getProjectCodes()) ? Collections.emptySet() : new HashSet<>(dto.getProjectCodes());
        Set<String> activityCodeSet = CollUtil.isEmpty(dto.getActivityCodes()) ? Collections.emptySet() : new HashSet<>(dto.getActivityCodes());

        // 构建controlDimensionId -> 占用预算金额的映射（在循环内过滤并聚合）
        Map<Long, BigDecimal> occupyMap = new HashMap<>();
        if (CollUtil.isNotEmpty(occupyList)) {
            // Kept rows are summed per control dimension with merge, so several occupy rows on one
            // id add up.
            for (BudgetOccupyTs item : occupyList) {
                // 按 controlDimensionId 聚合前过滤，避免无效数据计入总额
                // 过滤条件：
                // 1. controlDimensionId 不为空
                // 2. 不匹配 dto.projectCodes 集合中的任意元素（排除 projectCode 在指定列表中的数据）
                // 3. 排除 activityCode 在 dto.activityCodes 中且 occupySource 为活动或为空的数据
                if (item.getControlDimensionId() == null ||
                        shouldExcludeFromYtd(item, projectCodeSet, activityCodeSet)) {
                    continue;
                }
                // 按 controlDimensionId 累加 occupyTs
                occupyMap.merge(item.getControlDimensionId(),
                        item.getOccupyTs(projectBudgetIsHaveTax),
                        BigDecimal::add);
            }
        }

        // 5. 按原始的controlDimensionIds聚合结果
        List<BudgetYtdUsableTsVO> resultList = new ArrayList<>();
        // One result per requested id in request order. Available and kept occupied amounts of all
        // its related ids are summed separately and subtracted; an id without relations gets zero.
        // Example: source 10 related to 10 and 11, available 500 and 300, kept occupy 200 on 10,
        // gives 800 minus 200 = 600.
        for (Long sourceId : controlDimensionIds) {
            List<Long> relatedIds = sourceToRelatedMap.getOrDefault(sourceId, Collections.emptyList());

            // 汇总可用预算
            BigDecimal ytdAvailable = relatedIds.stream()
                    .map(id -> availableMap.getOrDefault(id, BigDecimal.ZERO))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // 汇总占用预算（已过滤）
            BigDecimal ytdOccupy = relatedIds.stream()
                    .map(id -> occupyMap.getOrDefault(id, BigDecimal.ZERO))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // 计算YTD可用预算余额
            BigDecimal ytdUsableBalance = ytdAvailable.subtract(ytdOccupy);

            BudgetYtdUsableTsVO vo = new BudgetYtdUsableTsVO();
            vo.setControlDimensionId(sourceId);
            vo.setYtdUsableTs(ytdUsableBalance);
            resultList.add(vo);
        }

        return resultList;
    }

    /**
     * 判断是否需要从 YTD 总额计算中排除该 occupyTs
     *
     * @param occupyTs        待判断的 BudgetOccupyTs 对象
     * @param projectCodeSet  项目编码过滤集合
     * @param activityCodeSet 活动编码过滤集合
     * @return true-需要排除，false-需要计入总额
     */
    private boolean shouldExcludeFromYtd(BudgetOccupyTs occupyTs,
                                         Set<String> projectCodeSet,
                                         Set<String> activityCodeSet) {
        // 项目编码过滤逻辑
        boolean excludeByProjectCode = !projectCodeSet.isEmpty()
                && StringUtils.isNotBlank(occupyTs.getProjectCode())
                && projectCodeSet.contains(occupyTs.getProjectCode());

        // 活动编码过滤逻辑
        boolean excludeByActivityCode = !activityCodeSet.isEmpty()
                && StringUtils.isNotBlank(occupyTs.getActivityCode())
                && activityCodeSet.contains(occupyTs.getActivityCode())
                && (StringUtils.isBlank(occupyTs.getOccupySource()) ||
                BudgetOccupySourceEnum.ACTIVITY.getCode().equals(occupyTs.getOccupySource()));

        // Example with project set {P1} and activity set {A1}: a row with project P1 is excluded
        // whatever its source; a row with activity A1 is excluded only when occupySource is blank
        // or the ACTIVITY code; a row with activity A1 and another source is kept. Blank codes
        // never match.
        return excludeByProjectCode || excludeByActivityCode;
    }

    public List<String> selectDeptByBudgetYearAndHierarchyCodes(List<String> budgetYears, List<String> hierarchyCodes) {
        return baseMapper.selectDeptByBudgetYearAndHierarchyCodes(budgetYears, hierarchyCodes);
    }

    public void updateTrueUpTs(List<BudgetForecastActualGs> list) {
    }


    /**
     * 预算控制标题
     *
     * @param dto 参数
     * @return List<BudgetPageTitleVO> 标题列表
     */
    public List<BudgetPageTitleVO> budgetControlTitleList(BudgetControlListQueryDTO dto) {
        // The year is taken from startDate before getTimeAndNameList below resets the DTO's dates;
        // startDate must be non-null.
        String year = Integer.toString(dto.getStartDate().getYear());
        // 获取预算维度设置,返回dimensionCode(fieldName)
        List<String> dimensionList = budgetSettingAllocationDimensionService.settingDimension(year);
        // Headers of the TS sheet keyed by code; a repeated code keeps the first header.
        Map<String, BudgetTableHeader> budgetTableHeaderMap = tableHeaderService.getBudgetTableHeaderList(BudgetConstant.SHEET_TS).stream()
                .collect(Collectors.toMap(BudgetTableHeader::getCode, Function.identity(), (v1, v2) -> v1));
        List<BudgetPageTitleVO> dimensionTitleList = new ArrayList<>(dimensionList.size());

        // Each configured dimension with a matching header becomes a 120-wide centered column
        // keyed by the enum's field name; dimensions without a header are skipped.
        // getByDimensionCode must return non-null for kept dimensions, since getFieldName is
        // called on it.
        for (String dimension : dimensionList) {
            BudgetTableHeader tableHeader = budgetTableHeaderMap.getOrDefault(dimension, null);
            BudgetTemplateEnum byDimensionCode = BudgetTemplateEnum.getByDimensionCode(dimension);
            if (tableHeader == null) {
                continue;
            }
            if (tableHeader.getCode().equals(BudgetTemplateEnum.TIME)) {
                continue;
            }
            BudgetPageTitleVO vo = new BudgetPageTitleVO();
            vo.setTitle(tableHeader.getName());
            vo.setDataIndex(byDimensionCode.getFieldName());
            vo.setKey(byDimensionCode.getFieldName());
            vo.setAlign("center");
            vo.setWidth(120);
            dimensionTitleList.add(vo);
        }
        // all=true resets the DTO to January 1 through December 31 of the start year, giving one
        // 375-wide group per month row the calendar returns.
        List<CommonVO> timeList = this.getTimeAndNameList(dto, true);
        for (CommonVO commonVO : timeList) {
            BudgetPageTitleVO vo = new BudgetPageTitleVO();
            vo.setTitle(commonVO.getName());
            vo.setDataIndex(commonVO.getCode());
            vo.setKey(commonVO.getCode());
            vo.setAlign("center");
            vo.setWidth(375);
            List<BudgetPageTitleVO> children = new ArrayList<>(3);
            // Child keys join a fixed prefix with the month code; for a month code M the three
            // children are importTsM, occupyTsM and availableTsM.
            children.add(new BudgetPageTitleVO("分配预算金额", "importTs".concat(commonVO.getCode()), "importTs".concat(commonVO.getCode())).initTemplate());
            children.add(new BudgetPageTitleVO("已占用金额", "occupyTs".concat(commonVO.getCode()), "occupyTs".concat(commonVO.getCode())).initTemplate());
            children.add(new BudgetPageTitleVO("可用预算", "availableTs".concat(commonVO.getCode()), "availableTs".concat(commonVO.getCode())).initTemplate());
            vo.setChildren(children);
            dimensionTitleList.add(vo);
        }
        return dimensionTitleList;
    }

    private List<String> getTimeList(BudgetControlListQueryDTO dto, Boolean all) {
        List<String> timeList = new ArrayList<>();
        if (Boolean.TRUE.equals(all)) {
            int year = dto.getStartDate().getYear();
            dto.setStartDate(LocalDate.of(year, 1, 1));
            dto.setEndDate(LocalDate.of(year, 12, 31));
        }
        if (dto.getStartDate() != null && dto.getEndDate() != null) {
            List<CalendarFiscalInfoAndDaysVO> fiscalInfoAndDaysVOS = FeignUtil.data(
                    settingsRelatedClient.getFiscalInfoAndDays(
                            new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, dto.getStartDate(), dto.getEndDate())));
            timeList = fiscalInfoAndDaysVOS.stream().map(CalendarFiscalInfoAndDaysVO::getYearMonth).collect(Collectors.toList());
        }
        return timeList;
    }

    /**
     * Turns the DTO's date range into month entries carrying the year-month code and fiscal month
     * description. With all=true it first overwrites the DTO's startDate and endDate with the
     * whole calendar year of startDate, a change the caller keeps. If either date is null
     * afterwards, the list is empty and no remote call is made.
     */
    private List<CommonVO> getTimeAndNameList(BudgetControlListQueryDTO dto, Boolean all) {
        List<CommonVO> timeList = new ArrayList<>();
        if (Boolean.TRUE.equals(all)) {
            int year = dto.getStartDate().getYear();
            dto.setStartDate(LocalDate.of(year, 1, 1));
            dto.setEndDate(LocalDate.of(year, 12, 31));
        }
        if (dto.getStartDate() != null && dto.getEndDate() != null) {
            List<CalendarFiscalInfoAndDaysVO> fiscalInfoAndDaysVOS = FeignUtil.data(
                    settingsRelatedClient.getFiscalInfoAndDays(
                            new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, dto.getStartDate(), dto.getEndDate())));
            timeList = fiscalInfoAndDaysVOS.stream().map(item -> new CommonVO(item.getYearMonth(), item.getFiscalMonthDesc())).collect(Collectors.toList());
        }
        return timeList;
    }

    /**
     * 专项经费导入,获取查询条件标题
     *
     * @param dto 参数
     * @return 标题列表
     */
    public List<Object> specialFundTitle(BudgetControlListQueryDTO dto) {
        // Returns a two-element list: the configured dimension codes for the start year, then the
        // month entries of the DTO's own range, since all=false leaves the dates unchanged.
        String year = Integer.toString(dto.getStartDate().getYear());
        // 获取预算维度设置,返回dimensionCode(fieldName)
        List<String> dimensionList = budgetSettingAllocationDimensionService.settingDimension(year);
        List<CommonVO> timeList = this.getTimeAndNameList(dto, false);
        return Arrays.asList(dimensionList, timeList);
    }


    /**
     * Pages the control-dimension rows visible to the user and fills each row with per-month
     * available, occupied and surplus amounts for the whole year of startDate.
     */
    public PageResult<BudgetControlListVO> getAvailableTsList(BudgetControlListQueryDTO dto) {
        Page<BudgetControlListVO> page = MybatisPlusUtil.startPage(dto);
        List<CommonVO> timeAndNameList = this.getTimeAndNameList(dto, true);
        List<String> timeList = timeAndNameList.stream().map(CommonVO::getCode).collect(Collectors.toList());

        // 取数据权限
        List<String> hierarchyCodeList = FeignUtil.data(
                sysClient
                        .getDeptCodesFromUserByFuncCodes(Arrays.asList(dto.getFunCode()), getTokenUser().getUserId(), null));
        List<String> budgetOwnerCodeList = FeignUtil.data(
                sysClient.getBudgetOwnerFromUserByFuncCodes(Arrays.asList(dto.getFunCode()), getTokenUser().getUserId(), null, null));
        // The user's permitted hierarchy and budget-owner codes are narrowed to those the request
        // names, if any; an empty result on either side returns an empty page before the main
        // query.
        if (CollUtil.isNotEmpty(dto.getHierarchyCode())) {
            hierarchyCodeList = hierarchyCodeList.stream().filter(item -> dto.getHierarchyCode().contains(item)).collect(Collectors.toList());
        }
        if (CollUtil.isNotEmpty(dto.getBoCode())) {
            budgetOwnerCodeList = budgetOwnerCodeList.stream().filter(item -> dto.getBoCode().contains(item)).collect(Collectors.toList());
        }
        if (CollUtil.isEmpty(hierarchyCodeList) || CollUtil.isEmpty(budgetOwnerCodeList)) {
            return PageResult.restPage(Collections.emptyList());
        }

        // The DTO is overwritten with the effective codes, the year's month codes and the user's
        // business zones before the paged query, so the mapper sees only the permitted scope.
        dto.setHierarchyCode(hierarchyCodeList);
        dto.setBoCode(budgetOwnerCodeList);
        dto.setTimeList(timeList);
        dto.setBusinessZoneIds(getTokenUser().getBusinessZoneIdList());
        // step1: 获取可用预算
        IPage<BudgetControlListVO> iPage = baseMapper.getAvailableTsListWithOutTimeForPage(page, dto);
        // Read once per call and passed into every month cell.
        String selectBudgetShowSurplus = FeignUtil.data(sysClient.getParamValueByCode("SelectBudgetShowSurplus"));
        if (CollUtil.isNotEmpty(iPage.getRecords())) {
            // step2: 时间上可用预算
            String projectBudgetIsHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
            //获取所有controlDimensionId
            List<Long> controlDimensionIdList = iPage.getRecords().stream()
                    .flatMap(item -> Arrays.stream(item.getControlDimensionIdList().split(";")).map(Long::parseLong))
                    .distinct().collect(Collectors.toList());
            // Page rows carry their control dimension ids as a semicolon-separated string; all ids
            // on the page, deduplicated, are loaded in two queries for available and occupied TS
            // within the year's months, not one query per row.
            List<BudgetAvailableTs> availableTsListWithControlTimeList = baseMapper.getAvailableTsList(controlDimensionIdList, timeList);
            // 占用
            List<BudgetOccupyTs> controlOccupyTs = budgetOccupyService.getOccupyTsByControlDimensionIdListAndTimeList(controlDimensionIdList, timeList);
            // Both results are grouped by control dimension id so each row can collect the lists
            // of its own ids.
            Map<Long, List<BudgetOccupyTs>> budgetOccupyTsMap = controlOccupyTs.stream().collect(Collectors.groupingBy(BudgetOccupyTs::getControlDimensionId));
            Map<Long, List<BudgetAvailableTs>> availableTsListWithControlTimeMap = availableTsListWithControlTimeList.stream().collect(Collectors.groupingBy(BudgetAvailableTs::getControlDimensionId));
            iPage.getRecords().forEach(item -> {
                // A business zone missing from the name map shows its id as text.
                item.setBusinessZoneName(businessZoneProperties.getBuNameMap().getOrDefault(item.getBusinessZoneId(), String.valueOf(item.getBusinessZoneId())));
                List<BudgetAvailableTs> budgetAvailableTsList = new ArrayList<>();
                List<BudgetOccupyTs> budgetOccupyTsList = new ArrayList<>();
                for (Long controlDimensionId : item.getControlDimensionIds()) {
                    if (availableTsListWithControlTimeMap.containsKey(controlDimensionId)) {
                        budgetAvailableTsList.addAll(availableTsListWithControlTimeMap.get(controlDimensionId));
                    }
                    if (budgetOccupyTsMap.containsKey(controlDimensionId)) {
                        budgetOccupyTsList.addAll(budgetOccupyTsMap.get(controlDimensionId));
                    }
                }
                List<BudgetControlTimeTsVO> tsList = new ArrayList<>(timeAndNameList.size());
                // For each month the cell sums available and occupied TS of the row's lists whose
                // allocationTime equals the month code, and surplus is their difference. Example:
                // 700 available and 250 occupied in one month give 450.
                for (CommonVO timeCommonVO : timeAndNameList) {
                    List<BudgetAvailableTs> collect = budgetAvailableTsList.stream()
                            .filter(obj -> obj.getAllocationTime().equals(timeCommonVO.getCode())).collect(Collectors.toList());
                    // The cell keeps the control and allocation dimensions of the first row found
                    // for that month, or null when the month has none.
                    Long controlDimensionId = CollUtil.isNotEmpty(collect) ? collect.get(0).getControlDimensionId() : null;
                    Long allocationDimensionId = CollUtil.isNotEmpty(collect) ? collect.get(0).getAllocationDimensionId() : null;
                    BigDecimal availableTs = collect.stream().map(BudgetAvailableTs::getAvailableTs).reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal occupyTs = budgetOccupyTsList.stream().filter(obj -> obj.getAllocationTime().equals(timeCommonVO.getCode())).map(item1 -> item1.getOccupyTs(projectBudgetIsHaveTax)).reduce(BigDecimal.ZERO, BigDecimal::add);
                    tsList.add(new BudgetControlTimeTsVO(controlDimensionId, allocationDimensionId, timeCommonVO.getCode(), timeCommonVO.getName(), availableTs, occupyTs, availableTs.subtract(occupyTs), selectBudgetShowSurplus));
                }
                item.setTsList(tsList);
            });
            return PageResult.restPage(iPage);
        } else {
            return PageResult.restPage(Collections.emptyList());
        }
    }

    /**
     * Dimension settings for a year, version type, template and owner, sorted ascending by sortId;
     * sortId must be non-null for the comparator.
     */
    private List<DimensionSettingVO> budgetSettings(String year, String versionType, String budgetTemplate, String budgetOwner) {
        List<DimensionSettingVO> list = budgetSettingAllocationDimensionService.queryListByYearAndVersionType(year, versionType, budgetTemplate, budgetOwner)
                .stream().sorted(Comparator.comparing(DimensionSettingVO::getSortId)).collect(Collectors.toList());
        return list;
    }


    /**
     * 可用预算查询
     *
     * @param dto 参数
     */
    public IPage<BudgetAvailableVO> selectAvailableTs(BudgetImportDataQueryDTO dto) {
        Page<BudgetAvailableVO> page = MybatisPlusUtil.startPage(dto);
        // The query is limited to the current user's business zones.
        dto.setBusinessZoneIdList(getTokenUser().getBusinessZoneIdList());
        IPage<BudgetAvailableVO> budgetAvailableVOIPage = baseMapper.selectAvailableTs(page, dto);

        if (CollUtil.isNotEmpty(budgetAvailableVOIPage.getRecords())) {
            // Page rows list allocation dimension ids as a semicolon-separated string; all ids on
            // the page are parsed and deduplicated, their available TS rows loaded, and from those
            // rows the control dimensions whose totals and occupied amounts give minTs.
            List<Long> allocationDimensionIdList = budgetAvailableVOIPage.getRecords().stream()
                    .flatMap(item -> Arrays.stream(item.getAllocationDimensionIdList().split(";")).map(Long::parseLong))
                    .distinct().collect(Collectors.toList());
            // 可用预算
            List<BudgetAvailableTs> budgetAvailableTs = baseMapper.queryByAllocationDimensionIds(allocationDimensionIdList);
            List<Long> controlDimensionIds = budgetAvailableTs.stream().map(BudgetAvailableTs::getControlDimensionId).distinct().collect(Collectors.toList());
            //获取所有可用预算(控制下)
            List<BudgetAvailableTs> budgetAvailableTsList = baseMapper.selectAvailableTsByControlDimensionIds(controlDimensionIds);
            // 获取占用预算(控制下)
            List<BudgetOccupyTs> budgetOccupyTs = budgetOccupyService.getListByControlDimensionIds(controlDimensionIds);
            String projectBudgetIsHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
            // Totals keyed by control dimension id; ids missing from these maps become zero in the
            // cells below.
            Map<Long, BigDecimal> budgetAvailableTsMap = budgetAvailableTsList.stream().collect(Collectors.toMap(BudgetAvailableTs::getControlDimensionId, BudgetAvailableTs::getAvailableTs));
            Map<Long, BigDecimal> budgetOccupyTsMap = budgetOccupyTs.stream().collect(Collectors.toMap(BudgetOccupyTs::getControlDimensionId, item -> item.getOccupyTs(projectBudgetIsHaveTax)));

            for (BudgetAvailableVO record : budgetAvailableVOIPage.getRecords()) {
                List<String> list = Arrays.asList(record.getAllocationDimensionIdList().split(";"));
                // Allocation dimensions are loaded per page row to give each cell its month and
                // month name.
                Map<Long, BudgetDimensionsAllocation> budgetDimensionsAllocationMap = budgetDimensionsAllocationMapper.selectBatchIds(list).stream().collect(Collectors.toMap(BudgetDimensionsAllocation::getId, item -> item));
                // Each cell's ts is importTs + transferTs + modifiedTs minus outputTs (null output
                // as zero), summed with BigDecimalUtil.add; minTs is the control balance lowered
                // to ts when smaller. Example: 1000 + 100 + 50 − 150 = 1000; control 3000 with
                // 2500 occupied gives 500, so minTs is 500. Cells are sorted by fiscal month.
                List<BudgetDimensionsTsVO> tsList = budgetAvailableTs.stream()
                        .filter(item -> list.contains(item.getAllocationDimensionId().toString()))
                        .map(item -> {
                            BudgetDimensionsAllocation budgetDimensionsAllocation = budgetDimensionsAllocationMap.get(item.getAllocationDimensionId());
                            BudgetDimensionsTsVO budgetDimensionsTsVO = new BudgetDimensionsTsVO(budgetDimensionsAllocation.getTime(),
                                    budgetDimensionsAllocation.getTimeName(),
                                    BigDecimalUtil.add(item.getImportTs(), item.getTransferTs(), item.getModifiedTs(), item.getOutputTs() == null ? BigDecimal.ZERO : item.getOutputTs().negate()));
                            BigDecimal controlTs = budgetAvailableTsMap.get(item.getControlDimensionId());
                            BigDecimal controlOccupyTs = budgetOccupyTsMap.get(item.getControlDimensionId());
                            budgetDimensionsTsVO.setControlTs(controlTs == null ? BigDecimal.ZERO : controlTs);
                            budgetDimensionsTsVO.setControlOccupyTs(controlOccupyTs == null ? BigDecimal.ZERO : controlOccupyTs);
                            budgetDimensionsTsVO.setMinTs(budgetDimensionsTsVO.getControlTs().subtract(budgetDimensionsTsVO.getControlOccupyTs()));
                            if (budgetDimensionsTsVO.getTs().compareTo(budgetDimensionsTsVO.getMinTs()) < 0) {
                                budgetDimensionsTsVO.setMinTs(budgetDimensionsTsVO.getTs());
                            }
                            return budgetDimensionsTsVO;
                        })
                        .sorted(Comparator.comparing(BudgetDimensionsTsVO::getFiscalMonth)).collect(Collectors.toList());
                record.setTsList(tsList);
            }
        }
        return budgetAvailableVOIPage;
    }

    /**
     * Rows of the given allocation dimensions; with isNotFreeze true, frozen rows are dropped,
     * which needs a non-null freeze value on each row. Null or empty ids return an empty list
     * without querying.
     */
    public List<BudgetAvailableTs> queryByAllocationDimensionIds(List<Long> allocationDimensionIds, Boolean isNotFreeze) {
        if (CollUtil.isEmpty(allocationDimensionIds)) {
            return Collections.emptyList();
        }
        List<BudgetAvailableTs> budgetAvailableTs = baseMapper.queryByAllocationDimensionIds(allocationDimensionIds);
        if (Boolean.TRUE.equals(isNotFreeze)) {
            budgetAvailableTs = budgetAvailableTs.stream().filter(item -> !item.getFreeze()).collect(Collectors.toList());
        }
        return budgetAvailableTs;
    }

    /**
     * Applies amounts keyed by allocation dimension id to matching available TS rows at higher
     * hierarchy levels flagged for downward allocation in budgetYear. type "transfer" adds to
     * transferTs and any other value to modifiedTs. Returns early when the map is empty or no code
     * in the hierarchy chains is flagged.
     */
    public void changeParentBudgetAvailableTs(Map<Long, BigDecimal> budgetAvailableTsMap, String budgetYear, String type) {
        if (CollUtil.isEmpty(budgetAvailableTsMap)) {
            return;
        }
        Set<Long> allocationDimensionIds = budgetAvailableTsMap.keySet();
        // 获取分配维度,判断父组织是否需要向下分配
        List<BudgetDimensionsAllocation> budgetDimensionsAllocations = budgetDimensionsAllocationMapper.selectBatchIds(allocationDimensionIds);
        List<String> hierarchyCodes = budgetDimensionsAllocations.stream().map(BudgetDimensionsAllocation::getHierarchyCode).distinct().collect(Collectors.toList());
        // getData() is read straight from the client response, and its chains are split on "/".
        List<HierarchyVO> hierarchyVOList = customerRelatedClient.getHierarchyByCodes(hierarchyCodes).getData();
        // Every code of every returned chain, blanks removed, is checked against the year's
        // hierarchy settings in one call.
        List<String> parentHierarchyCodes = hierarchyVOList.stream().flatMap(item -> Arrays.stream(item.getHierarchyCodeChain().split("/")))
                .filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        List<BudgetSettingHierarchyVO> budgetSettingHierarchyVOS = budgetSettingHierarchyService.budgetSettingHierarchyList(budgetYear, parentHierarchyCodes);
        List<String> needDownwardAllocationList = budgetSettingHierarchyVOS.stream().filter(BudgetSettingHierarchyVO::getNeedDownwardAllocation).map(BudgetSettingHierarchyVO::getHierarchyCode).collect(Collectors.toList());
        if (CollUtil.isEmpty(needDownwardAllocationList)) {
            return;
        }
        Map<Long, BudgetDimensionsAllocation> budgetDimensionsAllocationMap = budgetDimensionsAllocations.stream().collect(Collectors.toMap(BudgetDimensionsAllocation::getId, Function.identity()));
        Map<String, HierarchyVO> hierarchyVOMap = hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity()));

        // 1.判断是否会向下分配,如果需要,则修改对应维度的可用预算
        Map<String, BudgetAvailableTs> availableTsMap = new HashMap<>();
        // For each entry, only chain codes other than the dimension's own and flagged for downward
        // allocation are kept; each becomes a copy of the source dimension with only the hierarchy
        // code replaced, then matched to existing allocation dimensions. Entries whose hierarchy
        // the client did not return are skipped.
        for (Map.Entry<Long, BigDecimal> entry : budgetAvailableTsMap.entrySet()) {
            BudgetDimensionsAllocation budgetDimensionsAllocation = budgetDimensionsAllocationMap.get(entry.getKey());
            String hierarchyCode = budgetDimensionsAllocation.getHierarchyCode();
            HierarchyVO hierarchyVO = hierarchyVOMap.get(hierarchyCode);
            if (hierarchyVO != null) {
                // 过滤需要向下分配的维度编码，并映射为 BudgetDimensionsAllocation 对象
                List<BudgetDimensionsAllocation> collect = Arrays
                        .stream(hierarchyVO.getHierarchyCodeChain().split("/"))
                        .filter(item -> !StringUtils.equals(item, hierarchyVO.getHierarchyCode()) && StringUtils.isNotBlank(item) && needDownwardAllocationList.contains(item))
                        .map(item -> {
                            BudgetDimensionsAllocation copyData=new BudgetDimensionsAllocation();
                            BeanUtils.copyProperties(budgetDimensionsAllocation,copyData);
                            copyData.setHierarchyCode(item); // 复制后替换为父组织编码
                            return copyData;
                        })
                        .collect(Collectors.toList());
                if (CollUtil.isNotEmpty(collect)) {
                    List<BudgetDimensionsAllocation> budgetDimensionsAllocationList = budgetDimensionsAllocationMapper.getBudgetDimensionsAllocation(collect);
                    if (CollUtil.isNotEmpty(budgetDimensionsAllocationList)) {
                        Map<Long, BudgetDimensionsAllocation> budgetDimensionsAllocationMap1 = budgetDimensionsAllocationList.stream().collect(Collectors.toMap(BudgetDimensionsAllocation::getId, Function.identity()));
                        List<Long> budgetDimensionsAllocationIds = budgetDimensionsAllocationList.stream().map(BudgetDimensionsAllocation::getId).collect(Collectors.toList());
                        //可用预算
                        List<BudgetAvailableTs> budgetAvailableTsList = baseMapper.queryByAllocationDimensionIds(budgetDimensionsAllocationIds);
                        // Rows are gathered in availableTsMap by the matched dimension's key, so a
                        // parent reached from several entries is updated once: the first hit sets
                        // the update amount to the entry's value, later hits add to it. Example:
                        // entries of 100 and 50 reaching one parent give an update of 150.
                        for (BudgetAvailableTs budgetAvailableTs : budgetAvailableTsList) {
                            BudgetDimensionsAllocation budgetDimensionsAllocation1 = budgetDimensionsAllocationMap1.get(budgetAvailableTs.getAllocationDimensionId());
                            BudgetAvailableTs budgetAvailableTs1 = availableTsMap.get(budgetDimensionsAllocation1.getKey());
                            if (budgetAvailableTs1 == null) {
                                if ("transfer".equals(type)) {
                                    budgetAvailableTs.setTransferUpdateTs(entry.getValue());
                                } else {
                                    budgetAvailableTs.setModifiedUpdateTs(entry.getValue());
                                }
                                availableTsMap.put(budgetDimensionsAllocation1.getKey(), budgetAvailableTs);
                            } else {
                                if ("transfer".equals(type)) {
                                    budgetAvailableTs1.setTransferUpdateTs(BigDecimalUtil.add(budgetAvailableTs1.getTransferUpdateTs(), entry.getValue()));
                                } else {
                                    budgetAvailableTs1.setModifiedUpdateTs(BigDecimalUtil.add(budgetAvailableTs1.getModifiedUpdateTs(), entry.getValue()));
                                }
                            }
                        }

                    }
                }
            }
        }
        // Each gathered row adds its update amounts into modifiedTs and transferTs. ratio is
        // recomputed only when importGs is positive, as (importTs + transferTs + modifiedTs) /
        // importGs at 4 decimals with HALF_DOWN, times 100. Example: 800 + 100 + 100 over 2000
        // gives 0.5000, so ratio is 50.0000. Rows are saved one by one with updateById.
        if (CollUtil.isNotEmpty(availableTsMap)) {
            availableTsMap.values().forEach(item -> {
                item.setModifiedTs(BigDecimalUtil.add(item.getModifiedTs(), item.getModifiedUpdateTs()));
                item.setTransferTs(BigDecimalUtil.add(item.getTransferTs(), item.getTransferUpdateTs()));
                if (item.getImportGs() != null && item.getImportGs().compareTo(BigDecimal.ZERO) > 0) {
                    item.setRatio(BigDecimalUtil.add(item.getImportTs(), item.getTransferTs(), item.getModifiedTs()).divide(item.getImportGs(), 4, RoundingMode.HALF_DOWN).multiply(BigDecimal.valueOf(100)));
                }
                baseMapper.updateById(item);
            });
        }
    }


    /**
     * 根据组织范围(向下查询)预算年查询可用预算
     *
     * @param hierarchyCodeChains      组织chain
     * @param budgetTemplateCode       预算模板
     * @param budgetYear               预算年
     * @param budgetImportAllocationTs 预算分配中的TS记录
     */
    public List<BudgetAvailableTs> queryAvailableTsList(List<String> hierarchyCodeChains, String budgetTemplateCode, String budgetYear, List<BudgetImportAllocationTs> budgetImportAllocationTs) {
        // Missing chains, template or year return an empty list without querying.
        if (CollUtil.isEmpty(hierarchyCodeChains) || StringUtils.isBlank(budgetTemplateCode) || StringUtils.isBlank(budgetYear)) {
            return Collections.emptyList();
        }
        List<Long> tsAllocationDimensionIds=null;
        if(CollUtil.isNotEmpty(budgetImportAllocationTs)){
            tsAllocationDimensionIds = budgetImportAllocationTs.stream().map(BudgetImportAllocationTs::getAllocationDimensionId).collect(Collectors.toList());
        }
        // The hierarchy condition matches the given chains and their descendants on
        // b.hierarchy_code; the allocation ids of the given TS records, or null when there are
        // none, go to the mapper with it.
        String sql = HierarchySqlBuilder.buildHierarchySql("b.hierarchy_code", hierarchyCodeChains, HierarchyQueryEnum.DESCENDANT);
        return baseMapper.getAvailableTsListByHierarchyCode(sql, budgetTemplateCode, budgetYear,tsAllocationDimensionIds);
    }

    public List<BudgetAvailableTs> queryByControlDimensionIds(List<Long> controlDimensionIds) {
        if (CollUtil.isEmpty(controlDimensionIds)) {
            return Collections.emptyList();
        }
        // Same query as the filtered variant with a null allocation filter.
        return baseMapper.queryByControlDimensionIdsAndFilterAllocationDimensionIds(controlDimensionIds, null);
    }

    public List<BudgetAvailableTs> queryByControlDimensionIdsAndFilterAllocationDimensionIds(List<Long> controlDimensionIds, List<Long> filterAllocationDimensionIds) {
        if (CollUtil.isEmpty(controlDimensionIds)) {
            return Collections.emptyList();
        }
        return baseMapper.queryByControlDimensionIdsAndFilterAllocationDimensionIds(controlDimensionIds, filterAllocationDimensionIds);
    }

    /**
     * A null business id returns an empty list. isTs picks the available-TS import rows or the GS
     * allocation rows; both are scaled by the year's amount unit. isTs is unboxed and must not be
     * null.
     */
    public List<BudgetImportData> selectImportData(Long businessId, String year, Boolean flushAway, Boolean isTs, String hierarchyCode) {
        if (businessId == null) {
            return Collections.emptyList();
        }
        List<BudgetAvailableVO> budgetAvailableVOS = baseMapper.selectImportData(businessId, flushAway, hierarchyCode);
        if (isTs) {
            return toImportData(budgetAvailableVOS, budgetSettingControlRulesService.getAmountUnit(year));
        } else {
            List<BudgetAvailableVO> budgetGSVOS = budgetImportAllocationGsMapper.selectImportDataByAllocationId(businessId);
            return toImportData(budgetGSVOS, budgetSettingControlRulesService.getAmountUnit(year));
        }
    }

    /**
     * Divides each cell's ts by amountUnit in place, changing the given VOs, then wraps each VO in
     * a BudgetImportData. Example: with a unit of 10000, a ts of 250000 becomes 25.
     */
    private List<BudgetImportData> toImportData(List<BudgetAvailableVO> list, BigDecimal amountUnit) {
        list.stream().forEach(item -> {
            item.getTsList().forEach(tsVO -> tsVO.setTs(tsVO.getTs().divide(amountUnit)));
        });
        return list.stream().map(BudgetImportData::new).collect(Collectors.toList());
    }


    /**
     * Stamps the current user on each row and fills firstImportTs from importTs when it is null;
     * firstImportTs is the base that availableTsHisList subtracts from availableTs. Saves in
     * chunks of 3000 rows per batchSave call, so 7000 rows make calls of 3000, 3000 and 1000.
     */
    public void mySaveBatch(List<BudgetAvailableTs> budgetAvailableTs) {
        if (CollUtil.isNotEmpty(budgetAvailableTs)) {
            // 补齐操作人, 首次导入金额为空时取导入金额
            budgetAvailableTs.forEach(item -> {
                item.setOperationUser(getTokenUser());
                if (item.getFirstImportTs() == null) {
                    item.setFirstImportTs(item.getImportTs());
                }
            });
            ListUtil.split(budgetAvailableTs, 3000).forEach(baseMapper::batchSave);
        }
    }

    public List<BudgetAvailableTs> queryListByYearMonth(String yearMonth, Long buId) {
        // A business zone id becomes a single-position bitmap for the query; a null id is passed
        // on as null.
        Long buBitmap = buId != null ? BitmapUtils.fromPositions(Collections.singletonList(buId)) : null;
        return baseMapper.queryListByYearMonth(yearMonth, buBitmap);
    }

    /**
     * 根据controlDimensionId查询可用预算
     *
     * @param controlDimensionIds 控制维度id集合
     */
    public List<BudgetAvailableTs> selectAvailableTsByControlDimensionIds(List<Long> controlDimensionIds) {
        return baseMapper.selectAvailableTsByControlDimensionIds(controlDimensionIds);
    }

    public List<Long> getAllocationDimensionIdListByControlDimensionIds(List<Long> tsControlIdList) {
        return baseMapper.getAllocationDimensionIdListByControlDimensionIds(tsControlIdList);
    }


    /**
     * Pages available TS history within the user's hierarchy chains and their descendants for the
     * ServiceContext's funcCode, limited to permitted budget owners narrowed by the requested
     * ones. No permitted owner returns an empty PageResult. Each row's modifiedTs is availableTs
     * minus firstImportTs, e.g. 1300 − 1000 = 300.
     */
    public PageResult<BudgetAvailableTsHisVO> availableTsHisList(AvailableTsHisDTO dto) {
        String functionCode = ServiceContext.getContext().get("funcCode").toString();

        List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(List.of(functionCode), getTokenUser().getUserId()));
        String authSql = HierarchySqlBuilder.buildHierarchySql("b.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        dto.setAuthSql(authSql);
        List<String> needAuthBudgetOwner = FeignUtil.data(sysClient.getBudgetOwnerFromUserByFuncCodes(Arrays.asList(functionCode), getTokenUser().getUserId(), null, null));
        if (CollUtil.isNotEmpty(dto.getBoCode())) {
            needAuthBudgetOwner = needAuthBudgetOwner.stream().filter(item -> dto.getBoCode().contains(item)).collect(Collectors.toList());
        }
        if (CollUtil.isNotEmpty(needAuthBudgetOwner)) {
            dto.setBoCode(needAuthBudgetOwner);
            Page<BudgetAvailableTsHisVO> budgetAvailableTsHisVOPage = baseMapper.availableTsHisList(MybatisPlusUtil.startPage(dto), dto);
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
            for (BudgetAvailableTsHisVO budgetAvailableTsHisVO : budgetAvailableTsHisVOPage.getRecords()) {
                budgetAvailableTsHisVO.setModifiedTs(budgetAvailableTsHisVO.getAvailableTs().subtract(budgetAvailableTsHisVO.getFirstImportTs()));
                budgetAvailableTsHisVO.setBusinessZoneName(buNameMap.get(budgetAvailableTsHisVO.getBusinessZoneId()));
            }
            return PageResult.restPage(budgetAvailableTsHisVOPage);
        }
        return new PageResult<>();
    }

    /**
     * Uses the same permission scoping as availableTsHisList but returns the mapper's totals; with
     * no permitted owner it returns zero availableTs and firstImportTs.
     */
    public BudgetAvailableTsHisVO availableTsHisTotalAmount(AvailableTsHisDTO dto) {
        String functionCode = ServiceContext.getContext().get("funcCode").toString();

        List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(List.of(functionCode), getTokenUser().getUserId()));
        String authSql = HierarchySqlBuilder.buildHierarchySql("b.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        dto.setAuthSql(authSql);
        List<String> needAuthBudgetOwner = FeignUtil.data(sysClient.getBudgetOwnerFromUserByFuncCodes(Arrays.asList(functionCode), getTokenUser().getUserId(), null, null));
        if (CollUtil.isNotEmpty(dto.getBoCode())) {
            needAuthBudgetOwner = needAuthBudgetOwner.stream().filter(item -> dto.getBoCode().contains(item)).collect(Collectors.toList());
        }
        if (CollUtil.isNotEmpty(needAuthBudgetOwner)) {
            dto.setBoCode(needAuthBudgetOwner);
            return baseMapper.availableTsHisTotalAmount(dto);
        }
        BudgetAvailableTsHisVO budgetAvailableTsHisVO = new BudgetAvailableTsHisVO();
        budgetAvailableTsHisVO.setAvailableTs(BigDecimal.ZERO);
        budgetAvailableTsHisVO.setFirstImportTs(BigDecimal.ZERO);
        return budgetAvailableTsHisVO;
    }

    /**
     * Builds the change history of one allocation dimension from modifications, transfers, appends
     * and allocation imports. Lines are sorted oldest first for the running calculation, then
     * returned newest first. Fails when the dimension has no available TS row. The first row's
     * business zone is set as readBusinessZoneIds in the ServiceContext before the four history
     * mappers run.
     */
    public List<BudgetAvailableTsHisInfoVO> availableTsHisInfo(Long allocationDimensionId) {
        List<BudgetAvailableTs> budgetAvailableTsList = baseMapper.queryByAllocationDimensionIds(Collections.singletonList(allocationDimensionId));
        Asserts.fail(CollUtil.isEmpty(budgetAvailableTsList), "预算记录不存在");
        BudgetAvailableTs budgetAvailableTs = budgetAvailableTsList.get(0);
        ServiceContext.getContext().set("readBusinessZoneIds", budgetAvailableTs.getBusinessZoneId());
        // Pending modifications with a positive amount are left out; pending decreases and
        // non-pending ones stay. Positive amounts are dated by approval time, others by apply
        // time.
        List<BudgetModifiedTs> budgetModifiedTsList =
                budgetModifiedTsMapper.getListByAllocationDimensionId(allocationDimensionId).stream()
                        .filter(item -> !StringUtils.equals(item.getStatus(), BudgetStatusEnum.PENDING.getCode()) || item.getTs().compareTo(BigDecimal.ZERO) <= 0)
                        .collect(Collectors.toList());
        budgetModifiedTsList.forEach(item -> {
            if (item.getTs().compareTo(BigDecimal.ZERO) > 0) {
                item.setCreatedTime(item.getApprovalTime());
            } else {
                item.setCreatedTime(item.getApplyTime());
            }
        });
        List<BudgetTransferTs> budgetTransferTsList = budgetTransferTsMapper.getListByAllocationDimensionId(allocationDimensionId);
        List<BudgetAppendTs> budgetAppendTsList = budgetAppendTsMapper.getListByAllocationDimensionId(allocationDimensionId);
        List<BudgetImportAllocationTs> budgetImportAllocationTsList = budgetImportAllocationTsMapper.getListByAllocationDimensionId(allocationDimensionId);
        // The four lists are merged into one BaseEntity list and told apart again with instanceof.
        List<BaseEntity> list = new ArrayList<>();
        list.addAll(budgetModifiedTsList);
        list.addAll(budgetTransferTsList);
        list.addAll(budgetAppendTsList);
        list.addAll(budgetImportAllocationTsList);
        List<BudgetAvailableTsHisInfoVO> budgetAvailableTsHisInfoVOS = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            BaseEntity baseEntity = list.get(i);
            if (baseEntity instanceof BudgetModifiedTs) {
                BudgetModifiedTs budgetModifiedTs = (BudgetModifiedTs) baseEntity;
                budgetAvailableTsHisInfoVOS.add(new BudgetAvailableTsHisInfoVO(budgetModifiedTs.getDimensionId(), budgetModifiedTs.getCreatedUserId(), budgetModifiedTs.getCreatedUserName(), budgetModifiedTs.getCreatedTime(), I18nUtil.getMessage("预算调整"), budgetModifiedTs.getTs(), StringUtils.equals(budgetModifiedTs.getStatus(), BudgetStatusEnum.PENDING.getCode()) ? BudgetStatusEnum.PENDING.getMessage() : BudgetStatusEnum.APPROVED.getMessage(), budgetModifiedTs.getRemark()));
            }
            if (baseEntity instanceof BudgetTransferTs) {
                BudgetTransferTs budgetTransferTs = (BudgetTransferTs) baseEntity;
                // Transfers out of this dimension show the negated amount at apply time in any
                // status; transfers into it appear only when approved, dated by approval time.
                if (budgetTransferTs.getOutDimensionId().equals(allocationDimensionId)) {
                    budgetAvailableTsHisInfoVOS.add(new BudgetAvailableTsHisInfoVO(budgetTransferTs.getOutDimensionId(), budgetTransferTs.getCreatedUserId(), budgetTransferTs.getCreatedUserName(), budgetTransferTs.getApplyTime(), I18nUtil.getMessage("预算调拨"), budgetTransferTs.getTs().negate(), StringUtils.equals(budgetTransferTs.getStatus(), BudgetStatusEnum.PENDING.getCode()) ? BudgetStatusEnum.PENDING.getMessage() : BudgetStatusEnum.APPROVED.getMessage(), budgetTransferTs.getRemark()));
                } else {
                    if (StringUtils.equals(budgetTransferTs.getStatus(), BudgetStatusEnum.APPROVED.getCode())) {
                        budgetAvailableTsHisInfoVOS.add(new BudgetAvailableTsHisInfoVO(budgetTransferTs.getInDimensionId(), budgetTransferTs.getCreatedUserId(), budgetTransferTs.getCreatedUserName(), budgetTransferTs.getApprovalTime(), I18nUtil.getMessage("预算调拨"), budgetTransferTs.getTs(), StringUtils.equals(budgetTransferTs.getStatus(), BudgetStatusEnum.PENDING.getCode()) ? BudgetStatusEnum.PENDING.getMessage() : BudgetStatusEnum.APPROVED.getMessage(), budgetTransferTs.getRemark()));
                    }
                }
            }
            // Appends and allocation imports are shown as approved, dated by approval time; an
            // import shows its planTs.
            if (baseEntity instanceof BudgetAppendTs) {
                BudgetAppendTs budgetAppendTs = (BudgetAppendTs) baseEntity;
                budgetAvailableTsHisInfoVOS.add(new BudgetAvailableTsHisInfoVO(budgetAppendTs.getDimensionId(), budgetAppendTs.getCreatedUserId(), budgetAppendTs.getCreatedUserName(), budgetAppendTs.getApprovalTime(), I18nUtil.getMessage("预算增补"), budgetAppendTs.getTs(), BudgetStatusEnum.APPROVED.getMessage(), budgetAppendTs.getRemark()));
            }
            if (baseEntity instanceof BudgetImportAllocationTs) {
                BudgetImportAllocationTs budgetImportAllocationTs = (BudgetImportAllocationTs) baseEntity;
                budgetAvailableTsHisInfoVOS.add(new BudgetAvailableTsHisInfoVO(budgetImportAllocationTs.getAllocationDimensionId(), budgetImportAllocationTs.getCreatedUserId(), budgetImportAllocationTs.getCreatedUserName(), budgetImportAllocationTs.getApprovalTime(), I18nUtil.getMessage("预算分配"), budgetImportAllocationTs.getPlanTs(), BudgetStatusEnum.APPROVED.getMessage(), budgetImportAllocationTs.getRemark()));
            }
        }
        // Sorting needs a non-null createdTime on each line.
        budgetAvailableTsHisInfoVOS.sort(Comparator.comparing(BudgetAvailableTsHisInfoVO::getCreatedTime));
        // The cover rule is read for the year in the first four characters of allocationTime; the
        // value "Y" turns it on.
        BudgetSettingControlRules budgetSettingControlRules = budgetSettingControlRulesService.getRulesBySettingYearAndCode(budgetAvailableTs.getAllocationTime().substring(0, 4), ControlRulesParam.CODE_6.getParamCode());
        Boolean isCover = "Y".equals(budgetSettingControlRules.getValue());
        // Amounts are rewritten only when the earliest line is an allocation: each later
        // allocation shows its difference from a running base. The base starts at the first
        // allocation, becomes each allocation's amount, and with the cover rule on also absorbs
        // each non-append, non-allocation line. Example: allocate 1000, adjust +200, allocate
        // 1500: with cover the third line shows 300, without it 500.
        if (CollUtil.isNotEmpty(budgetAvailableTsHisInfoVOS) && budgetAvailableTsHisInfoVOS.get(0).getBusinessTypeName().equals(I18nUtil.getMessage("预算分配"))) {
            BigDecimal lastImportTs = budgetAvailableTsHisInfoVOS.get(0).getAmount();
            for (int i = 0; i < budgetAvailableTsHisInfoVOS.size(); i++) {
                BudgetAvailableTsHisInfoVO budgetAvailableTsHisInfoVO = budgetAvailableTsHisInfoVOS.get(i);
                if (i != 0 && budgetAvailableTsHisInfoVO.getBusinessTypeName().equals(I18nUtil.getMessage("预算分配"))) {
                    BigDecimal add = lastImportTs.add(BigDecimal.ZERO);
                    lastImportTs = budgetAvailableTsHisInfoVO.getAmount().add(BigDecimal.ZERO);
                    budgetAvailableTsHisInfoVO.setAmount(lastImportTs.subtract(add));
                } else if (i != 0 && !budgetAvailableTsHisInfoVO.getBusinessTypeName().equals(I18nUtil.getMessage("预算增补")) && isCover) {
                    lastImportTs = lastImportTs.add(budgetAvailableTsHisInfoVO.getAmount());
                }
                // Status text is localized only inside this branch.
                budgetAvailableTsHisInfoVO.setStatus(I18nUtil.getMessage(budgetAvailableTsHisInfoVO.getStatus()));
            }
        }
        budgetAvailableTsHisInfoVOS.sort(Comparator.comparing(BudgetAvailableTsHisInfoVO::getCreatedTime).reversed());
        return budgetAvailableTsHisInfoVOS;
    }

    /**
     * Pages in-process records for the user's hierarchy scope and permitted budget owners; with no
     * hierarchy chains it returns an empty page before building any SQL.
     */
    public PageResult<BudgetAvailableTsProcessVO> availableTsProcessList(AvailableTsHisDTO dto) {
        String functionCode = ServiceContext.getContext().get("funcCode").toString();

        List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(List.of(functionCode), getTokenUser().getUserId()));
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return new PageResult<>();
        }
        String authSql = HierarchySqlBuilder.buildHierarchySql("dimensions.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        dto.setAuthSql(authSql);
        // For transfers, or when no business type is given, a second condition on
        // inDimensions.hierarchy_code is built from the same SQL by renaming the column alias.
        if ("BUDGET_TRANSFER".equals(dto.getBusinessType()) || StringUtils.isEmpty(dto.getBusinessType())) {
            dto.setInAuthSql(authSql.replace("dimensions.hierarchy_code", "inDimensions.hierarchy_code"));
        }
        List<String> needAuthBudgetOwner = FeignUtil.data(sysClient.getBudgetOwnerFromUserByFuncCodes(Arrays.asList(functionCode), getTokenUser().getUserId(), null, null));
        if (CollUtil.isNotEmpty(dto.getBoCode())) {
            needAuthBudgetOwner = needAuthBudgetOwner.stream().filter(item -> dto.getBoCode().contains(item)).collect(Collectors.toList());
        }
        if (CollUtil.isNotEmpty(needAuthBudgetOwner)) {
            dto.setBoCode(needAuthBudgetOwner);
            Page<BudgetAvailableTsProcessVO> budgetAvailableTsHisVOPage = baseMapper.availableTsProcessList(MybatisPlusUtil.startPage(dto), dto);
            BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
            // Fills the zone name from the map and the status text looked up from the status code.
            for (BudgetAvailableTsProcessVO budgetAvailableTsProcessVO : budgetAvailableTsHisVOPage.getRecords()) {
                budgetAvailableTsProcessVO.setBusinessZoneName(buNameMap.get(budgetAvailableTsProcessVO.getBusinessZoneId()));
                budgetAvailableTsProcessVO.setStatusName(BudgetStatusEnum.queryMessageByCode(budgetAvailableTsProcessVO.getStatus()));
            }
            return PageResult.restPage(budgetAvailableTsHisVOPage);
        }
        return new PageResult<>();
    }

    public void unFreezeOther(String budgetYear, String budgetTemplate, String hierarchyCode) {
        baseMapper.unFreezeOther(budgetYear, budgetTemplate, hierarchyCode);
    }
}
