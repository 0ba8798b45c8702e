package com.renrelin.sip.tpm.activity.domain.activity.service;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.service.ActivityFinancialPeriodSettingService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetOccupyTs;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityItem;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivitySplitTs;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityBudgetOccupyTsMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityItemMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivitySplitTsMapper;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityWarnInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchySplitMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitOccupyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitReleaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.service.ProjectService;
import com.renrelin.sip.tpm.activity.dto.PaymentProjectBudgetOccupyDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityBudgetOccupyTsEnum;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectItemHierarchySplitVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionPairQueryDTO;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetOccupySourceEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionPairVO;
import com.renrelin.sip.tpm.guideline.feign.client.PromotionGuidelineClient;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.BitmapUtils;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description 预算额度占用流水
 */
@Service
public class ActivityBudgetOccupyServiceImpl extends MyBaseService<ActivityBudgetOccupyTsMapper, ActivityBudgetOccupyTs> implements ActivityBudgetOccupyService {

    @Resource
    private ActivitySplitTsMapper activitySplitTsMapper;
    @Resource
    private ActivityItemMapper activityItemMapper;
    @Resource
    private ActivityFinancialPeriodSettingService activityFinancialPeriodSettingServiceImpl;
    /**
     * Reads and rewrites the stored occupation rows per activity code. occupyTs reads them as the
     * current reservation, and updateStatus, delete and deleteByActivityCode delete or restatus
     * them before reserving again.
     */
    @Resource
    private ActivityBudgetOccupyTsMapper activityBudgetOccupyTsMapper;
    @Resource
    private BudgetClient budgetFeign;
    @Resource
    private ProjectService projectService;
    @Resource
    private ActivityFinancialAccrualSplitMapper activityFinancialAccrualSplitMapper;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private PromotionGuidelineClient promotionGuidelineClient;
    /**
     * Used only to load an activity's calculation data by activity code when a payment reserves
     * special-fund allowances.
     */
    @Resource
    private ActivityServiceImpl activityService;
    @Resource
    private ActivityWarnInfoMapper activityWarnInfoMapper;
    /**
     * Remote budget service: it resolves dimension ID pairs, reserves the general budget per year
     * and clears an activity's reservation on delete.
     */
    @Resource
    private BudgetClient budgetClient;
    @Resource
    private ProjectItemMapper projectItemMapper;
    @Resource
    private ProjectItemHierarchyMapper projectItemHierarchyMapper;
    @Resource
    private ProjectItemHierarchySplitMapper projectItemHierarchySplitMapper;
    /**
     * Holds one row per reserved project split month. Rows from activities and rows from payments
     * live side by side and are told apart by occupy source and payment code.
     */
    @Resource
    private ProjectItemSplitOccupyMapper projectItemSplitOccupyMapper;
    /**
     * Release rows are only read here, to lower the project split balance; this class never writes
     * them.
     */
    @Resource
    private ProjectItemSplitReleaseMapper projectItemSplitReleaseMapper;
    /**
     * Supplies the ProjectBudgetIsHaveTax parameter, which picks with-tax or without-tax amounts
     * for the project balance check.
     */
    @Resource
    private SysClient sysClient;
    private String br = "<br/>";

    /**
     * 活动列表预算检查，当前不做任何处理
     *
     * @param activityInfos
     * @param showMessage
     */
    @Override
    public void checkBudgetTsByList(List<ActivityInfo> activityInfos, Boolean showMessage) {
    }

    /**
     * 由活动费用拆分流水生成预算额度占用流水
     * @param activityInfo
     * @param activityFiscalPeriod
     * @return
     */
    private List<ActivityBudgetOccupyTs> getActivityBudgetOccupyTsFromActivitySplitTsById(ActivityInfo activityInfo, Integer activityFiscalPeriod) {
        List<ActivityBudgetOccupyTs> resultList = new ArrayList<>();
        // Split records of the activity as returned by selectGroupByList. Each record becomes
        // exactly one occupation row, so whatever grouping that query applies sets the granularity
        // of the reservation.
        List<ActivitySplitTs> activitySplitTes = activitySplitTsMapper.selectGroupByList(activityInfo.getId());
        List<ActivityItem> activityItems = activityItemMapper.selectList(
                Wrappers.<ActivityItem>lambdaQuery().eq(ActivityItem::getActivityId, activityInfo.getId())
        );
        // toMap has no merge function here, so it throws IllegalStateException if two items of the
        // activity share an item code; item codes must be unique within an activity.
        Map<String, ActivityItem> collect = activityItems.stream().collect(Collectors.toMap(ActivityItem::getActivityItemCode, cc -> cc));
        for (ActivitySplitTs activitySplitTs : activitySplitTes) {

            // Each split record needs an item with the same code, because the payment method below
            // is read from that item.
            ActivityItem activityItem = collect.get(activitySplitTs.getActivityItemCode());

            ActivityBudgetOccupyTs activityBudgetOccupyTs = activitySplitTs.toBudgetOccupyTs(activityInfo, activityItem,activityFiscalPeriod);
            activityBudgetOccupyTs.setPaymentMethod(activityItem.getPaymentMethod());
            baseMapper.setOperationUser(activityBudgetOccupyTs, getTokenUser());
            // The business zone comes from the activity, not from the split record, so all rows of
            // one activity share it.
            activityBudgetOccupyTs.setBusinessZoneId(activityInfo.getBusinessZoneId());
            resultList.add(activityBudgetOccupyTs);
        }
        return resultList;
    }

    /**
     * 从活动费用拆分流水里面获取预算额度占用流水
     *
     * @param activityInfo
     * @return
     */
    @Override
    public List<ActivityBudgetOccupyTs> getDataByActivity(ActivityInfo activityInfo) {
        // 财务期间
        Integer activityFiscalPeriod = activityFinancialPeriodSettingServiceImpl.getActivityFinancialPeriod();
        // The financial period is read once per call and given to every generated row, so all rows
        // of one build carry the same period.
        List<ActivityBudgetOccupyTs> resultList = getActivityBudgetOccupyTsFromActivitySplitTsById(activityInfo, activityFiscalPeriod);

        return resultList;
    }

    /**
     * 列表查询，当前返回空集合
     *
     * @param activityInfos
     * @return
     */
    @Override
    public List<ActivityBudgetOccupyTs> getDataByActivityList(List<ActivityInfo> activityInfos) {
        List<ActivityBudgetOccupyTs> resultList = new ArrayList<>();
        return resultList;
    }


    /**
     * Always returns a new empty list, whatever the activity; nothing is built from accrual splits
     * here.
     */
    @Override
    public List<ActivityBudgetOccupyTs> getDataByActivityFinancialAccrualSplit(ActivityInfo activityInfo) {
        List<ActivityBudgetOccupyTs> resultList = new ArrayList<>();
        return resultList;
    }

    /**
     * 待生效 初始化 预算额度
     *
     * @param activityInfo
     */
    @Override
    public void initDataByActivity(ActivityInfo activityInfo) {
        // Rows built here are not stored yet, so occupyTs sees the stored rows as the approved
        // side and this list as the pending side.
        List<ActivityBudgetOccupyTs> resultList = getDataByActivity(activityInfo);
        // 占用
        this.occupyTs(activityInfo, resultList, ActivityStatusEnum.PENDING.getCode());
        // 影响状态
        resultList.forEach( n -> {
            // The pending status is set only after occupying. During realBudgetOccupy each row
            // still carries the status produced by toBudgetOccupyTs, and that status routes any
            // key that has a single pending row.
            n.setStatus(ActivityBudgetOccupyTsEnum.PENDING.getCode());
        });
        // Saving comes after occupation, so the rows stored as pending are exactly the ones that
        // were just reserved.
        baseMapper.batchSave(resultList);
    }


    /**
     * 批量保存 活动流水
     *
     * @param activityBudgetOccupyTsList
     */
    @Override
    public void batchSave(List<ActivityBudgetOccupyTs> activityBudgetOccupyTsList) {
        baseMapper.batchSave(activityBudgetOccupyTsList);
    }

    /**
     * 按占用维度汇总已生效与待生效流水，每个维度取不含税金额较大的一方，返回该方的明细流水
     *
     * @param approvedList
     * @param pendingList
     * @return
     */
    @Override
    public List<ActivityBudgetOccupyTs> realBudgetOccupy(List<ActivityBudgetOccupyTs> approvedList, List<ActivityBudgetOccupyTs> pendingList, Boolean isSpecialFund, ActivityInfo activityInfo) {
        // Holds at most one aggregate per key from each side, approved first and pending second;
        // that order decides ties at the final merge.
        List<ActivityBudgetOccupyTs> totalList = new ArrayList<>();
        // 聚合同类型流水
        if(CollUtil.isNotEmpty(approvedList)){
            // Rows sharing getKeyForOccupy are summed into a fresh copy tagged APPROVED, leaving
            // the input rows untouched. For example, approved rows of 100 and 50 without tax
            // become one aggregate of 150. A key with a single row is not merged and keeps that
            // row's own status.
            Map<String, ActivityBudgetOccupyTs> approvedListMap = approvedList.stream()
                    .collect(Collectors.toMap(ActivityBudgetOccupyTs::getKeyForOccupy, item -> item,
                            (o1, o2) -> {
                                ActivityBudgetOccupyTs o3 = new ActivityBudgetOccupyTs();
                                BeanUtils.copyProperties(o1, o3);
                                o3.setAmountWithoutTax(o1.getAmountWithoutTax().add(o2.getAmountWithoutTax()));
                                o3.setAmountWithTax(o1.getAmountWithTax().add(o2.getAmountWithTax()));
                                o3.setStatus(ActivityBudgetOccupyTsEnum.APPROVED.getCode());
                                return o3;
                            }));
            totalList.addAll(approvedListMap.values());
        }
        if(CollUtil.isNotEmpty(pendingList)) {
            // Same aggregation for the pending side, tagging merged copies PENDING; pending rows
            // of 80 and 40 under one key become 120.
            Map<String, ActivityBudgetOccupyTs> pendingListMap = pendingList.stream()
                    .collect(Collectors.toMap(ActivityBudgetOccupyTs::getKeyForOccupy, item -> item,
                            (o1, o2) -> {
                                ActivityBudgetOccupyTs o3 = new ActivityBudgetOccupyTs();
                                BeanUtils.copyProperties(o1, o3);
                                o3.setAmountWithoutTax(o1.getAmountWithoutTax().add(o2.getAmountWithoutTax()));
                                o3.setAmountWithTax(o1.getAmountWithTax().add(o2.getAmountWithTax()));
                                o3.setStatus(ActivityBudgetOccupyTsEnum.PENDING.getCode());
                                return o3;
                            }));
            totalList.addAll(pendingListMap.values());
        }
        // For each key, the side with the larger without-tax total wins. On a tie compareTo is not
        // above zero, so value2, the pending aggregate, wins. With approved 150 against pending
        // 120, the approved side is kept.
        Map<String,ActivityBudgetOccupyTs> collect = totalList.stream()
                .collect(Collectors.toMap(ActivityBudgetOccupyTs::getKeyForOccupy, Function.identity(),
                        (value1,value2) -> value1.getAmountWithoutTax().compareTo(value2.getAmountWithoutTax())>0 ? value1:value2));
        List<ActivityBudgetOccupyTs> results = new ArrayList<>();
        // The winning aggregate only picks a side. The original unmerged rows of that side are
        // what gets returned, so in the example above both approved rows of 100 and 50 come back.
        // A key present on only one side always returns that side's rows.
        for(Map.Entry<String, ActivityBudgetOccupyTs> entry : collect.entrySet()){
            String key = entry.getKey();
            ActivityBudgetOccupyTs value = entry.getValue();
            // The status of the winning aggregate decides which input list is filtered, so a
            // single unmerged row is routed by whatever status it already carries.
            if(ActivityBudgetOccupyTsEnum.PENDING.getCode().equals(value.getStatus())){
                List<ActivityBudgetOccupyTs> pendingFiltered = pendingList.stream().filter(n -> n.getKeyForOccupy().equals(key)).collect(Collectors.toList());
                results.addAll(pendingFiltered);
            }else {
                List<ActivityBudgetOccupyTs> approvedFiltered = approvedList.stream().filter(n -> n.getKeyForOccupy().equals(key)).collect(Collectors.toList());
                results.addAll(approvedFiltered);
            }
        }
        return results;
    }


    /**
     * 活动状态流转为已生效：
     * 删除原已生效流水，待生效流水更新为已生效，再重新占用预算
     *
     * @param activityInfo
     */
    @Override
    public Boolean updateStatus(ActivityInfo activityInfo) {
        Asserts.fail(Objects.isNull(activityInfo), "活动不存在");
        // Old approved rows must be deleted before the pending rows are restatused; in the other
        // order, the freshly approved rows would be deleted as well.
        activityBudgetOccupyTsMapper.realDeleteByActivityCode(activityInfo.getActivityCode(),ActivityStatusEnum.APPROVED.getCode()); // 删除已生效的流水
        activityBudgetOccupyTsMapper.updateStatusByActivityCode(ActivityStatusEnum.APPROVED.getCode(),activityInfo.getActivityCode()); // 更新为已生效
        // With no pending list, realBudgetOccupy returns the stored rows, which are now the former
        // pending ones, and they are reserved with APPROVED status.
        return occupyTs(activityInfo, null, ActivityStatusEnum.APPROVED.getCode());
    }

    /**
     * 占用预算：专项方案占用方案拆分额度，否则占用普通预算
     * @param activityInfo
     * @param currentActivityBudgetOccupyTsList
     * @param status
     */
    @Override
    public Boolean occupyTs(ActivityInfo activityInfo, List<ActivityBudgetOccupyTs> currentActivityBudgetOccupyTsList, String status) {

        Asserts.fail(Objects.isNull(activityInfo), "活动不存在");
        // Stored rows of the activity form the approved side. Callers that restatus or delete rows
        // do so before this read.
        List<ActivityBudgetOccupyTs> approvedOccupyList = activityBudgetOccupyTsMapper.selectListByActivityCode(activityInfo.getActivityCode()); //  已生效的

        // 判断是否活动关联的专项方案
        boolean isSpecialFund = this.isProjectSpecialFund(activityInfo);

        // 调整后的流水
        List<ActivityBudgetOccupyTs> realOccupyList = this.realBudgetOccupy(approvedOccupyList, currentActivityBudgetOccupyTsList,isSpecialFund,activityInfo);
        // Special-fund projects reserve project split allowances with source ACTIVITY and no
        // payment code. Every other activity, with or without a project, reserves the general
        // budget. Both branches return true.
        if (StringUtils.isNotBlank(activityInfo.getProjectCode()) && isSpecialFund) {
            this.occupyProjectBudget(activityInfo, realOccupyList, status, BudgetOccupySourceEnum.ACTIVITY.getCode(), null);
            return true;
        }
        this.occupyNormalBudget(activityInfo, realOccupyList, status);
        return true;
    }

    /**
     * Reads the project's latest calculation info. A blank project code, a missing project, or a
     * flag that is not TRUE (null included) all count as not special.
     */
    private boolean isProjectSpecialFund(ActivityInfo activityInfo) {
        if (activityInfo == null || StringUtils.isBlank(activityInfo.getProjectCode())) {
            return false;
        }
        ProjectInfo projectInfo = projectService.lastCalculateInfo(activityInfo.getProjectCode());
        return projectInfo != null && Boolean.TRUE.equals(projectInfo.getIsSpecialFund());
    }

    private void occupyProjectBudget(ActivityInfo activityInfo, List<ActivityBudgetOccupyTs> realOccupyList,
                                     String status, String occupySource, String paymentCode) {
        // An empty request returns before any delete, so the activity's existing project
        // occupations stay as they are.
        if (CollUtil.isEmpty(realOccupyList)) {
            return;
        }
        // Project items, their hierarchy rows and their monthly split rows are all loaded for the
        // project's latest calculation info. If any of them is missing, the occupation fails with
        // a message.
        ProjectInfo projectInfo = projectService.lastCalculateInfo(activityInfo.getProjectCode());
        Asserts.fail(Objects.isNull(projectInfo), "当前可用于计算的方案不存在");
        List<ProjectItem> projectItemList = projectItemMapper.selectList(
                Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, projectInfo.getId()));
        Asserts.fail(CollUtil.isEmpty(projectItemList), "方案条款不存在");
        // Maps each project item by its five-dimension key, so each occupation row can find
        // exactly one item.
        Map<String, ProjectItem> projectItemDimensionMap = buildProjectItemDimensionMap(projectItemList);
        List<Long> projectItemIds = projectItemList.stream().map(EntityImpl::getId).collect(Collectors.toList());
        List<ProjectItemHierarchy> hierarchyList = projectItemHierarchyMapper.selectList(
                Wrappers.<ProjectItemHierarchy>lambdaQuery()
                        .eq(ProjectItemHierarchy::getProjectId, projectInfo.getId())
                        .in(ProjectItemHierarchy::getItemId, projectItemIds));
        Asserts.fail(CollUtil.isEmpty(hierarchyList), "方案可用组织拆分不存在");
        // Hierarchy rows keyed by item ID give the split row number that an item's occupation
        // draws from.
        Map<Long, ProjectItemHierarchy> hierarchyMap = buildProjectItemHierarchyMap(hierarchyList);
        // Only available split months that have a split row number and a year-month take part.
        // Other months neither add to the balance nor can be occupied.
        List<ProjectItemHierarchySplitVO> hierarchySplitList = projectItemHierarchySplitMapper.selectListVOByItemIds(projectItemIds)
                .stream()
                .filter(item -> Objects.equals(item.getIsAvailable(), ProjectItemHierarchy.YES))
                .filter(item -> StringUtils.isNotBlank(item.getSplitRowNum()))
                .filter(item -> Objects.nonNull(item.getYearMonth()))
                .collect(Collectors.toList());
        Asserts.fail(CollUtil.isEmpty(hierarchySplitList), "方案条款拆分金额不存在");
        // Occupations written earlier by this same caller are left out of the balance, so
        // re-occupying replaces them instead of counting them twice. For an activity, that means
        // its own ACTIVITY rows. For a payment, it means the rows of the same payment code and
        // activity.
        Map<String, List<ProjectItemSplitOccupy>> occupyGroupMap = projectItemSplitOccupyMapper.selectList(
                        Wrappers.<ProjectItemSplitOccupy>lambdaQuery()
                                .eq(ProjectItemSplitOccupy::getProjectCode, projectInfo.getProjectCode()))
                .stream()
                .filter(item -> this.includeProjectOccupyForBalance(item, activityInfo.getActivityCode(), occupySource, paymentCode))
                .collect(Collectors.groupingBy(ProjectItemSplitOccupy::getMapKey));
        // Releases are grouped by the same map key as split rows and, unlike occupations, every
        // one of them reduces the balance.
        Map<String, List<ProjectItemSplitRelease>> releaseGroupMap = projectItemSplitReleaseMapper.selectList(
                        Wrappers.<ProjectItemSplitRelease>lambdaQuery()
                                .eq(ProjectItemSplitRelease::getProjectCode, projectInfo.getProjectCode()))
                .stream()
                .collect(Collectors.groupingBy(ProjectItemSplitRelease::getMapKey));
        // The parameter is read once per call and used for both the available and the requested
        // totals, so both sides compare the same kind of amount.
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        Map<String, ProjectItemHierarchySplitVO> splitMonthMap = new HashMap<>();
        Map<String, BigDecimal> splitAvailableAmountMap = new HashMap<>();
        for (ProjectItemHierarchySplitVO hierarchySplit : hierarchySplitList) {
            List<ProjectItemSplitOccupy> occupyList = occupyGroupMap.get(hierarchySplit.getMapKey());
            BigDecimal occupiedWithTax = CollUtil.isEmpty(occupyList)
                    ? BigDecimal.ZERO
                    : occupyList.stream().map(ProjectItemSplitOccupy::getActivityAmountWithTax)
                    .filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal occupiedWithoutTax = CollUtil.isEmpty(occupyList)
                    ? BigDecimal.ZERO
                    : occupyList.stream().map(ProjectItemSplitOccupy::getActivityAmountWithoutTax)
                    .filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            List<ProjectItemSplitRelease> releaseList = releaseGroupMap.get(hierarchySplit.getMapKey());
            BigDecimal releaseWithTax = CollUtil.isEmpty(releaseList)
                    ? BigDecimal.ZERO
                    : releaseList.stream().map(ProjectItemSplitRelease::getReleaseAmountWithTax)
                    .filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal releaseWithoutTax = CollUtil.isEmpty(releaseList)
                    ? BigDecimal.ZERO
                    : releaseList.stream().map(ProjectItemSplitRelease::getReleaseAmountWithoutTax)
                    .filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // The split row is rewritten in place to its remaining balance. For example, 1000 with
            // tax, 300 occupied by others and 100 released leaves 600. These remaining figures are
            // later stored as the item amounts on the new occupation rows.
            hierarchySplit.setAmountWithTax((hierarchySplit.getAmountWithTax() == null ? BigDecimal.ZERO : hierarchySplit.getAmountWithTax())
                    .subtract(occupiedWithTax)
                    .subtract(releaseWithTax));
            hierarchySplit.setAmountWithoutTax((hierarchySplit.getAmountWithoutTax() == null ? BigDecimal.ZERO : hierarchySplit.getAmountWithoutTax())
                    .subtract(occupiedWithoutTax)
                    .subtract(releaseWithoutTax));
            // Each pair of split row number and month must be unique, because occupation rows look
            // up their month by that key.
            Asserts.fail(splitMonthMap.put(hierarchySplit.getMapKey(), hierarchySplit) != null,
                    "方案拆分条款按 splitRowNum + 月份 匹配到多条记录:" + hierarchySplit.getMapKey());
            // Available balance is pooled per split row number across all its months: months with
            // 600 and 400 remaining give 1000 for that row.
            splitAvailableAmountMap.merge(
                    hierarchySplit.getSplitRowNum(),
                    getCompareAmount(hierarchySplit.getAmountWithTax(), hierarchySplit.getAmountWithoutTax(), isHaveTax),
                    BigDecimal::add);
        }

        Map<String, BigDecimal> splitRequestAmountMap = new HashMap<>();
        // Requests are pooled the same way, per split row number regardless of month. Each row is
        // mapped to its project item and then to that item's hierarchy row.
        for (ActivityBudgetOccupyTs occupyTs : realOccupyList) {
            ProjectItem projectItem = getProjectItemByOccupy(occupyTs, projectItemDimensionMap);
            ProjectItemHierarchy projectItemHierarchy = getSingleAvailableHierarchy(hierarchyMap, projectItem);
            splitRequestAmountMap.merge(
                    projectItemHierarchy.getSplitRowNum(),
                    getCompareAmount(occupyTs.getAmountWithTax(), occupyTs.getAmountWithoutTax(), isHaveTax),
                    BigDecimal::add);
        }
        // The check runs on pooled totals before anything is written. A request of 700 in a month
        // with only 600 left still passes when the row has 1000 across all months, and any row
        // whose request exceeds its pool fails the whole occupation.
        for (Map.Entry<String, BigDecimal> entry : splitRequestAmountMap.entrySet()) {
            BigDecimal availableAmount = splitAvailableAmountMap.getOrDefault(entry.getKey(), BigDecimal.ZERO);
            Asserts.fail(entry.getValue().compareTo(availableAmount) > 0,
                    "方案拆分条款余额不足:" + entry.getKey() + "，剩余金额:" + availableAmount.stripTrailingZeros().toPlainString());
        }

        TokenUser tokenUser = getTokenUser();
        List<ProjectItemSplitOccupy> saveList = new ArrayList<>();
        // Current year and month as one integer, year times 100 plus month, so it compares in
        // calendar order with expense year-months of the same form.
        Integer financeMonth = LocalDateTime.now().getYear() * 100 + LocalDateTime.now().getMonthValue();
        for (ActivityBudgetOccupyTs occupyTs : realOccupyList) {
            ProjectItem projectItem = getProjectItemByOccupy(occupyTs, projectItemDimensionMap);
            ProjectItemHierarchy projectItemHierarchy = getSingleAvailableHierarchy(hierarchyMap, projectItem);
            // Built from the split row number and the expense month joined by "&&". It must equal
            // the split rows' getMapKey for the month to be found.
            String splitMonthKey = projectItemHierarchy.getSplitRowNum() + "&&" + occupyTs.getExpenseYearMonth();
            ProjectItemHierarchySplitVO hierarchySplit = splitMonthMap.get(splitMonthKey);
            Asserts.fail(hierarchySplit == null, "方案拆分条款月份不存在:" + splitMonthKey);
            ProjectItemSplitOccupy projectItemSplitOccupy = new ProjectItemSplitOccupy();
            projectItemSplitOccupy.setProjectCode(projectInfo.getProjectCode());
            projectItemSplitOccupy.setProjectItemCode(projectItem.getItemCode());
            projectItemSplitOccupy.setSplitRowNum(projectItemHierarchy.getSplitRowNum());
            projectItemSplitOccupy.setExpenseTypeCode(projectItem.getExpenseTypeCode());
            projectItemSplitOccupy.setActivityCode(activityInfo.getActivityCode());
            projectItemSplitOccupy.setActivityName(activityInfo.getActivityName());
            projectItemSplitOccupy.setActivityStatus(status);
            projectItemSplitOccupy.setActivityItemCode(occupyTs.getActivityItemCode());
            projectItemSplitOccupy.setOccupySource(occupySource);
            projectItemSplitOccupy.setPaymentCode(paymentCode);
            projectItemSplitOccupy.setExpenseMonth(occupyTs.getExpenseYearMonth());
            // The finance month is the later of the current month and the expense month. Occupying
            // a past month books it to the current month, while a future month keeps its own.
            projectItemSplitOccupy.setFinanceMonth(financeMonth > occupyTs.getExpenseYearMonth() ? financeMonth : occupyTs.getExpenseYearMonth());
            // Item amounts record the remaining split balance computed above, before this
            // occupation, not the split's original amount.
            projectItemSplitOccupy.setItemAmountWithTax(hierarchySplit.getAmountWithTax());
            projectItemSplitOccupy.setItemAmountWithoutTax(hierarchySplit.getAmountWithoutTax());
            projectItemSplitOccupy.setActivityAmountWithTax(occupyTs.getAmountWithTax());
            projectItemSplitOccupy.setActivityAmountWithoutTax(occupyTs.getAmountWithoutTax());
            projectItemSplitOccupy.setApplyUserId(activityInfo.getApplyUserId());
            projectItemSplitOccupy.setApplyUserName(activityInfo.getApplyUserName());
            projectItemSplitOccupyMapper.setOperationUser(projectItemSplitOccupy, tokenUser, Boolean.TRUE);
            saveList.add(projectItemSplitOccupy);
        }
        // An activity-sourced occupation replaces the activity's earlier ACTIVITY or null-source
        // rows, which are the same rows left out of the balance above. Payment rows are not
        // deleted here; the payment caller removes them beforehand.
        if (CollUtil.isNotEmpty(saveList)) {
            if (!BudgetOccupySourceEnum.PAYMENT.getCode().equals(occupySource)) {
                projectItemSplitOccupyMapper.delete(
                        Wrappers.<ProjectItemSplitOccupy>lambdaQuery()
                                .eq(ProjectItemSplitOccupy::getActivityCode, activityInfo.getActivityCode())
                                .and(wrapper -> wrapper.eq(ProjectItemSplitOccupy::getOccupySource, BudgetOccupySourceEnum.ACTIVITY.getCode())
                                        .or()
                                        .isNull(ProjectItemSplitOccupy::getOccupySource)));
            }
            projectItemSplitOccupyMapper.insertBatch(saveList);
        }
    }

    private void occupyNormalBudget(ActivityInfo activityInfo, List<ActivityBudgetOccupyTs> realOccupyList, String status) {
        // With nothing to reserve, the budget service is not called at all.
        if (CollUtil.isEmpty(realOccupyList)) {
            return;
        }
        // Validates the six dimensions of every row and resolves their allocation and control
        // dimension IDs in one remote call.
        Map<String, BudgetDimensionPairVO> dimensionPairMap = buildDimensionPairMap(realOccupyList);
        // When the activity has a project, the sum of its special-fund amounts is set on every
        // yearly request; otherwise the amount is zero.
        BigDecimal projectApplyAmount = BigDecimal.ZERO;
        if (StringUtils.isNotBlank(activityInfo.getProjectCode())) {
            List<ProjectSpecialFundEntity> projectSpecialFundList = projectService.selectSpecialFundList(activityInfo.getProjectCode());
            if (CollUtil.isNotEmpty(projectSpecialFundList)) {
                projectApplyAmount = projectSpecialFundList.stream()
                        .map(ProjectSpecialFundEntity::getTs)
                        .filter(Objects::nonNull)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
            }
        }
        List<BudgetOccupyTsDTO.Detailed> detailedList = realOccupyList.stream().map(item -> {
            Asserts.notBlank(item.getCommitmentItem(), "承诺项目不能为空:" + item.getActivityItemCode());
            // The lookup uses the key without the virtual code, while the map is keyed by the
            // returned pairs' getKeyForOccupy. Both keys must come out in the same form for a row
            // to match.
            BudgetDimensionPairVO dimensionPair = dimensionPairMap.get(item.getKeyForOccupyWithoutVirtualCode());
            Asserts.fail(Objects.isNull(dimensionPair), "未匹配到预算维度ID:" + item.getKeyForOccupyWithoutVirtualCode());
            Asserts.fail(Objects.isNull(dimensionPair.getAllocationDimensionId())
                    || Objects.isNull(dimensionPair.getControlDimensionId()), "预算维度ID不完整:" + item.getKeyForOccupyWithoutVirtualCode());
            BudgetOccupyTsDTO.Detailed detailed = new BudgetOccupyTsDTO.Detailed();
            detailed.setActivityItemCode(item.getActivityItemCode());
            // Time and allocation time both carry the expense year-month as text, and that text
            // also feeds the yearly grouping below.
            detailed.setTime(String.valueOf(item.getExpenseYearMonth()));
            detailed.setBoCode(item.getBudgetOwnerCode());
            detailed.setBudgetTemplateCode(item.getBudgetTemplate());
            detailed.setProjectThemeCode(item.getProjectTheme());
            detailed.setAllocationTime(String.valueOf(item.getExpenseYearMonth()));
            detailed.setChannelCode(item.getChannelCode());
            detailed.setBudgetTypeCode(item.getBudgetTypeCode());
            detailed.setExpenseTypeCode(item.getExpenseTypeCode());
            detailed.setCommitmentItem(item.getCommitmentItem());
            detailed.setSeriesCode(item.getMaterialSeriesCode());
            detailed.setTsWithoutTax(item.getAmountWithoutTax());
            detailed.setTsWithTax(item.getAmountWithTax());
            // A missing tax rate is sent as zero rather than null.
            detailed.setTaxRate(item.getTaxRate() == null ? BigDecimal.ZERO : item.getTaxRate());
            detailed.setAllocationDimensionId(dimensionPair.getAllocationDimensionId());
            detailed.setControlDimensionId(dimensionPair.getControlDimensionId());
            return detailed;
        }).collect(Collectors.toList());
        // Groups by the first four characters of the year-month text, which is the year. Rows
        // spanning two years therefore produce two requests, each carrying only its own year's
        // rows.
        Map<String, List<BudgetOccupyTsDTO.Detailed>> yearGroupMap = detailedList.stream()
                .collect(Collectors.groupingBy(item -> item.getTime().substring(0, 4)));
        List<BudgetOccupyTsDTO> budgetOccupyTsDTOList = new ArrayList<>();
        for (Map.Entry<String, List<BudgetOccupyTsDTO.Detailed>> entry : yearGroupMap.entrySet()) {
            BudgetOccupyTsDTO budgetOccupyTsDTO = new BudgetOccupyTsDTO();
            budgetOccupyTsDTO.setBudgetYear(entry.getKey());
            budgetOccupyTsDTO.setActivityCode(activityInfo.getActivityCode());
            budgetOccupyTsDTO.setProjectCode(activityInfo.getProjectCode());
            budgetOccupyTsDTO.setProjectApplyAmount(projectApplyAmount);
            budgetOccupyTsDTO.setStatus(status);
            budgetOccupyTsDTO.setShowMessage(activityInfo.getShowMessage());
            budgetOccupyTsDTO.setDetailedList(entry.getValue());
            budgetOccupyTsDTOList.add(budgetOccupyTsDTO);
        }
        getTokenUserWithBuIdList(BitmapUtils.toPositions(activityInfo.getBusinessZoneBitmap()));
        // All yearly requests go out in one call, and the returned value is not used.
        FeignUtil.data(budgetClient.occupyGetAvailableTs(budgetOccupyTsDTOList));
    }

    private Map<String, BudgetDimensionPairVO> buildDimensionPairMap(List<ActivityBudgetOccupyTs> realOccupyList) {
        // Every row must carry all six dimensions before the query; the message names the activity
        // item that lacks one.
        for (ActivityBudgetOccupyTs item : realOccupyList) {
            Asserts.notBlank(item.getBudgetOwnerCode(), "预算部门不能为空:" + item.getActivityItemCode());
            Asserts.notBlank(item.getChannelCode(), "渠道不能为空:" + item.getActivityItemCode());
            Asserts.notBlank(item.getBudgetTypeCode(), "项目预算不能为空:" + item.getActivityItemCode());
            Asserts.notBlank(item.getExpenseTypeCode(), "财务预算项目不能为空:" + item.getActivityItemCode());
            Asserts.notBlank(item.getMaterialSeriesCode(), "品牌不能为空:" + item.getActivityItemCode());
            Asserts.fail(Objects.isNull(item.getExpenseYearMonth()), "费用年月不能为空:" + item.getActivityItemCode());
        }

        // The query sends the distinct values of each dimension separately, not their
        // combinations. Returned pairs can therefore cover combinations no row asked for; only the
        // keys looked up later matter.
        BudgetDimensionPairQueryDTO queryDTO = new BudgetDimensionPairQueryDTO();
        queryDTO.setBudgetOwnerCodeList(realOccupyList.stream()
                .map(ActivityBudgetOccupyTs::getBudgetOwnerCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        queryDTO.setChannelCodeList(realOccupyList.stream()
                .map(ActivityBudgetOccupyTs::getChannelCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        queryDTO.setBudgetTypeCodeList(realOccupyList.stream()
                .map(ActivityBudgetOccupyTs::getBudgetTypeCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        queryDTO.setExpenseTypeCodeList(realOccupyList.stream()
                .map(ActivityBudgetOccupyTs::getExpenseTypeCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        queryDTO.setMaterialSeriesCodeList(realOccupyList.stream()
                .map(ActivityBudgetOccupyTs::getMaterialSeriesCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        queryDTO.setExpenseYearMonthList(realOccupyList.stream()
                .map(ActivityBudgetOccupyTs::getExpenseYearMonth)
                .filter(Objects::nonNull)
                .map(String::valueOf)
                .distinct()
                .collect(Collectors.toList()));

        List<BudgetDimensionPairVO> dimensionPairList = FeignUtil.data(budgetClient.queryDimensionPairList(queryDTO));
        String queryKeys = realOccupyList.stream().map(ActivityBudgetOccupyTs::getKeyForOccupy).distinct().collect(Collectors.joining(","));
        // An empty answer fails. queryKeys only feeds the messages.
        Asserts.fail(CollUtil.isEmpty(dimensionPairList), "未查询到预算维度ID，查询key:" + queryKeys);
        Map<String, BudgetDimensionPairVO> dimensionPairMap = new HashMap<>();
        for (BudgetDimensionPairVO dimensionPair : dimensionPairList) {
            Asserts.fail(Objects.isNull(dimensionPair), "预算维度返回空数据，查询key:" + queryKeys);
            // Two returned pairs with the same key fail instead of one silently replacing the
            // other.
            Asserts.fail(dimensionPairMap.put(dimensionPair.getKeyForOccupy(), dimensionPair) != null,
                    "预算 6 维匹配到多条维度ID:" + dimensionPair.getKeyForOccupy());
        }
        return dimensionPairMap;
    }

    private Map<String, ProjectItem> buildProjectItemDimensionMap(List<ProjectItem> projectItemList) {
        Map<String, ProjectItem> projectItemDimensionMap = new HashMap<>();
        for (ProjectItem projectItem : projectItemList) {
            // All five dimensions must be present on each project item, because a blank one would
            // become an empty segment of the key.
            Asserts.fail(StringUtils.isBlank(projectItem.getExpenseTypeCode())
                            || StringUtils.isBlank(projectItem.getBudgetOwnerCode())
                            || StringUtils.isBlank(projectItem.getMaterialSeriesCode())
                            || StringUtils.isBlank(projectItem.getChannelCode())
                            || StringUtils.isBlank(projectItem.getBudgetTypeCode()),
                    "方案条款5维存在空值:" + projectItem.getItemCode());
            String dimensionKey = buildProjectItemDimensionKey(
                    projectItem.getExpenseTypeCode(),
                    projectItem.getBudgetOwnerCode(),
                    projectItem.getMaterialSeriesCode(),
                    projectItem.getChannelCode(),
                    projectItem.getBudgetTypeCode());
            // Two items with the same five dimensions fail, since an occupation row could not tell
            // which one to use.
            Asserts.fail(projectItemDimensionMap.put(dimensionKey, projectItem) != null,
                    "方案条款5维匹配到多个itemId:" + dimensionKey);
        }
        return projectItemDimensionMap;
    }

    private Map<Long, ProjectItemHierarchy> buildProjectItemHierarchyMap(List<ProjectItemHierarchy> hierarchyList) {
        Map<Long, ProjectItemHierarchy> hierarchyMap = new HashMap<>();
        for (ProjectItemHierarchy hierarchy : hierarchyList) {
            Asserts.fail(Objects.isNull(hierarchy.getItemId()), "方案条款层级缺少itemId");
            Asserts.fail(StringUtils.isBlank(hierarchy.getSplitRowNum()), "方案条款层级缺少splitRowNum:itemId=" + hierarchy.getItemId());
            // Unlike the other maps, a second hierarchy row for the same item ID replaces the
            // first without a check.
            hierarchyMap.put(hierarchy.getItemId(), hierarchy);
        }
        return hierarchyMap;
    }

    private ProjectItem getProjectItemByOccupy(ActivityBudgetOccupyTs occupyTs, Map<String, ProjectItem> projectItemDimensionMap) {
        // A budget owner virtual code, when present, stands in for the budget owner code, so such
        // rows are matched to project items on the virtual code. The dimension order must stay the
        // same as in buildProjectItemDimensionMap.
        String dimensionKey = buildProjectItemDimensionKey(
                occupyTs.getExpenseTypeCode(),
                StringUtils.isNotBlank(occupyTs.getBudgetOwnerVirtualCode()) ? occupyTs.getBudgetOwnerVirtualCode() : occupyTs.getBudgetOwnerCode(),
                occupyTs.getMaterialSeriesCode(),
                occupyTs.getChannelCode(),
                occupyTs.getBudgetTypeCode());
        ProjectItem projectItem = projectItemDimensionMap.get(dimensionKey);
        Asserts.fail(projectItem == null, "活动预算5维未匹配到方案条款:" + dimensionKey);
        return projectItem;
    }

    private boolean includeProjectOccupyForBalance(ProjectItemSplitOccupy occupy, String activityCode,
                                                   String occupySource, String paymentCode) {
        // Rows with a blank source count as ACTIVITY. This matches the deletes that also remove
        // null-source rows together with ACTIVITY rows.
        String source = StringUtils.isBlank(occupy.getOccupySource()) ? BudgetOccupySourceEnum.ACTIVITY.getCode() : occupy.getOccupySource();
        // When a payment is occupying, every row is kept except this payment's own PAYMENT rows
        // for the same activity. Other payments, other activities and all activity rows still
        // reduce the balance.
        if (BudgetOccupySourceEnum.PAYMENT.getCode().equals(occupySource)) {
            return !BudgetOccupySourceEnum.PAYMENT.getCode().equals(source) || !Objects.equals(occupy.getPaymentCode(), paymentCode)
                    || !Objects.equals(occupy.getActivityCode(), activityCode);
        }
        // For an activity occupation, only this activity's own ACTIVITY rows are left out. For
        // example, activity A reserving again ignores A's ACTIVITY rows but still counts A's
        // PAYMENT rows and every row of other activities.
        return !BudgetOccupySourceEnum.ACTIVITY.getCode().equals(source)
                || !Objects.equals(occupy.getActivityCode(), activityCode);
    }

    private ProjectItemHierarchy getSingleAvailableHierarchy(Map<Long, ProjectItemHierarchy> hierarchyMap, ProjectItem projectItem) {
        // The hierarchy row's split row number is the pool key for the balance check, so it must
        // be present for every matched item.
        ProjectItemHierarchy hierarchy = hierarchyMap.get(projectItem.getId());
        Asserts.fail(hierarchy == null, "方案条款未找到可用组织拆分:" + projectItem.getItemCode());
        Asserts.fail(StringUtils.isBlank(hierarchy.getSplitRowNum()), "方案条款缺少splitRowNum:" + projectItem.getItemCode());
        return hierarchy;
    }

    private String buildProjectItemDimensionKey(String expenseTypeCode, String budgetOwnerCode,
                                                String materialSeriesCode, String channelCode, String budgetTypeCode) {
        // Null parts become empty strings and the parts are joined with underscores; codes E1, B1,
        // S1, C1 and T1 give E1_B1_S1_C1_T1.
        return String.join("_",
                Objects.toString(expenseTypeCode, ""),
                Objects.toString(budgetOwnerCode, ""),
                Objects.toString(materialSeriesCode, ""),
                Objects.toString(channelCode, ""),
                Objects.toString(budgetTypeCode, ""));
    }

    private BigDecimal getCompareAmount(BigDecimal amountWithTax, BigDecimal amountWithoutTax, String isHaveTax) {
        // Only the exact text "1" selects the with-tax amount; any other value, null included,
        // selects the without-tax amount. A null amount counts as zero.
        if ("1".equals(isHaveTax)) {
            return amountWithTax == null ? BigDecimal.ZERO : amountWithTax;
        }
        return amountWithoutTax == null ? BigDecimal.ZERO : amountWithoutTax;
    }

    /**
     * 批量保存专项方案核销占用，同一核销单整体覆盖。
     *
     * @param occupyList 同一核销单的占用清单
     * @return 是否成功
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean occupyPaymentProjectBudget(List<PaymentProjectBudgetOccupyDTO> occupyList) {
        // An empty list returns true without touching stored rows, so earlier occupations of the
        // payment remain.
        if (CollUtil.isEmpty(occupyList)) {
            return true;
        }
        // The payment code is taken from the first entry only; every entry is treated as belonging
        // to that payment.
        String paymentCode = occupyList.get(0).getPaymentCode();
        Asserts.fail(StringUtils.isBlank(paymentCode), "核销单号不能为空");
        List<ActivityBudgetOccupyTs> budgetOccupyTsList = new ArrayList<>();
        // Every PAYMENT row of this payment code is deleted before rebuilding, inside the
        // transaction, so an exception later rolls the delete back together with the inserts.
        projectItemSplitOccupyMapper.delete(Wrappers.<ProjectItemSplitOccupy>lambdaQuery()
                .eq(ProjectItemSplitOccupy::getOccupySource, BudgetOccupySourceEnum.PAYMENT.getCode())
                .eq(ProjectItemSplitOccupy::getPaymentCode, paymentCode));
        // Entries without an activity code are dropped after the delete, so a list with none left
        // simply clears the payment's occupations and returns.
        List<PaymentProjectBudgetOccupyDTO> validOccupyList = occupyList.stream()
                .filter(item -> StringUtils.isNotBlank(item.getActivityCode()))
                .collect(Collectors.toList());
        if (CollUtil.isEmpty(validOccupyList)) {
            return true;
        }
        Map<String, List<PaymentProjectBudgetOccupyDTO>> activityGroupMap = validOccupyList.stream()
                .collect(Collectors.groupingBy(PaymentProjectBudgetOccupyDTO::getActivityCode));
        for (Map.Entry<String, List<PaymentProjectBudgetOccupyDTO>> entry : activityGroupMap.entrySet()) {
            // Each activity must exist in calculation data and belong to a special-fund project;
            // otherwise the payment fails with the activity code in the message.
            ActivityInfo activityInfo = activityService.getCalculateData(entry.getKey());
            Asserts.fail(activityInfo == null, "活动不存在:" + entry.getKey());
            Asserts.fail(!this.isProjectSpecialFund(activityInfo), "活动未关联专项方案:" + entry.getKey());
            for (PaymentProjectBudgetOccupyDTO dto : entry.getValue()) {
                ActivityBudgetOccupyTs occupyTs = new ActivityBudgetOccupyTs();
                occupyTs.setActivityCode(activityInfo.getActivityCode());
                occupyTs.setProjectCode(activityInfo.getProjectCode());
                occupyTs.setBudgetOwnerCode(dto.getBudgetOwnerCode());
                occupyTs.setBudgetOwnerVirtualCode(dto.getBudgetOwnerVirtualCode());
                occupyTs.setChannelCode(dto.getChannelCode());
                occupyTs.setBudgetTypeCode(dto.getBudgetTypeCode());
                occupyTs.setExpenseTypeCode(dto.getExpenseTypeCode());
                occupyTs.setMaterialSeriesCode(dto.getMaterialSeriesCode());
                occupyTs.setExpenseYearMonth(dto.getExpenseYearMonth());
                // A missing finance month falls back to the expense month, and missing amounts and
                // tax rate become zero.
                occupyTs.setFinanceYearMonth(dto.getFinanceYearMonth() == null ? dto.getExpenseYearMonth() : dto.getFinanceYearMonth());
                occupyTs.setAmountWithTax(dto.getAmountWithTax() == null ? BigDecimal.ZERO : dto.getAmountWithTax());
                occupyTs.setAmountWithoutTax(dto.getAmountWithoutTax() == null ? BigDecimal.ZERO : dto.getAmountWithoutTax());
                occupyTs.setTaxRate(dto.getTaxRate() == null ? BigDecimal.ZERO : dto.getTaxRate());
                budgetOccupyTsList.add(occupyTs);
            }
            // Each activity is occupied on its own, with status APPROVED and source PAYMENT. Rows
            // of this payment saved for earlier activities in this loop still count against the
            // balance.
            this.occupyProjectBudget(activityInfo, budgetOccupyTsList, ActivityStatusEnum.APPROVED.getCode(), BudgetOccupySourceEnum.PAYMENT.getCode(), paymentCode);
            // The shared list is cleared after each activity, so the next call receives only that
            // activity's rows.
            budgetOccupyTsList.clear();
        }
        return true;
    }

    /**
     * 删除活动恢复预算
     * 修改中的活动：删除待生效流水，按已生效流水重新占用
     * @param activityInfo
     * @return
     */
    @Override
    public Boolean delete(ActivityInfo activityInfo) {
        //校验活动非空
        Asserts.fail(Objects.isNull(activityInfo), "活动不存在");

        //判断是否修改活动
        if (activityInfo.activityIsChanged()){
            //删除待生效流水
            activityBudgetOccupyTsMapper.realDeleteByActivityCode(activityInfo.getActivityCode(),ActivityStatusEnum.PENDING.getCode());
            // With the pending rows gone, the stored approved rows are reserved again with
            // APPROVED status, which returns the reservation to its state before the change.
            return occupyTs(activityInfo, null, ActivityStatusEnum.APPROVED.getCode());
        } else {
            //活动删除，直接预算反向恢复,删除状态下的预算流水
            return deleteByActivityCode(activityInfo);
        }

    }

    @Override
    public Boolean deleteByActivityCode(ActivityInfo activityInfo) {
        // 直接删除已生效，待生效的数据
        activityBudgetOccupyTsMapper.realDeleteByActivityCode(activityInfo.getActivityCode(),"");
        // For a special-fund project, only the activity's ACTIVITY and null-source split
        // occupations are removed and the method returns. Payment rows stay, and the budget
        // service is not called.
        if (StringUtils.isNotBlank(activityInfo.getProjectCode())) {
            ProjectInfo projectInfo = projectService.lastCalculateInfo(activityInfo.getProjectCode());
            if (projectInfo != null && Boolean.TRUE.equals(projectInfo.getIsSpecialFund())) {
                projectItemSplitOccupyMapper.delete(Wrappers.<ProjectItemSplitOccupy>lambdaQuery()
                        .eq(ProjectItemSplitOccupy::getActivityCode, activityInfo.getActivityCode())
                        .and(wrapper -> wrapper.eq(ProjectItemSplitOccupy::getOccupySource, BudgetOccupySourceEnum.ACTIVITY.getCode())
                                .or()
                                .isNull(ProjectItemSplitOccupy::getOccupySource)));
                return true;
            }
        }
        //三方删除多年
        BudgetOccupyTsDTO budgetOccupyTsDTO = new BudgetOccupyTsDTO();
        // No budget year or status is set on this request; it carries only the activity code and
        // an empty detail list.
        budgetOccupyTsDTO.setActivityCode(activityInfo.getActivityCode());
        //清除多年
        budgetOccupyTsDTO.setDetailedList(Collections.emptyList());
        FeignUtil.data(budgetClient.occupySave(List.of(budgetOccupyTsDTO)));
        return true;
    }
}
