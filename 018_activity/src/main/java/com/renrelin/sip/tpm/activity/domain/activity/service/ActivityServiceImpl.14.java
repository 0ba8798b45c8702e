package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.mp.flow.api.task.vo.FlowTaskBaseVo;
import com.renrelin.mp.flow.api.task.vo.FlowTaskInfoVo;
import com.renrelin.sip.annotation.BusinessLog;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.vo.BusinessZoneVO;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoExtendMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectService;
import com.renrelin.sip.tpm.activity.dto.query.ActivityListQuery;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ActivityBudgetUsageVO;
import com.renrelin.sip.tpm.activity.vo.ActivityListVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.vo.ActivityBudgetAndClosureVO;
import com.renrelin.sip.tpm.guideline.enums.GuidelineTypeEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.renrelin.sip.utils.WorkflowUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ActivityServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements ActivityService {
    @Resource
    private ActivityInfoExtendMapper activityInfoExtendMapper;
    @Resource
    private ActivityItemMapper activityItemMapper;
    @Resource
    private ActivityFinancialAccrualSplitMapper activityFinancialAccrualSplitMapper;
    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private SysClient sysClient;
    @Resource
    private ProjectService projectService;
    @Resource
    private ActivityBudgetOccupyService activityBudgetOccupyService;
    @Resource
    private ActivityClosureClient activityClosureClient;
    @Resource
    private BusinessZoneProperties businessZoneProperties;
    @Value("${tpm.login.url}")
    private String TPMURL;
    @Resource
    private BudgetClient budgetClient;

    @Override
    public List<ActivityBudgetUsageVO> showBudget(String activityCode, String functionCode) {
        String sql = null;
        if (StringUtils.isNotBlank(functionCode)) {
            List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList(functionCode), getTokenUser().getUserId()).getData();
            sql = HierarchySqlBuilder.buildHierarchySql("item.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        }
        List<ActivityBudgetUsageVO> activityBudgetUsageVOS = getBaseMapper().showBudget(activityCode, sql);

        if (CollUtil.isNotEmpty(activityBudgetUsageVOS)) {
            List<String> projectItemCodes = activityBudgetUsageVOS.stream().filter(item -> StringUtils.isNotBlank(item.getProjectItemCode())).map(ActivityBudgetUsageVO::getProjectItemCode).distinct().collect(Collectors.toList());
            if (CollUtil.isNotEmpty(projectItemCodes)) {
                // Occupy rows are keyed by project item code; on a duplicate code the first row
                // wins, so later rows for the same code are ignored.
                Map<String, ProjectItemSplitOccupy> map = projectService.getProjectOccupyInfo(projectItemCodes).stream().collect(Collectors.toMap(ProjectItemSplitOccupy::getProjectItemCode, item -> item, (v1, v2) -> v1));
                for (ActivityBudgetUsageVO activityBudgetUsageVO : activityBudgetUsageVOS) {
                    // Rows with no project item code, or whose code has no occupy record, keep the
                    // occupied and available amounts the mapper returned.
                    if (StringUtils.isNotBlank(activityBudgetUsageVO.getProjectItemCode())
                            && map.containsKey(activityBudgetUsageVO.getProjectItemCode())) {
                        // Occupied amount is the project item's total activity amount minus this
                        // activity's own apply amount, so the current activity is not counted
                        // twice. Example: project activity amount 1000, this apply 300 gives
                        // occupied 300 → 700.
                        activityBudgetUsageVO.setOccupyAmountWithTax(map.get(activityBudgetUsageVO.getProjectItemCode()).getActivityAmountWithTax().subtract(activityBudgetUsageVO.getApplyAmountWithTax()));
                        activityBudgetUsageVO.setOccupyAmountWithoutTax(map.get(activityBudgetUsageVO.getProjectItemCode()).getActivityAmountWithoutTax().subtract(activityBudgetUsageVO.getApplyAmountWithoutTax()));
                        // Available amount is the budget line amount minus everything activities
                        // hold on the project item, this activity included. Example: amount 5000,
                        // project activity amount 1000 gives available 4000.
                        activityBudgetUsageVO.setAvailableAmountWithTax(activityBudgetUsageVO.getAmountWithTax().subtract(map.get(activityBudgetUsageVO.getProjectItemCode()).getActivityAmountWithTax()));
                        activityBudgetUsageVO.setAvailableAmountWithoutTax(activityBudgetUsageVO.getAmountWithoutTax().subtract(map.get(activityBudgetUsageVO.getProjectItemCode()).getActivityAmountWithoutTax()));
                    }
                }
            }
        }
        return activityBudgetUsageVOS;
    }

    /**
     * Builds one approval list page from workflow tasks. The task page supplies the paging and
     * order, and activities are fetched by the tasks' business keys without a page limit.
     */
    public PageResult<ActivityListVO> approvedPageList(ActivityListQuery query, com.renrelin.mp.bc.common.api.Page<FlowTaskInfoVo> flowTaskInfoVoPage) {
        // Paging is switched off on the activity query because the task page already holds only
        // the current page's keys.
        query.nonPagination();
        Page<ActivityListVO> page = MybatisPlusUtil.startPage(query);
        List<Long> ids = flowTaskInfoVoPage.getDatas().stream().map(FlowTaskBaseVo::getBusinessKey).distinct().collect(Collectors.toList());
        ActivityListQuery listQuery = new ActivityListQuery();
        listQuery.setIdList(ids);
        if (CollUtil.isNotEmpty(query.getHierarchyCodes())) {
            listQuery.setHierarchyCodes(query.getHierarchyCodes());
        }
        if (CollUtil.isNotEmpty(query.getStatusList())) {
            listQuery.setStatusList(query.getStatusList());
        }
        if (StringUtils.isNotBlank(query.getType())) {
            listQuery.setType(query.getType());
        }
        if (query.getUserId() != null) {
            listQuery.setUserId(query.getUserId());
        }
        List<ActivityListVO> activityListVOList = activityInfoExtendMapper.getActivityApprovalPageList(page, listQuery, null).getRecords();
        // An empty result still goes on to the mapping below; the final conversion then gets an
        // empty list.
        if (activityListVOList.isEmpty()) {
            workflowUtil.convertPage(flowTaskInfoVoPage, null);
        }
        Map<Long, String> buMap = sysClient.businessZoneList(activityListVOList.stream().map(BaseBusinessZonePojo::getBusinessZoneId).distinct().collect(Collectors.toList())).getData().stream().collect(Collectors.toMap(BusinessZoneVO::getBusinessZoneId, BusinessZoneVO::getBusinessZoneName, (v1, v2) -> v1));
        List<ActivityListVO> voList = new ArrayList<>();
        // Activities are looked up by id so each task finds its activity; tasks whose business key
        // has no matching activity after the filters are dropped from the page.
        Map<Long, ActivityListVO> activityListVOMap = activityListVOList.stream().collect(Collectors.toMap(ActivityListVO::getId, info -> info, (v1, v2) -> v1));
        flowTaskInfoVoPage.getDatas().forEach(flowTaskInfoVo -> {
            ActivityListVO activity1 = activityListVOMap.getOrDefault(flowTaskInfoVo.getBusinessKey(), null);
            if (activity1 != null) {
                // A fresh copy is made per task because several tasks can share one activity and
                // each gets its own approval fields.
                ActivityListVO activity = new ActivityListVO();
                BeanUtils.copyProperties(activity1, activity);
                WorkflowUtil.fillApprovalInfo(activity, flowTaskInfoVo);
                ApprovalStatusEnum statusEnum = ApprovalStatusEnum.getStatusByFcStatus(flowTaskInfoVo.getStatus());
                activity.setApprovalStatus(statusEnum.getCode());
                activity.setApprovalStatusName(I18nUtil.getMessage(statusEnum.getMessage()));
                activity.setStatusName(ActivityStatusEnum.queryMsgByCode(activity.getStatus()));
                // Warn codes are turned into their messages only for pending activities; unknown
                // codes become empty entries, and every other status has its warn type cleared.
                if (activity.getStatus().equals(ActivityStatusEnum.PENDING.getCode()) && StringUtils.isNotBlank(activity.getWarnType())) {
                    activity.setWarnType(Arrays.stream(activity.getWarnType().split(","))
                            .map(type -> {
                                GuidelineTypeEnum byCode = GuidelineTypeEnum.getByCode(type);
                                return byCode != null ? byCode.getMessage() : "";
                            })
                            .distinct()
                            .collect(Collectors.joining(",")));
                } else {
                    activity.setWarnType(null);
                }
                activity.setBusinessZoneName(buMap.getOrDefault(activity.getBusinessZoneId(), null));
                FlowInstanceExtDto extFields = flowTaskInfoVo.getExtFields();
                // extStringField10 holds "rejectUserName,rejectReason"
                if (extFields != null && StringUtils.isNotBlank(extFields.getExtStringField10())) {
                    // Only the first two comma-separated parts are read; a value without a comma
                    // makes split[1] throw ArrayIndexOutOfBoundsException, and a reason that
                    // itself contains a comma is cut at that comma.
                    String[] split = extFields.getExtStringField10().split(",");
                    activity.setRejectUserName(split[0]);
                    activity.setRejectReason(split[1]);
                }
                voList.add(activity);
            }
        });

        return workflowUtil.convertPage(flowTaskInfoVoPage, voList);
    }


    @BusinessLog(operationType = BusinessOperationEnum.CANCEL, businessType = "activity")
    @Transactional(rollbackFor = Exception.class)
    public Boolean cancel(Long id) {
        ActivityInfo activityInfo = this.baseMapper.selectById(id);
        // Cancelling is allowed only for an approved activity whose expense start date is still in
        // the future; starting today or earlier fails.
        Asserts.fail(!ActivityStatusEnum.APPROVED.getCode().equals(activityInfo.getStatus())
                        || !activityInfo.getExpenseStartDate().isAfter(LocalDate.now()),
                "活动不能取消");
        // Status change and clearing the calculate flag are written before the budget occupation
        // and both accrual split sets are removed, all in one transaction so any failure rolls
        // everything back.
        activityInfo.setStatus(ActivityStatusEnum.CANCEL.getCode());
        activityInfo.setIsCalculate(false);
        this.baseMapper.updateById(activityInfo);
        activityBudgetOccupyService.deleteByActivityCode(activityInfo);
        activityFinancialAccrualSplitMapper.deleteByActivityCode(activityInfo.getActivityCode());
        activityFinancialAccrualSplitMapper.deleteSplitByActivityCode(activityInfo.getActivityCode());
        return true;
    }

    @Override
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        Asserts.notNull(taskDTO, "任务信息不能为空");
        Asserts.notNull(taskDTO.getBusinessKey(), "活动ID不能为空");
        ActivityInfo activityInfo = this.baseMapper.selectById(taskDTO.getBusinessKey());
        Asserts.notNull(activityInfo, "活动不存在");
        BigDecimal applyAmountWithoutTax = resolveEmailApplyAmountWithoutTax(activityInfo);
        Map<String, Object> map = new HashMap<>();
        map.put("businessZoneName", resolveEmailBusinessZoneName(activityInfo));
        map.put("activityCode", activityInfo.getActivityCode());
        map.put("activityName", activityInfo.getActivityName());
        map.put("activityTime", activityInfo.getActivityStartDate() + "~" + activityInfo.getActivityEndDate());
        map.put("applyAmountWithTax", activityInfo.getApplyAmountWithTax());
        map.put("applyAmountWithOutTax", applyAmountWithoutTax);
        map.put("warnInfo", StringUtils.isBlank(activityInfo.getWarnInfo()) ? "" : activityInfo.getWarnInfo());
        // A missing version counts as 1; any version above 1 marks the email as an adjustment
        // approval instead of a new one.
        Integer version = activityInfo.getVersion() == null ? 1 : activityInfo.getVersion().intValue();
        map.put("approvalType", version > 1 ? I18nUtil.getMessage("调整审批") : I18nUtil.getMessage("新增审批"));
        map.put("applyUserName", activityInfo.getApplyUserName());
        map.put("applyTime", activityInfo.getApplyTime());
        map.put("approvalUserName", taskDTO.getAssigneeUserName());
        map.put("approvalTime", taskDTO.getApprovalTime());
        map.put("remark", taskDTO.getRemark());
        map.put("sendTime", LocalDate.now());
        map.put("url", TPMURL);
        return map;
    }

    /**
     * Uses the stored amount without tax when present, otherwise sums the non-null item amounts;
     * with no items the result is zero.
     */
    private BigDecimal resolveEmailApplyAmountWithoutTax(ActivityInfo activityInfo) {
        if (activityInfo.getApplyAmountWithoutTax() != null) {
            return activityInfo.getApplyAmountWithoutTax();
        }
        return activityItemMapper.selectByActivityId(activityInfo.getId()).stream()
                .map(ActivityItem::getAmountWithoutTax)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Name comes from the configured business zone map, and a missing id or unmapped zone gives an
     * empty string.
     */
    private String resolveEmailBusinessZoneName(ActivityInfo activityInfo) {
        if (activityInfo.getBusinessZoneId() == null) {
            return "";
        }
        return StringUtils.defaultString(businessZoneProperties.getBuNameMap().get(activityInfo.getBusinessZoneId()));
    }

    /**
     * Only items without a project item code are sent to the budget service; if none qualify, an
     * empty list comes back with no remote calls.
     */
    public List<ActivityBudgetAndClosureVO> queryBudgetAndClosure(List<String> activityItemCodeList) {
        List<ActivityItem> activityItemList = activityItemMapper.selectListByItemCodes(activityItemCodeList);
        List<String> activityItemCodes = activityItemList.stream().filter(item -> StringUtils.isEmpty(item.getProjectItemCode()))
                .map(ActivityItem::getActivityItemCode).collect(Collectors.toList());

        if (CollUtil.isEmpty(activityItemCodes)) {
            return Collections.emptyList();
        }
        List<ActivityBudgetAndClosureVO> activityBudgetAndClosureVOS = budgetClient.queryBudgetByActivityItemCodeList(activityItemCodes).getData();
        // All item codes across the returned budget rows are gathered so closure amounts are
        // fetched in one call.
        List<String> collect = activityBudgetAndClosureVOS.stream().filter(item->item.getActivityItemCodeList() != null)
                .flatMap(item -> item.getActivityItemCodeList().stream()).collect(Collectors.toList());
        Map<String, BigDecimal> data = activityClosureClient.queryClosureTs(collect).getData();
        activityBudgetAndClosureVOS.forEach(item -> {
            // Budget rows with no item codes get a closure amount of zero.
            if (CollUtil.isEmpty(item.getActivityItemCodeList())) {
                item.setClosureTs(BigDecimal.ZERO);
            } else {
                // Codes with no closure amount are skipped, so the sum covers only the items that
                // have one.
                BigDecimal reduce = item.getActivityItemCodeList().stream().map(data::get).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
                item.setClosureTs(reduce);
            }
        });

        return activityBudgetAndClosureVOS;
    }
}
