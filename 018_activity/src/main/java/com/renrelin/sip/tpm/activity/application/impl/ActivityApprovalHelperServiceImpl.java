/*
 * Backs the approval side of activity budget requests. Most query methods pass straight through to
 * the activity services or the budget client. The budget-dimension methods first work out years
 * from the chosen activities' expense dates. They then ask the budget service, per year, whether a
 * dimension has an allocation granularity, and use that to decide which columns and dictionary
 * items to offer. exportApprovalList turns the list filters into a workflow task query for the
 * current user's pending activity tasks and loads the matching activity rows. It enriches the rows
 * with lookups fetched once up front, then streams an Excel sheet to the HTTP response.
 */
package com.renrelin.sip.tpm.activity.application.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtArrayContainsDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskDuePageDto;
import com.renrelin.mp.flow.api.task.dto.FlowTaskInfoPageDto;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.closure.vo.ClosureActivityRuleSettingVO;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.StoreClient;
import com.renrelin.sip.dataCenter.dto.DictItemQueryDto;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.StoreVO;
import com.renrelin.sip.enums.ExtArrayFieldKeyEnum;
import com.renrelin.sip.feign.client.FcClient;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.DeptVO;
import com.renrelin.sip.tpm.activity.application.ActivityApprovalHelperService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityWarnInfo;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityWarnInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityChangeService;
import com.renrelin.sip.tpm.activity.domain.activity.service.ActivityService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.dto.MaterialListDTO;
import com.renrelin.sip.tpm.activity.dto.query.ActivityAdjustLogQuery;
import com.renrelin.sip.tpm.activity.dto.query.ActivityListQuery;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityAdjustLogVO;
import com.renrelin.sip.tpm.activity.vo.ActivityApprovalListExportVO;
import com.renrelin.sip.tpm.activity.vo.ActivityBudgetUsageVO;
import com.renrelin.sip.tpm.activity.vo.ActivityHisListVO;
import com.renrelin.sip.tpm.activity.vo.ActivityRepeatedlyListVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetUsageBatchCommonDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetUsageBatchDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetUsageBatchVO;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.tpm.budget.vo.ProjectBudgetUsageBatchVO;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 活动预算申请
 *
 */
@Service
public class ActivityApprovalHelperServiceImpl extends BaseApplicationService implements ActivityApprovalHelperService {
    @Resource
    private ActivityInfoMapper activityInfoMapper;
    @Resource
    private ProjectInfoMapper projectInfoMapper;
    /**
     * Source of the adjustment-log paging used by getActivityChangeValueList; the result is
     * returned without further filtering here.
     */
    @Resource
    private ActivityChangeService activityChangeServiceImpl;
    @Resource
    private ActivityService activityService;
    @Resource
    private BudgetClient budgetFeign;
    @Resource
    private DictUtil dictUtil;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private SysClient sysClient;
    @Resource
    private WorkflowUtil workflowUtil;
    /**
     * Supplies the business-zone id-to-name BiMap used to label export rows.
     */
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    @Resource
    private FcClient fcClient;
    @Resource
    private StoreClient storeClient;
    /**
     * Warning rows are read per activity id during export and regrouped by activity item id.
     */
    @Resource
    private ActivityWarnInfoMapper activityWarnInfoMapper;
    /**
     * Resolves material tag ids into company and personal tags for the product column of the
     * export.
     */
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    /**
     * Returns closure rule settings keyed by the composite expense&&channel&&businessZone keys
     * built in the export.
     */
    @Resource
    private ActivityClosureClient activityClosure;

    /**
     * 查询调整变化
     *
     */
    @Override
    public IPage<ActivityAdjustLogVO> getActivityChangeValueList(ActivityAdjustLogQuery query) {
        // Paging, sorting and filtering all come from the query object as passed in.
        return this.activityChangeServiceImpl.getActivityChangeValueList(query);
    }

    /**
     * 查询历史活动信息列表
     *
     * @param activityId
     * @return
     */
    @Override
    public List<ActivityHisListVO> queryHisList(Long activityId) {
        // History lookup is done entirely by ActivityService; no extra mapping happens here.
        return this.activityService.queryHisList(activityId);
    }

    /**
     * 查询重复的有效活动
     */
    @Override
    public List<ActivityRepeatedlyListVO> queryRepeatedlyActivityList(Long activityId) {
        return this.activityService.queryRepeatedlyActivityList(activityId);
    }

    /**
     * 展示预算控制
     *
     */
    @Override
    public List<ActivityBudgetUsageVO> showBudget(String activityCode, String functionCode) {
        // Both codes are forwarded unchanged; budget usage rows are built by ActivityService.
        return this.activityService.showBudget(activityCode, functionCode);
    }

    /**
     * 根据部门获取组织树
     *
     * @return
     */
    @Override
    public HierarchyVO getApprovalHierarchyTree() {
        // The caller's top-level department is looked up by function code "202". When none comes
        // back, Asserts.fail is called with a no-permission message. The customer hierarchy tree
        // is then fetched for that department's code.
        DeptVO dept = FeignUtil.data(this.sysClient.getDepTopLevelByFunCode("202"));
        Asserts.fail(dept == null, "您没有权限查看此数据");
        return FeignUtil.data(this.customerRelatedClient.byHierarchyTree(dept.getDeptCode()));
    }

    /**
     * 查询重复的有效活动
     *
     * @return
     */
    @Override
    public List<ActivityRepeatedlyListVO> queryRepeatedlyActivityListByIds(List<Long> ids) {
        // Same check as queryRepeatedlyActivityList, but for a batch of activity ids in one call.
        return activityService.queryRepeatedlyActivityListByIds(ids);
    }

    /**
     * 预算使用年份
     *
     * @return
     */
    @Override
    public List<String> getApprovalBudgetYear() {
        // Years are whatever the budget service reports; FeignUtil.data unwraps the remote
        // response body.
        return FeignUtil.data(this.budgetFeign.year());
    }

    /**
     * 查询预算使用金额（按维度）
     *
     * @param dto
     * @return
     */
    @Override
    public List<BudgetUsageBatchVO> batchBudgetUsage(BudgetUsageBatchDTO dto) {
        // The DTO is forwarded unchanged, so dimension filters are applied by the budget service.
        return FeignUtil.data(this.budgetFeign.batchBudgetUsage(dto));
    }

    @Override
    public List<ProjectBudgetUsageBatchVO> batchProjectBudgetUsage(BudgetUsageBatchDTO dto) {
        // Usage rows come from the budget service without project names. The names are filled from
        // the local project table with a single IN query over the distinct project codes. A code
        // with no project row leaves that item's name null.
        List<ProjectBudgetUsageBatchVO> result = FeignUtil.data(this.budgetFeign.batchProjectBudgetUsage(dto));
        List<String> projectCodeList = result.stream().map(ProjectBudgetUsageBatchVO::getProjectCode).distinct().collect(Collectors.toList());
        Map<String, String> projectMap = this.projectInfoMapper.selectList(Wrappers.<ProjectInfo>lambdaQuery().in(ProjectInfo::getProjectCode, projectCodeList)).stream().collect(Collectors.toMap(ProjectInfo::getProjectCode, ProjectInfo::getProjectName));
        result.forEach( item -> item.setProjectName(projectMap.get(item.getProjectCode())));
        return result;
    }

    /**
     * 根据字典类型查询字典项
     *
     * @param dto 请求参数
     * @return 字典项列表
     */
    @Override
    public List<CommonVO> getDimensionMetadataList(BudgetUsageBatchCommonDTO dto) {
        // Picks the option source for one dimension. "year" is derived from the activities. "time"
        // and "hierarchy" return their whole dictionary. budgetType, materialSeries and channel
        // return dictionary items limited by the configured allocation granularity. Any other type
        // yields an empty list.
        switch (dto.getType()) {
            case "year":
                List<String> yearList = this.getYearByActivity(dto.getActivityCodeList());
                return yearList.stream().map(item -> new CommonVO(item, item)).collect(Collectors.toList());
            case "time":
                return this.selectDic("budget_control_time", false, dto);
            case "hierarchy":
                return this.selectDic("area", false, dto);
            case "budgetType":
                return this.selectDic("budget_control_subject_new", true, dto);
            case "materialSeries":
                return this.selectDic("budget_material_series_new", true, dto);
            case "channel":
                return this.selectDic("budget_channel", true, dto);
            default:
                return new ArrayList<>();
        }
    }

    @Override
    public List<CommonVO> getDimensionList(BudgetUsageBatchCommonDTO dto) {
        // Builds the column list for the budget usage table in the order added here. Time,
        // organisation and budget always come first. Product and channel appear only when allowed
        // by the setting checks below. The four amount columns always close the list.
        List<CommonVO> result = new ArrayList<>();
        CommonVO time = new CommonVO("time", "时间");
        result.add(time);
        CommonVO hierarchy = new CommonVO("hierarchy", "组织");
        result.add(hierarchy);
        CommonVO budgetType = new CommonVO("budgetType", "预算");
        result.add(budgetType);
        boolean materialSeriesExist = false;
        boolean channelExist = false;
        // Both optional dimensions are checked across every year any selected activity touches. A
        // dimension is enabled if at least one of those years configures it.
        List<String> yearList = this.getYearByActivity(dto.getActivityCodeList());
        for (String year : yearList) {
            // Each year costs two remote calls. The loop stops as soon as both dimensions are
            // found. For years [2023, 2024] where 2023 already configures both, 2024 is never
            // queried.
            DimensionSettingVO materialSeriesSettingVO = FeignUtil.data(budgetFeign.getDimensionSetting("materialSeries", year));
            // 已配置分配粒度则支持该维度
            if (null != materialSeriesSettingVO.getAllocationGranularity()) {
                materialSeriesExist = true;
            }
            DimensionSettingVO channelSettingVO = FeignUtil.data(budgetFeign.getDimensionSetting("channel", year));
            // 已配置分配粒度则支持该维度
            if (null != channelSettingVO.getAllocationGranularity()) {
                channelExist = true;
            }
            // 同时存在跳出
            if (materialSeriesExist && channelExist) {
                // Once both flags are true, later years cannot change the result.
                break;
            }
        }
        if (materialSeriesExist) {
            CommonVO materialSeries = new CommonVO("materialSeries", "产品");
            result.add(materialSeries);
        }
        if (channelExist) {
            CommonVO channel = new CommonVO("channel", "渠道");
            result.add(channel);
        }
        CommonVO total = new CommonVO("total", "总预算");
        result.add(total);
        CommonVO approved = new CommonVO("approved", "已使用");
        result.add(approved);
        CommonVO pending = new CommonVO("pending", "在途申请(不含本次)");
        result.add(pending);
        CommonVO currentApply = new CommonVO("currentApply", "本次申请");
        result.add(currentApply);
        return result;
    }

    /**
     * 查询字典
     *
     * @param categoryCode 字典类型
     * @param filter       是否需要过滤
     * @param dto          请求参数
     * @return 字典列表
     */
    private List<CommonVO> selectDic(String categoryCode, boolean filter, BudgetUsageBatchCommonDTO dto) {
        // Loads a whole dictionary category as value/display-name pairs. When filter is true, only
        // items at or above the coarsest configured granularity are kept.
        DictItemQueryDto dicDto = new DictItemQueryDto();
        dicDto.setCategoryCode(categoryCode);
        // Every dictionary item becomes a CommonVO whose value is the item value and whose label
        // is its display name.
        List<CommonVO> list = this.dictUtil.listDictItem(1L, dicDto).stream().map(item -> new CommonVO(item.getItemValue(), item.getDisplayName())).collect(Collectors.toList());
        // The time and hierarchy categories take this path and are returned unfiltered.
        if (Boolean.FALSE.equals(filter)) {
            return list;
        }
        // Granularity is read for dto.getType(), the same key that chose this category in
        // getDimensionMetadataList. Years with no granularity configured are dropped before the
        // minimum is taken.
        List<String> yearList = this.getYearByActivity(dto.getActivityCodeList());
        List<Integer> levelList = yearList.stream().map(item -> {
            DimensionSettingVO dimensionSettingVO = FeignUtil.data(budgetFeign.getDimensionSetting(dto.getType(), item));
            return dimensionSettingVO.getAllocationGranularity();
        }).filter(Objects::nonNull).map(level -> Integer.valueOf(level)).collect(Collectors.toList());
        // The smallest level across years decides the cut. With levels 2 and 3 the minimum is 2,
        // so items valued "1", "2", "3" become "2", "3". Item values must parse as integers, or
        // Integer.parseInt throws NumberFormatException.
        Optional<Integer> min = levelList.stream().min(Integer::compareTo);
        if (min.isPresent()) {
            int minValue = min.get();
            return list.stream().filter(item -> Integer.parseInt(item.getValue()) >= minValue).collect(Collectors.toList());
        }
        // When no year configures a granularity, the dimension offers no items at all.
        return new ArrayList<>();
    }

    /**
     * Only non-deleted activities (deleted = 0) with the given codes are read. Their expense start
     * years are followed by their end years, de-duplicated and returned as strings. An activity
     * from 2023-11 to 2024-02 gives ["2023", "2024"]. One spanning 2022 to 2024 gives only "2022"
     * and "2024", because middle years are not added.
     */
    private List<String> getYearByActivity(List<String> activityCodeList) {
        List<ActivityInfo> activityInfoList = this.activityInfoMapper.selectList(Wrappers.<ActivityInfo>lambdaQuery()
                .in(ActivityInfo::getActivityCode, activityCodeList)
                .eq(ActivityInfo::getDeleted, 0));
        List<Integer> startYearList = activityInfoList.stream().map(item -> item.getExpenseStartDate().getYear()).collect(Collectors.toList());
        List<Integer> endYearList = activityInfoList.stream().map(item -> item.getExpenseEndDate().getYear()).collect(Collectors.toList());
        startYearList.addAll(endYearList);
        return startYearList.stream().distinct().map(String::valueOf).collect(Collectors.toList());
    }

    /**
     * 导出任务列表
     *
     * @param query query
     */
    @Override
    public void exportApprovalList(ActivityListQuery query, HttpServletResponse response) {
        // The business zone comes from the request context and, when present, limits tasks to that
        // zone.
        Long requestBusinessZoneId = ServiceContext.getContext().getRequestBusinessZoneId();
        FlowTaskInfoPageDto flowTaskInfoPageDto = FlowTaskInfoPageDto.FlowTaskInfoListDtoBuilder.newBuilder().build();
        //当前用户
        TokenUser tokenUser = this.getTokenUser();
        //流程项目编码
        flowTaskInfoPageDto.setFlowProjectCode("activity");
        //查询参数
        flowTaskInfoPageDto.setAssigneeUserId(tokenUser.getUserId());
        // Each non-blank text filter becomes a LIKE condition on its own extension string field of
        // the flow instance. Blank or null filters add no condition.
        Optional.ofNullable(query.getActivityCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField2Like);
        Optional.ofNullable(query.getActivityName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField3Like);
        Optional.ofNullable(query.getProjectCode()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField4Like);
        Optional.ofNullable(query.getProjectName()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField5Like);
        Optional.ofNullable(query.getKeyword()).filter(StringUtils::isNotBlank).ifPresent(flowTaskInfoPageDto::setExtStringField7Like);
        //预警标签
        Optional.ofNullable(query.getWarnType()).filter(CollUtil::isNotEmpty).ifPresent(warnType -> {
            FlowInstanceExtArrayContainsDto flowInstanceExtArrayContainsDto = new FlowInstanceExtArrayContainsDto();
            flowInstanceExtArrayContainsDto.setKey(ExtArrayFieldKeyEnum.GUIDELINE.getCode());
            flowInstanceExtArrayContainsDto.setValues(warnType);
            flowTaskInfoPageDto.setExtArrayFieldContains(List.of(flowInstanceExtArrayContainsDto));
        });
        //业务域id
        Optional.ofNullable(requestBusinessZoneId).ifPresent(flowTaskInfoPageDto::setExtLongField1);
        //实际活动时间
        if (query.getActivityStartDate() != null && query.getActivityEndDate() != null) {
            LocalDate activityEndDate = query.getActivityEndDate();
            // 解决第二个日期居然不包含
            if (query.getActivityStartDate().isEqual(activityEndDate)) {
                // With start and end on the same day D, both bounds would be D 00:00. Moving the
                // upper bound to D+1 00:00 widens the range. Otherwise the upper bound stays at
                // midnight starting the end date.
                activityEndDate = activityEndDate.plusDays(1);
            }
            flowTaskInfoPageDto.setExtDateField1Le(Date.from(activityEndDate.atStartOfDay(ZoneId.systemDefault()).toInstant()));
            flowTaskInfoPageDto.setExtDateField2Ge(Date.from(query.getActivityStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }
        // "Y" filters ExtLongField5 to 1 and "N" to 0. Any other value adds no condition.
        if (StringUtils.isNotBlank(query.getIsReject())) {
            if (query.getIsReject().equals("Y")) {
                flowTaskInfoPageDto.setExtLongField5(BigDecimal.ONE.longValue());
            } else if (query.getIsReject().equals("N")) {
                flowTaskInfoPageDto.setExtLongField5(BigDecimal.ZERO.longValue());
            }
        }
        //排序
        if (StringUtils.isNotBlank(query.getSortField()) && StringUtils.isNotBlank(query.getSort())) {
            String sortField = null;
            if ("time".equals(query.getSortField())) {
                sortField = "instanceStartTime";
            } else if ("amount".equals(query.getSortField())) {
                sortField = "extLongField2";
            }
            if (sortField != null) {
                flowTaskInfoPageDto.setOrderField(sortField);
                flowTaskInfoPageDto.setOrderDirection(query.getSort());
            }
        } else {
            // With no sort requested, the newest instances come first.
            flowTaskInfoPageDto.setOrderField("instanceStartTime");
            flowTaskInfoPageDto.setOrderDirection("DESC");
        }
        if (StringUtils.isNotBlank(query.getApplyUserName())) {
            flowTaskInfoPageDto.setStarterUserNameLike(query.getApplyUserName());
        }
        // An empty task list calls Asserts.fail with a no-data message instead of producing an
        // empty sheet.
        List<FlowTaskDuePageDto> extDtoList = FeignUtil.data(fcClient.getPendingBusinessExts(flowTaskInfoPageDto));
        if (CollUtil.isEmpty(extDtoList)) {
            Asserts.fail("暂无数据需要导出!");
        }
        // Only tasks whose ExtStringField2 is non-null feed the row query. The map keeps the first
        // task per business key. The business key is matched against the row id when the reject
        // details are read later.
        List<Long> businessKeys = extDtoList.stream().filter(item -> item.getExtStringField2() != null).map(FlowTaskDuePageDto::getBusinessKey).collect(Collectors.toList());
        Map<Long, FlowTaskDuePageDto> extDtoMap = extDtoList.stream().collect(Collectors.toMap(FlowTaskDuePageDto::getBusinessKey, Function.identity(), (v1, v2) -> v1));
        // The distinct hierarchy codes and activity ids below keep each remote call and IN query
        // to one entry per value, even when rows repeat them.
        List<ActivityApprovalListExportVO> exportVOList = activityInfoMapper.selectPendingList(businessKeys);
        List<String> hierarchyCodeList = exportVOList.stream().filter(Objects::nonNull).map(ActivityApprovalListExportVO::getHierarchyCode).distinct().collect(Collectors.toList());
        List<Long> activityIds = exportVOList.stream().filter(Objects::nonNull).map(ActivityApprovalListExportVO::getId).distinct().collect(Collectors.toList());
        // 根据区域/组织编码，查询组织名称
        List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodeList));
        Map<String, String> hierarchyMap = hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, HierarchyVO::getHierarchyName, (v1, v2) -> v1));
        // 创建一个门店导出VOmap
        List<String> uniqueStoreCodes = exportVOList.stream().filter(item -> CollUtil.isNotEmpty(item.getStoreList())).map(ActivityApprovalListExportVO::getStoreList).flatMap(Collection::stream).distinct().collect(Collectors.toList());
        Map<String, StoreVO> storeVOMap = FeignUtil.data(this.storeClient.queryStoreByCodes(uniqueStoreCodes)).stream().filter(Objects::nonNull).collect(Collectors.toMap(StoreVO::getStoreCode, Function.identity(), (v1, v2) -> v1));
        // 业务域Map
        BiMap<Long, String> buNameMap = this.businessZoneProperties.getBuNameMap();
        // Each dictionary map turns a stored code into a display name, and is loaded once for all
        // rows.
        Map<String, String> paymentMethodMap = dictUtil.getValueNameMap("payment_method");
        Map<String, String> storeChannelMap = dictUtil.getValueNameMap("store_channel");
        Map<String, String> materialRangeTypeMap = dictUtil.getValueNameMap("material_range_type");
        // Warnings are read per activity but grouped by activity item id, so each export row gets
        // only its own item's warnings.
        List<ActivityWarnInfo> activityWarnInfos = this.activityWarnInfoMapper.selectList(Wrappers.lambdaQuery(ActivityWarnInfo.class).in(ActivityWarnInfo::getActivityId, activityIds));
        Map<Long, List<ActivityWarnInfo>> warnInfoMap = activityWarnInfos.stream().distinct().collect(Collectors.groupingBy(ActivityWarnInfo::getActivityItemId));
        // 收集对应费用类型 渠道 业务域
        List<String> expenseAndChannelCodes = exportVOList.stream()
                .filter(item -> StringUtils.isNotBlank(item.getExpenseTypeName()) && StringUtils.isNotBlank(item.getChannelCode()))
                .map(item -> item.getExpenseTypeCode() + "&&" + item.getChannelCode() + "&&" + item.getBusinessZoneId()).distinct().collect(Collectors.toList());
        Map<String, ClosureActivityRuleSettingVO> stringClosureActivityRuleSettingVOMap = new HashMap<>();
        if (CollUtil.isNotEmpty(expenseAndChannelCodes)) {
            // Each key the closure service returns nothing for gets a setting with zero buffer
            // days. Those rows then use the activity end date itself as the deadline.
            Map<String, ClosureActivityRuleSettingVO> map = FeignUtil.data(activityClosure.queryClosureRuleSettingByExpenseAndChannelAndBuCodes(expenseAndChannelCodes));
            for (String expenseAndChannelCode : expenseAndChannelCodes) {
                if (map.get(expenseAndChannelCode) == null) {
                    ClosureActivityRuleSettingVO closureActivityRuleSettingVO = new ClosureActivityRuleSettingVO();
                    closureActivityRuleSettingVO.setBufferDays(0);
                    map.put(expenseAndChannelCode, closureActivityRuleSettingVO);
                }
            }
            stringClosureActivityRuleSettingVOMap.putAll(map);
        }
        // 适用产品包含的标签
        List<Long> tagIds = exportVOList.stream().filter(item -> CollUtil.isNotEmpty(item.getMaterialTag())).flatMap(item -> item.getMaterialTag().stream()).collect(Collectors.toList());
        MaterialTagScopeVO tagVO = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(tagIds, tagIds)));
        Map<Long, MaterialListDTO> tagMap = new HashMap<>();
        // Company tags go in first. Personal tags are added with putAll, so a personal tag with
        // the same id replaces the company entry. Each entry's code is the tag id as text.
        if (CollUtil.isNotEmpty(tagVO.getCompanyTagList())) {
            tagMap = tagVO.getCompanyTagList().stream().distinct().collect(Collectors.toMap(BaseVO::getId, item -> {
                MaterialListDTO materialListDTO = new MaterialListDTO();
                materialListDTO.setCode(item.getId().toString());
                materialListDTO.setName(item.getTagName());
                return materialListDTO;
            }, (v1, v2) -> v1));
        }
        if (CollUtil.isNotEmpty(tagVO.getPersonalTagList())) {
            tagMap.putAll(tagVO.getPersonalTagList().stream().distinct().collect(Collectors.toMap(BaseVO::getId, item -> {
                MaterialListDTO materialListDTO = new MaterialListDTO();
                materialListDTO.setCode(item.getId().toString());
                materialListDTO.setName(item.getTagName());
                return materialListDTO;
            }, (v1, v2) -> v1)));
        }
        // 获取是否参数设置
        String isHaveTax = FeignUtil.data(this.sysClient.getParamValueByCode("setAmountIncludesTax"));
        for (ActivityApprovalListExportVO vo : exportVOList) {
            // Zones missing from the BiMap get an empty name rather than null.
            vo.setBusinessZoneName(buNameMap.getOrDefault(vo.getBusinessZoneId(), ""));
            vo.setStatusName(ActivityStatusEnum.queryMsgByCode(vo.getStatus()));
            // 处理支付方式
            List<String> paymentMethodCode = JSONUtil.toList(vo.getPaymentMethod(), String.class);
            if (CollUtil.isNotEmpty(paymentMethodCode)) {
                vo.setPaymentMethod(paymentMethodCode.stream().map(paymentMethodMap::get).collect(Collectors.joining(",")));
            }
            if (StringUtils.isNotBlank(vo.getStoreChannel())) {
                vo.setStoreChannelName(storeChannelMap.get(vo.getStoreChannel()));
            }
            if (StringUtils.equalsIgnoreCase(isHaveTax, "0")) {
                vo.setStoreApplyAmount(vo.getStoreApplyAmountWithoutTax());
            } else if (StringUtils.equalsIgnoreCase(isHaveTax, "1")) {
                vo.setStoreApplyAmount(vo.getStoreApplyAmountWithTax());
            }
            vo.setApplyAmount(vo.getApplyAmountWithoutTax());
            // Only the first store in the row's list is shown, as "localName(code)". A store not
            // returned by the lookup leaves the column unset.
            if (CollUtil.isNotEmpty(vo.getStoreList())) {
                StoreVO storeVO = storeVOMap.get(vo.getStoreList().get(0));
                if (storeVO != null) {
                    vo.setStoreNameAndCode(storeVO.getStoreLocalName() + "(" + storeVO.getStoreCode() + ")");
                }
            }
            // These four store attributes hold JSON arrays of id/name objects. Each becomes its
            // names joined by commas, and an empty array becomes "".
            if (StringUtils.isNotBlank(vo.getStoreRetailAttribute())) {
                List<BaseIdNameVO> baseIdNameVOS = JSONUtil.toList(vo.getStoreRetailAttribute(), BaseIdNameVO.class);
                if (CollUtil.isNotEmpty(baseIdNameVOS)) {
                    vo.setStoreRetailAttribute(baseIdNameVOS.stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")));
                } else {
                    vo.setStoreRetailAttribute("");
                }
            }
            if (StringUtils.isNotBlank(vo.getStoreCityLevel())) {
                List<BaseIdNameVO> baseIdNameVOS = JSONUtil.toList(vo.getStoreCityLevel(), BaseIdNameVO.class);
                if (CollUtil.isNotEmpty(baseIdNameVOS)) {
                    vo.setStoreCityLevel(baseIdNameVOS.stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")));
                } else {
                    vo.setStoreCityLevel("");
                }
            }
            if (StringUtils.isNotBlank(vo.getStoreAreaLevel())) {
                List<BaseIdNameVO> baseIdNameVOS = JSONUtil.toList(vo.getStoreAreaLevel(), BaseIdNameVO.class);
                if (CollUtil.isNotEmpty(baseIdNameVOS)) {
                    vo.setStoreAreaLevel(baseIdNameVOS.stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")));
                } else {
                    vo.setStoreAreaLevel("");
                }
            }
            if (StringUtils.isNotBlank(vo.getStoreLocationAttribute())) {
                List<BaseIdNameVO> baseIdNameVOS = JSONUtil.toList(vo.getStoreLocationAttribute(), BaseIdNameVO.class);
                if (CollUtil.isNotEmpty(baseIdNameVOS)) {
                    vo.setStoreLocationAttribute(baseIdNameVOS.stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")));
                } else {
                    vo.setStoreLocationAttribute("");
                }
            }
            // Plan ratio is apply amount (already set to the without-tax value) divided by sales
            // forecast, to 4 decimals HALF_UP, then shown as a percentage. Apply 250 and forecast
            // 1000 give 0.2500, ×100 is 25.0000, printed "25%". A zero forecast gives "0%".
            vo.setPlanRatio(formatBigDecimal(vo.getSalesForecastAmount().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : vo.getApplyAmount().divide(vo.getSalesForecastAmount(), 4, RoundingMode.HALF_UP), true));
            // Tax rate, payment ceiling, customer and brand-side ratios are stored as fractions
            // and multiplied by 100, so "0.13" prints "13%". Ratio is already a percentage and
            // only gets the sign, so "15" prints "15%".
            vo.setTaxRate(formatBigDecimal(new BigDecimal(vo.getTaxRate()), true));
            vo.setPaymentCeiling(formatBigDecimal(new BigDecimal(vo.getPaymentCeiling()), true));
            vo.setRatio(formatBigDecimal(new BigDecimal(vo.getRatio()), false));
            vo.setCustomerRadio(formatBigDecimal(new BigDecimal(vo.getCustomerRadio()), true));
            vo.setBrandSideRadio(formatBigDecimal(new BigDecimal(vo.getBrandSideRadio()), true));
            // 处理预警标签
            List<ActivityWarnInfo> itemWarnInfoList = warnInfoMap.get(vo.getActivityItemId());
            if (CollUtil.isNotEmpty(itemWarnInfoList)) {
                List<ActivityWarnInfo> activityWarnInfos1 = itemWarnInfoList.stream().filter(Objects::nonNull).distinct().peek(activityWarnInfo ->
                        activityWarnInfo.setWarnType(GuidelineTypeEnum.getMessageByCode(activityWarnInfo.getWarnType()))).collect(Collectors.toList());
                vo.setWarnType(activityWarnInfos1.stream().map(ActivityWarnInfo::getWarnType).collect(Collectors.joining(",")));
                vo.setWarnReason(activityWarnInfos1.stream().map(ActivityWarnInfo::getDescription).collect(Collectors.joining(",")));
            }
            //区域名称
            vo.setHierarchyName(hierarchyMap.get(vo.getHierarchyCode()));
            // The map is keyed by business key and looked up by row id. A row with no matching
            // task keeps empty reject columns.
            FlowTaskDuePageDto ext = extDtoMap.get(vo.getId());
            if (ext != null && StringUtils.isNotBlank(ext.getExtStringField10())) {
                // extStringField10 holds "rejectUser,reason". The text before the first comma is
                // the user, and the rest is the reason.
                String[] split = ext.getExtStringField10().split(",", 2);
                vo.setRejectUserName(split[0]);
                // Split with limit 2, "u1,amount too high,recheck" gives user "u1" and reason
                // "amount too high,recheck". A value with no comma gives a user and a null reason.
                vo.setRejectReason(split.length > 1 ? split[1] : null);
            }
            // The material range type code is replaced by its dictionary name, or null if the code
            // is not in the dictionary.
            vo.setMaterialTagType(materialRangeTypeMap.get(vo.getMaterialTagType()));
            // Explicit materials, series ranges and resolved tags are merged into one column shown
            // as "code(name)". Duplicate entries are dropped by MaterialListDTO equality, and tag
            // ids with no resolved tag are skipped.
            List<MaterialListDTO> materialListDTOS = new ArrayList<>();
            if (CollUtil.isNotEmpty(vo.getMaterialList())) {
                materialListDTOS.addAll(vo.getMaterialList());
            }
            if (CollUtil.isNotEmpty(vo.getMaterialSeriesRangeList())) {
                materialListDTOS.addAll(vo.getMaterialSeriesRangeList());
            }
            if (CollUtil.isNotEmpty(vo.getMaterialTag())) {
                materialListDTOS.addAll(vo.getMaterialTag().stream().map(tagMap::get).filter(Objects::nonNull).collect(Collectors.toList()));
            }
            if (CollUtil.isNotEmpty(materialListDTOS)) {
                vo.setMaterialSeriesRange(materialListDTOS.stream().distinct().map(item -> item.getCode() + "(" + item.getName() + ")").collect(Collectors.joining(",")));
            }
            // Rows missing a channel or expense type code get no deadline. Otherwise the deadline
            // is the activity end date plus the rule's buffer days, so an end date of day D with 5
            // buffer days gives D+5. Without a rule, buffer days or end date, the end date is used
            // as is.
            if (StringUtils.isNotBlank(vo.getChannelCode()) && StringUtils.isNotBlank(vo.getExpenseTypeCode())) {
                ClosureActivityRuleSettingVO closureActivityRuleSettingVO = stringClosureActivityRuleSettingVOMap.get(vo.getExpenseTypeCode() + "&&" + vo.getChannelCode() + "&&" + vo.getBusinessZoneId());
                if (closureActivityRuleSettingVO == null || closureActivityRuleSettingVO.getBufferDays() == null || vo.getActivityEndDate() == null) {
                    vo.setConclusionDeadlineDate(vo.getActivityEndDate());
                } else {
                    vo.setConclusionDeadlineDate(vo.getActivityEndDate().plusDays(closureActivityRuleSettingVO.getBufferDays()));
                }
            }
        }
        // Duplicate rows are dropped by equality before the sheet is written. The header comes
        // from the export VO class.
        EasyExcelExportUtils.export("活动审批批量导出",
                EasyExcelExportUtils.formatHead(ActivityApprovalListExportVO.class),
                exportVOList.stream().distinct().collect(Collectors.toList()), response);
    }

    /**
     * Returns "" for null. Otherwise it optionally multiplies by 100, drops trailing zeros and
     * adds "%". For example 0.125 with needMultiply gives 12.500, printed "12.5%". toPlainString
     * keeps whole numbers out of exponent form, so 1 × 100 prints "100%" rather than "1E+2%".
     */
    private String formatBigDecimal(BigDecimal bigDecimal, boolean needMultiply) {
        if (bigDecimal == null) {
            return "";
        }

        // 根据是否需要乘以100来调整BigDecimal值
        BigDecimal percentage = needMultiply ? bigDecimal.multiply(BigDecimal.valueOf(100)) : bigDecimal;

        // 去除小数点后面无效的0，直接输出带百分号的字符串
        String result = percentage.stripTrailingZeros().toPlainString();
        if (result.endsWith(".0")) {
            result = result.substring(0, result.length() - 2);
        }

        return result + "%";
    }
}
