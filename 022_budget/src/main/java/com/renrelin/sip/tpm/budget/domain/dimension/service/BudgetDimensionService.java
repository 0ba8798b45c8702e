/*
 * Resolves and maintains the budget dimension records that link allocation rows to control rows,
 * and builds dimension selectors and budget reports from them. Allocation DTOs first get their
 * dimension data filled by initDimensionData through per-dimension strategies.
 * setControlDimensionId then matches each DTO to a stored control record by its control key, or
 * builds a new one, names it through setBudgetDimensionsControlName and batch-inserts it. The
 * report methods filter rows by the current user's hierarchy permissions, page through the mappers
 * and spread available and occupied amounts over the months of the budget year. The service keeps
 * no state of its own beyond its injected mappers and clients.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.dataCenter.client.BudgetOwnerClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.BudgetQueryDTO;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dataCenter.vo.BudgetTypeVO;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.budget.domain.available.entity.BudgetAvailableTs;
import com.renrelin.sip.tpm.budget.domain.available.repository.BudgetAvailableTsMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsAllocation;
import com.renrelin.sip.tpm.budget.domain.dimension.entity.BudgetDimensionsControl;
import com.renrelin.sip.tpm.budget.domain.dimension.handler.DimensionHandlerStrategy;
import com.renrelin.sip.tpm.budget.domain.dimension.repository.BudgetDimensionsAllocationMapper;
import com.renrelin.sip.tpm.budget.domain.dimension.repository.BudgetDimensionsControlMapper;
import com.renrelin.sip.tpm.budget.domain.occupy.entity.BudgetOccupyTs;
import com.renrelin.sip.tpm.budget.domain.occupy.repository.BudgetOccupyTsMapper;
import com.renrelin.sip.tpm.budget.domain.version.entity.BudgetSnapshotData;
import com.renrelin.sip.tpm.budget.domain.version.repository.BudgetSnapshotDataMapper;
import com.renrelin.sip.tpm.budget.dto.BudgetAllocationByExpenseTypeQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetControlListQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionViewDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionsDataDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetReportDTO;
import com.renrelin.sip.tpm.budget.dto.DimensionDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.enums.BudgetVersionTypeEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionsControlVO;
import com.renrelin.sip.tpm.budget.vo.BudgetReportTsVO;
import com.renrelin.sip.tpm.budget.vo.BudgetReportVO;
import com.renrelin.sip.tpm.budget.vo.BudgetSelectorVO;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * Implements TokenService for getTokenUser, which supplies the user id for the permission look-ups
 * and the operation user stamped on newly created control records.
 */
@Service
public class BudgetDimensionService implements TokenService {
    /**
     * Dispatcher keyed by dimension name strings such as "time", "hierarchy" or "soldTo". Each key
     * gives a handler that builds code maps, resolves data by codes or returns child nodes of a
     * tree.
     */
    @Resource
    private DimensionHandlerStrategy dimensionHandlerStrategy;

    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private BudgetDimensionsAllocationMapper budgetDimensionsAllocationMapper;
    @Resource
    private BudgetDimensionsControlMapper budgetDimensionsControlMapper;

    @Resource
    private DictUtil dictUtil;

    @Resource
    private BudgetOwnerClient budgetOwnerClient;


    @Resource
    private MaterialSeriesClient materialSeriesClient;

    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Resource
    private ProjectThemeClient projectThemeClient;

    @Resource
    private SysClient sysClient;

    /**
     * Fiscal calendar source; setBudgetDimensionsControlName calls it once per distinct year to
     * name control time codes.
     */
    @Resource
    private SettingRelatedClient settingsRelatedClient;

    /**
     * Occupied amounts per control dimension; the live branch of the control report and
     * selectControlTsList read them.
     */
    @Resource
    private BudgetOccupyTsMapper budgetOccupyTsMapper;


    /**
     * Available amounts per control dimension, read by the live branch of the control report.
     */
    @Resource
    private BudgetAvailableTsMapper budgetAvailableTsMapper;

    /**
     * Snapshot amounts per version, read by the control report when a version is requested.
     */
    @Resource
    private BudgetSnapshotDataMapper budgetSnapshotDataMapper;

    /**
     * 级联获取预算控制维度
     *
     * @param allocationDimensionsIds 预算分配维度
     * @return 控制维度
     */
    public Map<Long, Long> allocationDimensionsFindControl(List<Long> allocationDimensionsIds) {
        // An empty or null id list returns an immutable empty map at once, so no query is made.
        if (CollUtil.isEmpty(allocationDimensionsIds)) {
            return Collections.emptyMap();
        }
        // Ids with no matching row are simply absent from the loaded list, and so from the result
        // map.
        List<BudgetDimensionsAllocation> budgetDimensionsAllocationsList = budgetDimensionsAllocationMapper.selectBatchIds(allocationDimensionsIds);
        Map<Long, Long> result = new HashMap<>();
        // Rows are grouped by year, template code and budget owner code joined with hyphens,
        // because the two resolution calls below take one year, template and owner at a time. For
        // example, ids 1 and 2 with the same three values form one group, and id 3 with another
        // owner forms a second.
        Map<String, List<BudgetDimensionsAllocation>> budgetDimensionsAllocationsMap = budgetDimensionsAllocationsList.stream().collect(Collectors.groupingBy(item -> item.getBudgetYear() + "-" + item.getBudgetTemplateCode() + "-" + item.getBoCode()));
        for (Map.Entry<String, List<BudgetDimensionsAllocation>> entry : budgetDimensionsAllocationsMap.entrySet()) {
            List<BudgetDimensionsAllocation> value = entry.getValue();
            List<DimensionDTO> sourceList = value.stream().map(item -> {
                DimensionDTO dimensionDTO = new DimensionDTO();
                // copyProperties copies the same-named properties from the entity. The entity id
                // is then put into allocationDimensionId explicitly, so each DTO can be mapped
                // back to its allocation row after resolution.
                BeanUtils.copyProperties(item, dimensionDTO);
                dimensionDTO.setAllocationDimensionId(item.getId());
                return dimensionDTO;
            }).collect(Collectors.toList());
            // The first row of the group gives the year, template and owner, which holds for the
            // whole group since these three values make up the grouping key. The LE version type
            // code is always used here.
            initDimensionData(sourceList, value.get(0).getBudgetYear(), value.get(0).getBudgetTemplateCode(), value.get(0).getBoCode(), BudgetVersionTypeEnum.LE.getCode());
            // An empty map is passed, so no control record is taken by a known id. Each DTO is
            // matched by its control key against the stored controls, and unmatched keys are
            // created and inserted as a side effect of this lookup.
            setControlDimensionId(sourceList, new HashMap<>());
            for (DimensionDTO dimensionDTO : sourceList) {
                // The result maps each found allocation id to its resolved control id.
                result.put(dimensionDTO.getAllocationDimensionId(), dimensionDTO.getControlDimensionId());
            }
        }
        return result;
    }

    /**
     * 根据费用类型查询可见的分配维度
     *
     * @param dto dto
     * @return 分配维度
     */
    public List<Long> queryAllocationDimensionByExpenseType(BudgetAllocationByExpenseTypeQueryDTO dto) {
        // Without a year, or without at least one expense type code, the method returns an empty
        // list and runs no query.
        if (dto == null || StringUtils.isBlank(dto.getBudgetYear()) || CollUtil.isEmpty(dto.getExpenseTypeCodes())) {
            return Collections.emptyList();
        }
        // A null mapper result is treated as empty and rows without an id are dropped.
        // Stream.toList returns an unmodifiable list.
        return Optional.ofNullable(budgetDimensionsAllocationMapper.selectAllocationDimensionByExpenseType(dto)).orElse(Collections.emptyList()).stream().map(EntityImpl::getId).filter(Objects::nonNull).toList();
    }

    /**
     * 初始化预算维度基础信息
     *
     * @param sourceList    源list
     * @param settingYear   设定年
     * @param budgetTemplate 预算模板
     * @param budgetOwnerCode 预算拥有者
     * @param versionType   版本类型
     * @return 源list
     */
    public List<? extends DimensionDTO> initDimensionData(List<? extends DimensionDTO> sourceList, String settingYear, String budgetTemplate, String budgetOwnerCode, String versionType) {
        // Each strategy call scans the whole source list through the given getter and returns one
        // code map for that dimension, so there is one strategy call per dimension for the list
        // rather than one per item. The year, template, owner and version type are passed to every
        // strategy alike.
        Map<String, ImmutablePair<String, String>> timeMap = dimensionHandlerStrategy.getStrategy("time").getDimensionMap(sourceList, DimensionDTO::getTime, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        Map<String, ImmutablePair<String, String>> budgetOwnerMap = dimensionHandlerStrategy.getStrategy("budgetOwner").getDimensionMap(sourceList, DimensionDTO::getBoCode, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        Map<String, ImmutablePair<String, String>> hierarchyMap = dimensionHandlerStrategy.getStrategy("hierarchy").getDimensionMap(sourceList, DimensionDTO::getHierarchyCode, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        // The soldTo strategy is fed distributor codes, and its map is applied by
        // initDistributorDimension below.
        Map<String, ImmutablePair<String, String>> soldToMap = dimensionHandlerStrategy.getStrategy("soldTo").getDimensionMap(sourceList, DimensionDTO::getDistributorCode, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        Map<String, ImmutablePair<String, String>> accountGroupMap = dimensionHandlerStrategy.getStrategy("accountGroup").getDimensionMap(sourceList, DimensionDTO::getAccountGroupCode, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        Map<String, ImmutablePair<String, String>> supplyTypeMap = dimensionHandlerStrategy.getStrategy("supplyType").getDimensionMap(sourceList, DimensionDTO::getSupplyType, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        Map<String, ImmutablePair<String, String>> channelMap = dimensionHandlerStrategy.getStrategy("channel").getDimensionMap(sourceList, DimensionDTO::getChannelCode, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        Map<String, ImmutablePair<String, String>> materialSeriesMap = dimensionHandlerStrategy.getStrategy("materialSeries").getDimensionMap(sourceList, DimensionDTO::getSeriesCode, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        Map<String, ImmutablePair<String, String>> skuMap = dimensionHandlerStrategy.getStrategy("sku").getDimensionMap(sourceList, DimensionDTO::getSkuCode, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        Map<String, ImmutablePair<String, String>> newProductMap = dimensionHandlerStrategy.getStrategy("newProduct").getDimensionMap(sourceList, DimensionDTO::getNewProduct, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        Map<String, ImmutablePair<String, String>> budgetTypeMap = dimensionHandlerStrategy.getStrategy("budgetType").getDimensionMap(sourceList, DimensionDTO::getBudgetTypeCode, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        Map<String, ImmutablePair<String, String>> expenseTypeMap = dimensionHandlerStrategy.getStrategy("expenseType").getDimensionMap(sourceList, DimensionDTO::getExpenseTypeCode, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        Map<String, ImmutablePair<String, String>> projectThemeMap = dimensionHandlerStrategy.getStrategy("projectTheme").getDimensionMap(sourceList, DimensionDTO::getProjectThemeCode, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        Map<String, ImmutablePair<String, String>> budgetTemplateMap = dimensionHandlerStrategy.getStrategy("budgetTemplate").getDimensionMap(sourceList, DimensionDTO::getBudgetTemplateCode, settingYear, budgetTemplate, budgetOwnerCode, versionType);
        // All fourteen maps are built before any item is changed. Each init call then fills one
        // dimension on the item, and the calls are chained. Items are changed in place, and the
        // same list object is returned.
        sourceList.forEach(item ->
                item.initTimeDimension(timeMap)
                        .initBoDimension(budgetOwnerMap)
                        .initHierarchyDimension(hierarchyMap)
                        .initDistributorDimension(soldToMap)
                        .initAccountGroupDimension(accountGroupMap)
                        .initSupplyTypeDimension(supplyTypeMap)
                        .initChannelDimension(channelMap)
                        .initMaterialSeriesDimension(materialSeriesMap)
                        .initSkuDimension(skuMap)
                        .initNewProductDimension(newProductMap)
                        .initBudgetTypeDimension(budgetTypeMap)
                        .initExpenseTypeDimension(expenseTypeMap)
                        .initProjectThemeDimension(projectThemeMap)
                        .initBudgetTemplateDimension(budgetTemplateMap)
        );
        return sourceList;
    }


    /**
     * 设置控制维度id
     * @param list list
     * @param budgetDimensionsControlsMap budgetDimensionsControlsMap
     */
    public void setControlDimensionId(List<? extends DimensionDTO> list, Map<Long, BudgetDimensionsControl> budgetDimensionsControlsMap){
        // 根据控制维度对应时间解析控制维度
        List<BudgetDimensionsControl> budgetDimensionsControls = list.stream().filter(item -> item.getControlDimensionId() == null).map(item -> new BudgetDimensionsControl(item.getBudgetYear(), item.getControlTime(), item.getControlBudgetTemplateCode(), item.getControlBoCode(), item.getControlHierarchyCode(), item.getControlDistributorCode(), item.getControlAccountGroupCode(), item.getControlSupplyType(), item.getControlChannelCode(), item.getControlSeriesCode(), item.getControlSkuCode(), item.getControlNewProduct(), item.getControlBudgetTypeCode(), item.getControlExpenseTypeCode(), item.getControlProjectThemeCode(), item.getBusinessZoneId())).distinct().collect(Collectors.toList());
        // 先生成全部的控制维度信息
        Map<String, BudgetDimensionsControl> budgetDimensionsControlsAllMap = budgetDimensionsControls.stream().collect(Collectors.toMap(BudgetDimensionsControl::getKey, Function.identity(), (v1, v2) -> v1));
        // 根据年度和预算模板查询已有的预算控制维度
        Map<String, BudgetDimensionsControl> budgetDimensionsControlMap = new HashMap<>();
        // Stored controls are loaded only when at least one DTO still lacks a control id;
        // otherwise the lookup map stays empty.
        if (CollUtil.isNotEmpty(budgetDimensionsControls)) {
            // Year and template come from the first pending control only, so all DTOs in one call
            // are expected to share a year and a control template. The year is the first four
            // characters of the control time, so that time must be at least four characters long.
            String budgetYear = budgetDimensionsControls.get(0).getTime().substring(0, 4);
            String budgetTemplateCode = budgetDimensionsControls.get(0).getBudgetTemplateCode();
            List<BudgetDimensionsControl> budgetDimensionsControlList = budgetDimensionsControlMapper.getBudgetDimensionsByYearAndTemplateCode(budgetYear, budgetTemplateCode);
            // Stored controls are keyed by getKey, the same key a DTO yields through
            // getControlKey. On duplicate keys the first record is kept.
            budgetDimensionsControlMap = budgetDimensionsControlList.stream().collect(Collectors.toMap(BudgetDimensionsControl::getKey, Function.identity(), (v1, v2) -> v1));
        }
        // 需要批量新增的控制维度
        List<BudgetDimensionsControl> saveBudgetDimensionsControlList = new ArrayList<>();
        // By the end of this loop each DTO has a control id, taken from the caller's map, from a
        // stored record or from a newly built one.
        for (DimensionDTO dimensionDTO : list) {
            // Fast path: a DTO that already carries a control id present in the caller's map only
            // gets its control name and code copied from that record, with no key lookup.
            if (dimensionDTO.getControlDimensionId() != null && budgetDimensionsControlsMap.containsKey(dimensionDTO.getControlDimensionId())) {
                BudgetDimensionsControl budgetDimensionsControl = budgetDimensionsControlsMap.get(dimensionDTO.getControlDimensionId());
                BudgetDimensionsControlVO vo = budgetDimensionsControl.toVO();
                dimensionDTO.setControlDimensionName(vo);
                dimensionDTO.setControlDimensionCode(vo);
                continue;
            }
            // Lookups by key go to stored controls first. This map also collects records created
            // earlier in the loop, so two DTOs with the same control key share one new record
            // instead of adding it to the save list twice.
            BudgetDimensionsControl budgetDimensionsControl = budgetDimensionsControlMap.get(dimensionDTO.getControlKey());
            if (budgetDimensionsControl == null) {
                budgetDimensionsControl = budgetDimensionsControlsAllMap.get(dimensionDTO.getControlKey());
                // New records are stamped with the current token user as their operation user.
                budgetDimensionsControl.setOperationUser(getTokenUser());
                saveBudgetDimensionsControlList.add(budgetDimensionsControl);
                budgetDimensionsControlMap.put(dimensionDTO.getControlKey(), budgetDimensionsControl);
            } else {
                // For a stored record the name is set now. Names for new records are set after
                // setBudgetDimensionsControlName has filled them, further down.
                dimensionDTO.setControlDimensionName(budgetDimensionsControl.toVO());
            }
            // The id is read before the batch insert further down. The new entity must therefore
            // already carry its id here, for both the DTO link and the saveMap below.
            dimensionDTO.setControlDimensionId(budgetDimensionsControl.getId());
        }
        if (CollUtil.isNotEmpty(saveBudgetDimensionsControlList)) {
            // Names for all new records are resolved in one pass, which calls remote services per
            // dimension, before the records are inserted.
            setBudgetDimensionsControlName(saveBudgetDimensionsControlList);
            // saveMap is keyed by entity id, so each DTO that points at a new record can pick up
            // the now-named VO.
            Map<Long, BudgetDimensionsControl> saveMap = saveBudgetDimensionsControlList.stream().collect(Collectors.toMap(EntityImpl::getId, Function.identity(), (v1, v2) -> v1));
            for (DimensionDTO dimensionDTO : list) {
                if (saveMap.containsKey(dimensionDTO.getControlDimensionId())) {
                    dimensionDTO.setControlDimensionName(saveMap.get(dimensionDTO.getControlDimensionId()).toVO());
                }
            }
            // New records are inserted in chunks of 3000; for example, 7000 records give inserts
            // of 3000, 3000 and 1000.
            ListUtil.split(saveBudgetDimensionsControlList, 3000).forEach(item -> budgetDimensionsControlMapper.batchInsert(item));
        }
    }

    /**
     * 获取预算维度层级树
     *
     * @param hierarchyCodes 层级节点编码集合
     * @param needAllChild   是否需要子树
     * @return 树节点集合
     */
    public List<BudgetDimensionViewDTO> getHierarchyView(List<String> hierarchyCodes, boolean needAllChild) {
        return null;
    }

    /**
     * 获取匹配code
     *
     * @param commonVOList 公共vo列表
     * @param code         编码
     * @param level        级别
     * @return {@link BudgetDimensionCommonVO }
     */
    public BudgetDimensionCommonVO getMatchingCode(List<BudgetDimensionCommonVO> commonVOList, String code, Integer level) {
        // Codes are indexed with the first entry kept on duplicates, and then the parent chain is
        // walked from the given code.
        Map<String, BudgetDimensionCommonVO> commonMap = commonVOList.stream().collect(Collectors.toMap(BudgetDimensionCommonVO::getCode, v -> v, (v1, v2) -> v1));
        return recursiveUp(commonMap, code, level);
    }

    /**
     * 递归向上找
     *
     * @param code    编码
     * @param level   级
     * @param map     编码映射
     * @return {@link BudgetDimensionCommonVO}
     */
    private BudgetDimensionCommonVO recursiveUp(Map<String, BudgetDimensionCommonVO> map, String code, Integer level) {
        // Each step looks up the current code. A missing code, including a parent code above the
        // top of the chain, ends the walk.
        BudgetDimensionCommonVO vo = map.get(code);
        if (ObjectUtil.isEmpty(vo)) {
            // A blank VO is returned instead of null, so callers get an object with unset fields
            // when no ancestor has the wanted level.
            return new BudgetDimensionCommonVO();
        }
        // Levels are compared with equals, so Integer levels match by value. For example, starting
        // at a level 3 node whose parent is level 2 and whose grandparent is level 1, asking for
        // level 1 returns the grandparent after two steps.
        if (vo.getLevel().equals(level)) {
            return vo;
        }
        return recursiveUp(map, vo.getParentCode(), level);
    }

    /**
     * 将集合转为树
     *
     * @param list list
     * @param code code
     * @return {@link List<BudgetDimensionListDTO>}
     */
    public List<BudgetDimensionListDTO> toTree(List<BudgetDimensionListDTO> list, String code) {
        // Null or empty input returns a new mutable empty list.
        if (CollectionUtils.isEmpty(list)) {
            return new ArrayList<>();
        }
        // Nodes are indexed by code. With duplicate codes the last entry serves as the parent,
        // though every entry is still placed in the tree.
        Map<String, BudgetDimensionListDTO> treeMap = list.stream().collect(Collectors.toMap(BudgetDimensionListDTO::getCode, Function.identity(), (v1, v2) -> v2));
        List<BudgetDimensionListDTO> result = new ArrayList<>();
        for (BudgetDimensionListDTO dto : list) {
            // A node whose parent code is not in the list becomes a root. Every other node is
            // appended, in input order, to its parent's child list, which must be non-null. The
            // DTOs are changed in place.
            if (!treeMap.containsKey(dto.getParentCode())) {
                result.add(dto);
            } else {
                BudgetDimensionListDTO parent = treeMap.get(dto.getParentCode());
                parent.getChild().add(dto);
            }
        }
        // With a blank code every root is returned; otherwise only a root with that exact code.
        // For example, nodes A (parent X), B and C (both parent A) give root A with children B and
        // C. Code A returns [A], while code B returns an empty list because B is not a root.
        return result.stream().filter(e -> StringUtils.isEmpty(code) || Objects.equals(code, e.getCode())).collect(Collectors.toList());
    }

    /**
     * 批量插入
     *
     * @param list 列表
     */
    public void batchInsert(List<? extends BudgetDimensionsAllocation> list) {
        // Rows are inserted in chunks of 5000, so 12000 rows give three batch inserts of 5000,
        // 5000 and 2000. An empty list gives no insert.
        ListUtil.split(list, 5000).forEach(budgetDimensionsAllocationMapper::batchInsert);
    }

    /**
     * 根据维度获取预算分配维度表数据
     *
     * @param list 列表
     * @return 维度列表
     */
    public List<BudgetDimensionsAllocation> getBudgetDimensionsAllocation(List<? extends BudgetDimensionsAllocation> list) {
        List<BudgetDimensionsAllocation> dimensionsAllocationList = new ArrayList<>();
        // Matching rows are queried 100 input rows at a time, one mapper call per chunk, and the
        // results are concatenated in chunk order.
        ListUtil.split(list, 100).forEach(item -> dimensionsAllocationList.addAll(budgetDimensionsAllocationMapper.getBudgetDimensionsAllocation(item)));
        return dimensionsAllocationList;
    }

    /**
     * 根据年和预算模板查询预算分配维度表数据
     *
     * @param budgetYear         年
     * @param budgetTemplateCode 预算模板
     * @return 维度列表
     */
    public List<BudgetDimensionsAllocation> getBudgetDimensionsByYearAndTemplateCode(String budgetYear, String budgetTemplateCode) {
        return budgetDimensionsAllocationMapper.getBudgetDimensionsByYearAndTemplateCode(budgetYear, budgetTemplateCode);
    }

    /**
     * 获取预算控制维度下拉对象
     *
     * @param budgetYear   年
     * @param dimension    预算模板
     * @param functionCode 功能编码
     * @return 控制维度对象
     */
    public List<BudgetSelectorVO> getControlDimensionObjList(String budgetYear, String functionCode, BudgetTemplateEnum dimension) {
        // Empty codes from the control table are dropped. With none left, the method returns an
        // empty list without touching the strategy.
        List<String> controlDimensionList = getControlDimensionList(budgetYear, functionCode, dimension).stream().filter(StringUtils::isNotEmpty).collect(Collectors.toList());
        if (CollUtil.isEmpty(controlDimensionList)) {
            return Collections.emptyList();
        }
        // The strategy chosen by the template enum's dimension code turns the codes into label and
        // value pairs for the selector.
        List<BudgetDimensionListDTO> data = dimensionHandlerStrategy.getStrategy(dimension.getDimensionCode()).getDataByCode(controlDimensionList);
        return data.stream().map(item -> new BudgetSelectorVO(item.getLabel(), item.getValue())).collect(Collectors.toList());

    }

    /**
     * 获取预算控制维度
     *
     * @param budgetYear   年
     * @param dimension    预算模板
     * @param functionCode 功能编码
     * @return List<String> 控制维度编码集合
     */
    public List<String> getControlDimensionList(String budgetYear, String functionCode, BudgetTemplateEnum dimension){
        // When no function code is given, both lists stay null and are passed on as null.
        List<String> hierarchyCodes = null;
        List<String> budgetOwnerCodes = null;
        if (StringUtils.isNotBlank(functionCode)){
            // The user's permitted hierarchy codes and budget owner codes for that function come
            // from the system service, looked up by the current token user's id.
            hierarchyCodes = FeignUtil.data(sysClient.getDeptCodesFromUserByFuncCodes(Arrays.asList(functionCode), getTokenUser().getUserId(), null));
            budgetOwnerCodes = FeignUtil.data(sysClient.getBudgetOwnerFromUserByFuncCodes(Arrays.asList(functionCode), getTokenUser().getUserId(), null, null));
            // If the user has no hierarchy or no owner for the function, the result is empty and
            // the control table is not queried.
            if (CollUtil.isEmpty(hierarchyCodes) || CollUtil.isEmpty(budgetOwnerCodes)) {
                return Collections.emptyList();
            }
        }
        return getControlDimensionList(budgetYear, dimension, hierarchyCodes, budgetOwnerCodes);
    }

    /**
     * 获取预算控制维度
     *
     * @param budgetYear        年
     * @param dimension         预算模板
     * @param hierarchyCodes    层级节点编码
     * @param budgetOwnerCodes  预算拥有者节点编码
     * @return List<String> 控制维度编码集合
     */
    public List<String> getControlDimensionList(String budgetYear, BudgetTemplateEnum dimension, List<String> hierarchyCodes, List<String> budgetOwnerCodes) {
        // The enum's field code name is turned into snake case to form the column, for example
        // hierarchyCode becomes hierarchy_code. It is passed to the mapper with the year and the
        // two code filters.
        return budgetDimensionsControlMapper.getControlDimensionList(budgetYear, StrUtil.toUnderlineCase(dimension.getFieldCodeName()), hierarchyCodes, budgetOwnerCodes);
    }

    /**
     * 批量插入
     * @param list list
     */
    public void batchInsertControl(List<BudgetDimensionsControl> list) {
        // Inserts the whole list in one call, unlike setControlDimensionId, which splits its
        // inserts into chunks of 3000.
        budgetDimensionsControlMapper.batchInsert(list);
    }

    /**
     * 查询预算控制维度表数据
     *
     * @param list list
     * @return 控制维度list
     */
    public List<BudgetDimensionsControl> getBudgetDimensionsControl(List<BudgetDimensionsControl> list) {
        return budgetDimensionsControlMapper.getBudgetDimensionsControl(list);
    }

    /**
     * Fills the name fields of control records in place from their codes. It first collects the
     * distinct non-empty codes per dimension, then makes at most one lookup per dimension, and
     * finally writes each name. A code missing from its lookup leaves that name null, except time,
     * which falls back to the raw time code.
     */
    public void setBudgetDimensionsControlName(List<BudgetDimensionsControl> list) {
        Set<String> timeList = new HashSet<>();
        Set<String> boCodes = new HashSet<>();
        Set<String> hierarchyCodes = new HashSet<>();
        Set<String> distributorCodes = new HashSet<>();
        Set<String> accountGroupCodes = new HashSet<>();
        Set<String> channelCodes = new HashSet<>();
        Set<String> seriesCodes = new HashSet<>();
        Set<String> skuCodes = new HashSet<>();
        Set<String> budgetTypeCodes = new HashSet<>();
        Set<String> expenseTypeCodes = new HashSet<>();
        Set<String> projectThemeCodes = new HashSet<>();
        // The sets remove duplicate codes, so each remote call receives each code once.
        for (BudgetDimensionsControl budgetDimensionsControl : list) {
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getTime())) {
                timeList.add(budgetDimensionsControl.getTime());
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getBoCode())) {
                boCodes.add(budgetDimensionsControl.getBoCode());
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getHierarchyCode())) {
                hierarchyCodes.add(budgetDimensionsControl.getHierarchyCode());
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getDistributorCode())) {
                distributorCodes.add(budgetDimensionsControl.getDistributorCode());
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getAccountGroupCode())) {
                accountGroupCodes.add(budgetDimensionsControl.getAccountGroupCode());
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getChannelCode())) {
                channelCodes.add(budgetDimensionsControl.getChannelCode());
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getSeriesCode())) {
                seriesCodes.add(budgetDimensionsControl.getSeriesCode());
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getSkuCode())) {
                skuCodes.add(budgetDimensionsControl.getSkuCode());
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getBudgetTypeCode())) {
                budgetTypeCodes.add(budgetDimensionsControl.getBudgetTypeCode());
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getExpenseTypeCode())) {
                expenseTypeCodes.add(budgetDimensionsControl.getExpenseTypeCode());
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getProjectThemeCode())) {
                projectThemeCodes.add(budgetDimensionsControl.getProjectThemeCode());
            }
        }
        // Template names come from two dictionaries, the LE template dictionary and the AOP
        // template dictionary, tried in that order below.
        Map<String, String> leTemplateMap = dictUtil.getValueNameMap(BudgetTemplateEnum.BUDGET_TEMPLATE.getSettingDict());
        Map<String, String> aopTemplateMap = dictUtil.getValueNameMap("budget_aop_dimension_template");
        Map<String, String> supplyTypeMap = dictUtil.getValueNameMap("supply_type");
        // These maps start empty and are replaced only when their code set is non-empty, so a
        // dimension with no codes makes no remote call.
        Map<String, String> boMap = new HashMap<>(0);
        Map<String, String> hierarchyMap = new HashMap<>(0);
        Map<String, String> distributorMap = new HashMap<>(0);
        Map<String, String> accountGroupMap = new HashMap<>(0);
        Map<String, String> channelMap = new HashMap<>(0);
        Map<String, String> seriesMap = new HashMap<>(0);
        Map<String, String> skuMap = new HashMap<>(0);
        Map<String, String> budgetTypeMap = new HashMap<>(0);
        Map<String, String> expenseTypeMap = new HashMap<>(0);
        Map<String, String> projectThemeMap = new HashMap<>(0);
        if (CollUtil.isNotEmpty(boCodes)) {
            // For lookups that return lists, a code that comes back more than once keeps the first
            // name.
            boMap = FeignUtil.data(budgetOwnerClient.listVO(new ArrayList<>(boCodes))).stream().collect(Collectors.toMap(BudgetOwnerVO::getCode, BudgetOwnerVO::getName, (v1, v2) -> v1));
        }
        if (CollUtil.isNotEmpty(hierarchyCodes)) {
            hierarchyMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(new ArrayList<>(hierarchyCodes))).stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName, (v1, v2) -> v1));
        }
        if (CollUtil.isNotEmpty(distributorCodes)) {
            // The sold-to, account group and channel lookups return code-to-name maps directly,
            // with no list conversion.
            distributorMap = FeignUtil.data(customerRelatedClient.getSoldToCodeNameMap(new ArrayList<>(distributorCodes)));
        }
        if (CollUtil.isNotEmpty(accountGroupCodes)) {
            accountGroupMap = FeignUtil.data(customerRelatedClient.getAccountGroupCodeNameMap(new ArrayList<>(accountGroupCodes)));
        }
        if (CollUtil.isNotEmpty(channelCodes)) {
            channelMap = FeignUtil.data(customerRelatedClient.getCodeNameByCodes(new ArrayList<>(channelCodes)));
        }
        if (CollUtil.isNotEmpty(seriesCodes)) {
            seriesMap = FeignUtil.data(materialSeriesClient.query(new SeriesQueryDTO(new ArrayList<>(seriesCodes)))).stream().collect(Collectors.toMap(MaterialSeriesVO::getCode, MaterialSeriesVO::getName, (v1, v2) -> v1));
        }
        if (CollUtil.isNotEmpty(skuCodes)) {
            skuMap = FeignUtil.data(materialRelatedClient.queryListByCodes(new ArrayList<>(skuCodes))).stream().collect(Collectors.toMap(MaterialVO::getMaterialCode, MaterialVO::getMaterialLocalName, (v1, v2) -> v1));
        }
        if (CollUtil.isNotEmpty(budgetTypeCodes)) {
            budgetTypeMap = FeignUtil.data(expenseRelatedClient.queryBudgetType(new BudgetQueryDTO(new ArrayList<>(budgetTypeCodes)))).stream().collect(Collectors.toMap(BudgetTypeVO::getBudgetTypeCode, BudgetTypeVO::getBudgetTypeName, (v1, v2) -> v1));
        }
        if (CollUtil.isNotEmpty(expenseTypeCodes)) {
            expenseTypeMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByCodes(new ArrayList<>(expenseTypeCodes))).stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
        }
        if (CollUtil.isNotEmpty(projectThemeCodes)) {
            projectThemeMap = FeignUtil.data(projectThemeClient.getList(new ArrayList<>(projectThemeCodes))).stream().collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));
        }
        // The fiscal year is read from the first four characters of each time code. One calendar
        // request per distinct year then fetches month-level fiscal data from 1 January to 31
        // December of that year.
        List<String> yearList = timeList.stream().map(item -> item.substring(0, 4)).distinct().collect(Collectors.toList());
        List<CalendarFiscalInfoAndDaysVO> calendarFiscalInfoAndDays = new ArrayList<>();
        for (String year : yearList) {
            CalendarFiscalInfoAndDaysDTO calendarFiscalInfoAndDaysDTO = new CalendarFiscalInfoAndDaysDTO();
            calendarFiscalInfoAndDaysDTO.setTimeDimension(TimeDimension.MONTH);
            calendarFiscalInfoAndDaysDTO.setStartDate(LocalDate.of(Integer.parseInt(year), 1, 1));
            calendarFiscalInfoAndDaysDTO.setEndDate(LocalDate.of(Integer.parseInt(year), 12, 31));
            List<CalendarFiscalInfoAndDaysVO> data = FeignUtil.data(settingsRelatedClient.getFiscalInfoAndDays(calendarFiscalInfoAndDaysDTO));
            calendarFiscalInfoAndDays.addAll(data);
        }
        for (BudgetDimensionsControl budgetDimensionsControl : list) {
            if (StringUtils.isNotBlank(budgetDimensionsControl.getBudgetTemplateCode())) {
                budgetDimensionsControl.setBudgetTemplateName(leTemplateMap.get(budgetDimensionsControl.getBudgetTemplateCode()));
                // A template code that gives a blank name from the LE dictionary is looked up
                // again in the AOP dictionary.
                if (StrUtil.isBlank(budgetDimensionsControl.getBudgetTemplateName())) {
                    budgetDimensionsControl.setBudgetTemplateName(aopTemplateMap.get(budgetDimensionsControl.getBudgetTemplateCode()));
                }
            }
            // The shape of the time code picks the fiscal level: four characters mean a year, a Q
            // means a quarter, an H means a half year, and anything else means a month. Quarter
            // and half-year codes are compared from the sixth character on, so the fifth character
            // is skipped.
            if (budgetDimensionsControl.getTime().length() == 4) {
                CalendarFiscalInfoAndDaysVO calendarFiscalInfoAndDaysVO = calendarFiscalInfoAndDays.stream().filter(item -> item.getFiscalYearCode().equals(budgetDimensionsControl.getTime())).findFirst().orElse(null);
                if (calendarFiscalInfoAndDaysVO != null) {
                    budgetDimensionsControl.setTimeName(calendarFiscalInfoAndDaysVO.getFiscalYearDesc());
                }
            } else if  (budgetDimensionsControl.getTime().contains("Q")) {
                CalendarFiscalInfoAndDaysVO calendarFiscalInfoAndDaysVO = calendarFiscalInfoAndDays.stream().filter(item -> item.getFiscalYearCode().equals(budgetDimensionsControl.getTime().substring(0, 4)) && item.getFiscalQuarterCode().equals(budgetDimensionsControl.getTime().substring(5))).findFirst().orElse(null);
                if (calendarFiscalInfoAndDaysVO != null) {
                    budgetDimensionsControl.setTimeName(calendarFiscalInfoAndDaysVO.getFiscalQuarterDesc());
                }
            } else if (budgetDimensionsControl.getTime().contains("H")) {
                CalendarFiscalInfoAndDaysVO calendarFiscalInfoAndDaysVO = calendarFiscalInfoAndDays.stream().filter(item -> item.getFiscalYearCode().equals(budgetDimensionsControl.getTime().substring(0, 4)) && item.getFiscalHalfYearCode().equals(budgetDimensionsControl.getTime().substring(5))).findFirst().orElse(null);
                if (calendarFiscalInfoAndDaysVO != null) {
                    budgetDimensionsControl.setTimeName(calendarFiscalInfoAndDaysVO.getFiscalHalfYearDesc());
                }
            } else {
                // Months are compared as integers, so the time code 123407 matches a fiscal month
                // code of either 7 or 07 in fiscal year 1234.
                CalendarFiscalInfoAndDaysVO calendarFiscalInfoAndDaysVO = calendarFiscalInfoAndDays.stream().filter(item -> item.getFiscalYearCode().equals(budgetDimensionsControl.getTime().substring(0, 4)) && Integer.parseInt(item.getFiscalMonthCode()) == Integer.parseInt(budgetDimensionsControl.getTime().substring(4))).findFirst().orElse(null);
                if (calendarFiscalInfoAndDaysVO != null) {
                    budgetDimensionsControl.setTimeName(calendarFiscalInfoAndDaysVO.getFiscalMonthDesc());
                }
            }
            // When no calendar entry matched, the raw time code is used as the name.
            if (StringUtils.isEmpty(budgetDimensionsControl.getTimeName())) {
                budgetDimensionsControl.setTimeName(budgetDimensionsControl.getTime());
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getNewProduct())) {
                // The new product flag is named through the YesOrNo enum, and the supply type
                // through the supply_type dictionary below.
                budgetDimensionsControl.setNewProductName(YesOrNo.getNameByCode(budgetDimensionsControl.getNewProduct()));
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getSupplyType())) {
                budgetDimensionsControl.setSupplyTypeName(supplyTypeMap.get(budgetDimensionsControl.getSupplyType()));
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getBoCode())) {
                budgetDimensionsControl.setBoName(boMap.get(budgetDimensionsControl.getBoCode()));
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getHierarchyCode())) {
                budgetDimensionsControl.setHierarchyName(hierarchyMap.get(budgetDimensionsControl.getHierarchyCode()));
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getDistributorCode())) {
                budgetDimensionsControl.setDistributorName(distributorMap.get(budgetDimensionsControl.getDistributorCode()));
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getAccountGroupCode())) {
                budgetDimensionsControl.setAccountGroupName(accountGroupMap.get(budgetDimensionsControl.getAccountGroupCode()));
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getChannelCode())) {
                budgetDimensionsControl.setChannelName(channelMap.get(budgetDimensionsControl.getChannelCode()));
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getSeriesCode())) {
                budgetDimensionsControl.setSeriesName(seriesMap.get(budgetDimensionsControl.getSeriesCode()));
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getSkuCode())) {
                budgetDimensionsControl.setSkuName(skuMap.get(budgetDimensionsControl.getSkuCode()));
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getBudgetTypeCode())) {
                budgetDimensionsControl.setBudgetTypeName(budgetTypeMap.get(budgetDimensionsControl.getBudgetTypeCode()));
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getExpenseTypeCode())) {
                budgetDimensionsControl.setExpenseTypeName(expenseTypeMap.get(budgetDimensionsControl.getExpenseTypeCode()));
            }
            if (StringUtils.isNotEmpty(budgetDimensionsControl.getProjectThemeCode())) {
                budgetDimensionsControl.setProjectThemeName(projectThemeMap.get(budgetDimensionsControl.getProjectThemeCode()));
            }
        }
    }

    /**
     * 分配维度报表分页查询
     */
    public PageResult<BudgetReportVO> selectAllocationReportPage(BudgetReportDTO dto) {
        // The tax flag comes from a system parameter and is stored on the DTO for the report
        // query.
        dto.setIsWithTax(FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax")));
        // Only hierarchies the current user may see for the function code are reported; with none,
        // an empty page is returned.
        List<String> hierarchyCodes = FeignUtil.data(sysClient.getDeptCodesFromUserByFuncCodes(Arrays.asList(dto.getFunctionCode()), getTokenUser().getUserId(), null));
        if (CollUtil.isEmpty(hierarchyCodes)) {
            return PageResult.restPage(new ArrayList<>());
        }
        // Requested hierarchy codes are intersected with the permitted ones, keeping the permitted
        // order; with no request, all permitted codes are used. For example, permitted [A, B, C]
        // and requested [B, D] give [B].
        dto.setHierarchyCode(CollUtil.isEmpty(dto.getHierarchyCode()) ? hierarchyCodes : hierarchyCodes.stream().filter(item -> dto.getHierarchyCode().contains(item)).collect(Collectors.toList()));
        // An empty intersection means nothing is visible, so an empty page is returned.
        if (CollUtil.isEmpty(dto.getHierarchyCode())) {
            return PageResult.restPage(new ArrayList<>());
        }
        List<BudgetReportVO> list = budgetDimensionsAllocationMapper.selectAllocationReportList(dto);
        // Without a positive page size, the list is taken as the full result and its size is the
        // total. Otherwise a separate count query gives the total across pages.
        Long count = (long) list.size();
        if (dto.getPageSize() != null && dto.getPageSize() > 0) {
            count = budgetDimensionsAllocationMapper.selectAllocationReportCount(dto);
        }
        return getBudgetReportVOPageResult(dto, list, count);
    }

    /**
     * 根据年份获取月份编码
     * @param year 年份
     * @return 月份编码
     */
    private List<BudgetDimensionListDTO> getMonth(String year) {
        // Month nodes are read at tree level 3 under the year code. Each month code is then
        // rewritten as year times 100 plus month, so year 1234 and month code 7 give 123407, the
        // form compared against allocation times in the control report.
        List<BudgetDimensionListDTO> monthList = dimensionHandlerStrategy.getStrategy("time").getChildDataTreeByCodeAndLevel(year, 3);
        monthList.forEach(e -> e.setCode(String.valueOf(Integer.parseInt(year) * 100 + Integer.parseInt(e.getCode()))));
        return monthList;
    }

    /**
     * 控制维度报表分页查询
     */
    public PageResult<BudgetReportVO> selectControlReportPage(BudgetReportDTO dto) {
        dto.setIsWithTax(FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax")));

        // Permissions here use hierarchy chain codes rather than plain department codes; with
        // none, the report is empty.
        List<String> hierarchyChainCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(List.of(dto.getFunctionCode()),  getTokenUser().getUserId()));

        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return PageResult.restPage(new ArrayList<>());
        }
        // The auth SQL limits the dimensions.hierarchy_code column to descendants of the permitted
        // chains and is carried on the DTO into the report query.
        String authSql = HierarchySqlBuilder.buildHierarchySql("dimensions.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        dto.setAuthSql(authSql);
        // Paging parameters come from the DTO; the mapper fills the page with both the records and
        // the total.
        Page<BudgetReportVO> page = MybatisPlusUtil.startPage(dto);
        IPage<BudgetReportVO> data = budgetDimensionsControlMapper.selectControlReportList(page, dto);
        // Amounts are filled only when the page has records, so an empty page skips the month and
        // amount queries.
        if (CollUtil.isNotEmpty(data.getRecords())) {
            // 获取月份编码
            List<BudgetDimensionListDTO> monthList = getMonth(dto.getBudgetYear());
            // 所有的控制维度id
            List<Long> controlDimensionIds = data.getRecords().stream().flatMap(item -> Arrays.stream(item.getControlIds().split(","))).map(Long::valueOf).distinct().collect(Collectors.toList());
            // A blank version reads live available and occupied amounts; any other version reads
            // the snapshot table for that version. Each record's controlIds is a comma-separated
            // id list, for example "11,12", and the ids of the whole page are queried together.
            if (StringUtils.isBlank(dto.getVersion())) {
                // 所有的可用量
                Map<Long, List<BudgetAvailableTs>> budgetAvailableTsMap = budgetAvailableTsMapper.selectAvailableTsByControlDimensionIdsGroupByAllocationTime(controlDimensionIds).stream().collect(Collectors.groupingBy(BudgetAvailableTs::getControlDimensionId));
                // 所有的已占用量
                Map<Long, List<BudgetOccupyTs>> budgetOccupyTsMap = budgetOccupyTsMapper.selectOccupyTsByControlDimensionIdsGroupByAllocationTime(controlDimensionIds).stream().collect(Collectors.groupingBy(BudgetOccupyTs::getControlDimensionId));
                // Each record merges the amounts of all its control ids before spreading them over
                // the months.
                for (BudgetReportVO budgetReportVO : data.getRecords()) {
                    List<BudgetAvailableTs> budgetAvailableTsList = new ArrayList<>();
                    List<BudgetOccupyTs> budgetOccupyTsList = new ArrayList<>();
                    for (String s : budgetReportVO.getControlIds().split(",")) {
                        Long controlDimensionId = Long.valueOf(s);
                        if (budgetAvailableTsMap.containsKey(controlDimensionId)) {
                            budgetAvailableTsList.addAll(budgetAvailableTsMap.get(controlDimensionId));
                        }if (budgetOccupyTsMap.containsKey(controlDimensionId)) {
                            budgetOccupyTsList.addAll(budgetOccupyTsMap.get(controlDimensionId));
                        }
                    }
                    // Amounts are keyed by allocation time with the first entry kept. So when two
                    // control ids of one record hold the same month, only the first value appears;
                    // values are not summed here.
                    Map<String, BigDecimal> collect = budgetAvailableTsList.stream().collect(Collectors.toMap(BudgetAvailableTs::getAllocationTime, BudgetAvailableTs::getAvailableTs, (o1, o2) -> o1));
                    // Occupied rows with a blank allocation time are dropped before keying.
                    Map<String, BudgetOccupyTs> collect1 = budgetOccupyTsList.stream().filter(item -> StringUtils.isNotBlank(item.getAllocationTime())).collect(Collectors.toMap(BudgetOccupyTs::getAllocationTime, Function.identity(), (o1, o2) -> o1));
                    List<BudgetReportTsVO> importTsList = new ArrayList<>();
                    List<BudgetReportTsVO> occupyTsList = new ArrayList<>();
                    // Every month of the year gets one entry in both lists, in the order getMonth
                    // returns them, with zero where no amount exists. Each record therefore always
                    // carries a full set of months.
                    for (BudgetDimensionListDTO budgetDimensionListDTO : monthList) {
                        BigDecimal availableTs = collect.get(budgetDimensionListDTO.getCode());
                        importTsList.add(new BudgetReportTsVO(budgetDimensionListDTO.getCode(), availableTs == null ? BigDecimal.ZERO : availableTs));
                        if (collect1.containsKey(budgetDimensionListDTO.getCode())) {
                            // getOccupyTs receives the tax flag to choose the amount with or
                            // without tax.
                            BigDecimal occupyTs = collect1.get(budgetDimensionListDTO.getCode()).getOccupyTs(dto.getIsWithTax());
                            occupyTsList.add(new BudgetReportTsVO(budgetDimensionListDTO.getCode(), occupyTs));
                        } else {
                            occupyTsList.add(new BudgetReportTsVO(budgetDimensionListDTO.getCode(), BigDecimal.ZERO));
                        }
                    }
                    budgetReportVO.setImportTsList(importTsList);
                    budgetReportVO.setOccupyTsList(occupyTsList);
                }
            } else {
                // 历史版本的 控制维度id 对应的快照表数据
                Map<Long, List<BudgetSnapshotData>> collect = budgetSnapshotDataMapper.selectByColtrolDimensionIds(dto.getVersion(), controlDimensionIds).stream().collect(Collectors.groupingBy(BudgetSnapshotData::getControlDimensionId));
                // Snapshot rows are grouped by control id once for the page, then merged per
                // record as in the live branch.
                for (BudgetReportVO budgetReportVO : data.getRecords()) {
                    List<BudgetSnapshotData> budgetSnapshotDataArrayList = new ArrayList<>();
                    for (String s : budgetReportVO.getControlIds().split(",")) {
                        Long controlDimensionId = Long.valueOf(s);
                        if (collect.containsKey(controlDimensionId)) {
                            budgetSnapshotDataArrayList.addAll(collect.get(controlDimensionId));
                        }
                    }
                    // Rows are keyed by allocation time, with the first kept on duplicates.
                    Map<String, BudgetSnapshotData> collect1 = budgetSnapshotDataArrayList.stream().collect(Collectors.toMap(BudgetSnapshotData::getAllocationTime, Function.identity(), (o1, o2) -> o1));

                    List<BudgetReportTsVO> importTsList = new ArrayList<>();
                    List<BudgetReportTsVO> occupyTsList = new ArrayList<>();
                    for (BudgetDimensionListDTO budgetDimensionListDTO : monthList) {
                        BudgetSnapshotData budgetSnapshotData = collect1.get(budgetDimensionListDTO.getCode());
                        if (budgetSnapshotData != null) {
                            // The snapshot available amount is used as stored, while a null
                            // occupied amount becomes zero below.
                            importTsList.add(new BudgetReportTsVO(budgetDimensionListDTO.getCode(), budgetSnapshotData.getAvailableTs()));
                            BigDecimal occupyTs = budgetSnapshotData.getOccupyTsWithTax();
                            // Only the flag value "1" selects the amount with tax; any other
                            // value, including null, selects the amount without tax.
                            if (!"1".equals(dto.getIsWithTax())){
                                occupyTs = budgetSnapshotData.getOccupyTsWithoutTax();
                            }
                            occupyTsList.add(new BudgetReportTsVO(budgetDimensionListDTO.getCode(), occupyTs == null ? BigDecimal.ZERO : occupyTs));
                        } else {
                            // Months without snapshot data get zero for both amounts.
                            importTsList.add(new BudgetReportTsVO(budgetDimensionListDTO.getCode(), BigDecimal.ZERO));
                            occupyTsList.add(new BudgetReportTsVO(budgetDimensionListDTO.getCode(), BigDecimal.ZERO));
                        }
                    }
                    budgetReportVO.setImportTsList(importTsList);
                    budgetReportVO.setOccupyTsList(occupyTsList);
                }
            }
        }
        return PageResult.restPage(data);
    }

    /**
     * Returns the control-level available amounts for a year with occupied amounts filled in. Each
     * occupied row is matched to the first available row with the same allocation dimension id,
     * when it has one; otherwise the match is on control id and allocation time. Unmatched
     * occupied rows are ignored, and available rows without a match keep their occupied fields
     * unchanged. The available list is scanned once for each occupied row, so the cost grows with
     * the product of the two sizes.
     */
    public List<BudgetAvailableTsVO> selectControlTsList(String year) {
        List<BudgetAvailableTsVO> budgetAvailableTsVOS = budgetDimensionsControlMapper.selectControlTsList(year);
        List<BudgetOccupyTs> budgetOccupyTsList = budgetOccupyTsMapper.getOccupyTsByYearGroupByAllocationDimensionId(year);
        for (BudgetOccupyTs budgetOccupyTs : budgetOccupyTsList) {
            BudgetAvailableTsVO budgetAvailableTsVO = budgetAvailableTsVOS.stream().filter(item -> {
                if (budgetOccupyTs.getAllocationDimensionId() != null) {
                    return budgetOccupyTs.getAllocationDimensionId().equals(item.getAllocationDimensionId());
                } else {
                    return item.getControlDimensionId().equals(budgetOccupyTs.getControlDimensionId()) && item.getAllocationTime().equals(budgetOccupyTs.getAllocationTime());
                }
            }).findFirst().orElse(null);
            if (budgetAvailableTsVO != null) {
                budgetAvailableTsVO.setOccupyTsWithoutTax(budgetOccupyTs.getTsWithoutTax());
                budgetAvailableTsVO.setOccupyTsWithTax(budgetOccupyTs.getTsWithTax());
            }
        }
        return budgetAvailableTsVOS;
    }

    /**
     * Builds a page result from an already fetched list and total. A missing real page size is
     * taken as 1, so the total page count equals the row count; for example, 7 rows give 7 pages.
     */
    private PageResult<BudgetReportVO> getBudgetReportVOPageResult(BudgetReportDTO dto, List<BudgetReportVO> list, Long count) {
        Integer realSize = Optional.ofNullable(dto.getRealPageSize()).orElse(1);
        PageResult<BudgetReportVO> pageResult = new PageResult<>();
        pageResult.setCurrent(dto.getCurrent());
        pageResult.setPageSize(realSize);
        pageResult.setDatas(list);
        pageResult.setTotal(count);
        // The division rounds up. For example, 25 rows with page size 10 gives 3.
        pageResult.setTotalPage((count + realSize - 1) / realSize);
        return pageResult;
    }

    /**
     * 查询预算分配维度表字段下拉数据
     *
     * @param dto dto
     * @param dimensionType 维度类型
     * @return 下拉对象
     */
    public List<BudgetSelectorVO> getAllocationDimensionList(BudgetDimensionsDataDTO dto, BudgetTemplateEnum dimensionType) {
        // Both field names are turned into snake case, for example budgetTypeCode becomes
        // budget_type_code, to name the code and name columns the mapper selects.
        dto.setFieldCodeName(StrUtil.toUnderlineCase(dimensionType.getFieldCodeName()));
        dto.setFieldName(StrUtil.toUnderlineCase(dimensionType.getFieldName()));
        // Null rows and rows with a blank value are removed from the selector options.
        return budgetDimensionsAllocationMapper.getAllocationDimensionField(dto).stream().filter(item -> item != null && StringUtils.isNotBlank(item.getValue())).collect(Collectors.toList());
    }

    /**
     * Loads control records by id and copies their same-named properties into VOs. When the id
     * list is null or empty, MyBatis-Plus leaves out the in condition, so every control record is
     * returned.
     */
    public List<BudgetDimensionsControlVO> selectBudgetDimensionsControlList(BudgetControlListQueryDTO dto) {
        return budgetDimensionsControlMapper.selectList(new LambdaQueryWrapper<BudgetDimensionsControl>().in(CollUtil.isNotEmpty(dto.getControlDimensionIds()), EntityImpl::getId, dto.getControlDimensionIds()))
                .stream().map(item -> BeanUtil.copyProperties(item, BudgetDimensionsControlVO.class)).collect(Collectors.toList());
    }
}
