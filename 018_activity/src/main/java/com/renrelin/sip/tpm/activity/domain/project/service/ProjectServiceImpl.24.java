package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.closure.feign.ActivityClosureClient;
import com.renrelin.sip.closure.vo.ActivityClosureListVO;
import com.renrelin.sip.common.utils.EasyExcelExportUtils;
import com.renrelin.sip.sys.vo.SysUserVO;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.entity.ActivityFinancialAccrual;
import com.renrelin.sip.tpm.activity.domain.accrualSplit.repository.ActivityFinancialAccrualSplitMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitOccupyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectSpecialFundMapper;
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectExecutionInfoVO;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;
import com.renrelin.sip.tpm.payment.feign.client.PaymentClient;
import com.renrelin.sip.tpm.payment.vo.ActivityPaymentListVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.springframework.stereotype.Service;

@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private ProjectSpecialFundMapper projectSpecialFundMapper;

    @Resource
    private PaymentClient paymentClient;

    @Resource
    private ProjectItemMapper projectItemMapper;

    @Resource
    private ProjectItemHierarchyMapper projectItemHierarchyMapper;

    @Resource
    private ProjectItemSplitOccupyMapper projectItemSplitOccupyMapper;

    @Resource
    private ActivityClosureClient activityClosureClient;

    @Resource
    private ActivityFinancialAccrualSplitMapper activityFinancialAccrualSplitMapper;

    @Override
    public Long getProjectIdByCode(String projectCode) {
        // Throws a NullPointerException when no calculable project has this code, because getId is
        // called on the selectOne result.
        return this.getBaseMapper().selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectCode)
                .eq(ProjectInfo::getIsCalculate, true)).getId();
    }

    @Override
    public List<ProjectInfo> queryProjectByCodes(List<String> projectCodes) {
        // An empty or null list returns at once, so the mapper never builds an IN clause with no
        // values.
        if (CollUtil.isEmpty(projectCodes)) {
            return Collections.emptyList();
        }
        return baseMapper.queryProjectByCodes(projectCodes);
    }

    @Override
    public List<DimensionWithoutTimeDTO> getBoByprojectCode(String projectCode) {
        ProjectInfo projectInfo = this.getBaseMapper().selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                .eq(ProjectInfo::getProjectCode, projectCode)
                .eq(ProjectInfo::getIsCalculate, true));
        // Fails when no calculable project has this code, before its id is used below.
        Asserts.fail(projectInfo == null, "方案不可使用,或不存在");

        List<ProjectSpecialFundEntity> projectSpecialFundEntities = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                .eq(ProjectSpecialFundEntity::getProjectId, projectInfo.getId()));
        // Special fund rows are grouped by index; each group holds one dimension set and only its
        // first row's dimension JSON is parsed.
        Map<Integer, List<ProjectSpecialFundEntity>> collect = projectSpecialFundEntities.stream().collect(Collectors.groupingBy(ProjectSpecialFundEntity::getIndex));

        //解析维度数组转换集合
        List<DimensionWithoutTimeDTO> dimensionWithoutTimeDTOS = new ArrayList<>();
        for (Map.Entry<Integer, List<ProjectSpecialFundEntity>> entry : collect.entrySet()) {
            List<ProjectSpecialFundEntity> list = entry.getValue();
            String dimensionJson = list.get(0).getDimensionJson();
            DimensionWithoutTimeDTO dimensionWithoutTimeDTO = JSON.parseObject(dimensionJson, DimensionWithoutTimeDTO.class);
            dimensionWithoutTimeDTOS.add(dimensionWithoutTimeDTO);
        }
        return dimensionWithoutTimeDTOS;
    }

    @Override
    public List<ProjectItemSplitOccupy> getProjectOccupyInfo(List<String> projectItemCodes) {
        return projectItemSplitOccupyMapper.getProjectOccupyInfo(projectItemCodes);
    }

    @Override
    public List<ProjectExecutionInfoVO> getExecutionInfo(String projectCode, String functionCode) {
        // The functionCode argument is not passed on; the query always receives null for it.
        List<ProjectExecutionInfoVO> list = baseMapper.getExecutionInfo(projectCode, null);
        if (CollUtil.isEmpty(list)) {
            return Collections.emptyList();
        }
        // 1.去重：相同活动明细行号与活动编号只保留一条，优先取 PENDING 状态
        Collection<ProjectExecutionInfoVO> projectExecutionInfoVOS = list.stream().collect(Collectors.toMap(item -> item.getActivityItemCode() + item.getActivityCode(), Function.identity(), (o1, o2) -> {
            if (!o1.getStatus().equals(ActivityStatusEnum.PENDING.getCode()) && o2.getStatus().equals(ActivityStatusEnum.PENDING.getCode()))
                return o2;
            return o1;
        })).values();
        // Rows for the same project item and activity are merged into one: tax amounts are summed
        // and every contributing activity item code is gathered into activityItemCodes, so later
        // lookups cover all merged lines. Example: two lines of 100 and 50 under one project item
        // and activity give one row of 150 with both item codes.
        Map<String, ProjectExecutionInfoVO> projectExecutionInfoVOMap = projectExecutionInfoVOS.stream().collect(Collectors.toMap(
                item -> item.getProjectItemCode() + item.getActivityCode(), Function.identity(), (o1, o2) -> {
                    o1.setAmountWithTax(BigDecimalUtil.add(o1.getAmountWithTax(), o2.getAmountWithTax()));
                    o1.setAmountWithoutTax(BigDecimalUtil.add(o1.getAmountWithoutTax(), o2.getAmountWithoutTax()));
                    Set<String> activityItemCodes = new HashSet<>();
                    activityItemCodes.add(o1.getActivityItemCode());
                    activityItemCodes.add(o2.getActivityItemCode());
                    // Both sides may already carry merged codes from earlier merges of the same
                    // key, so their lists are folded into the set as well; the set drops repeated
                    // codes.
                    if (CollUtil.isNotEmpty(o2.getActivityItemCodes())) {
                        activityItemCodes.addAll(o2.getActivityItemCodes());
                    }
                    if (CollUtil.isNotEmpty(o1.getActivityItemCodes())) {
                        activityItemCodes.addAll(o1.getActivityItemCodes());
                    }
                    o1.setActivityItemCodes(new ArrayList<>(activityItemCodes));
                    return o1;
                }));

        // A row that was never merged has no activityItemCodes list, so its single
        // activityItemCode stands in for it; the result is the full set of item codes sent to
        // closure, payment and accrual lookups.
        List<String> activityItemCodes = projectExecutionInfoVOMap.values().stream().flatMap(item -> item.getActivityItemCodes() == null ? Stream.of(item.getActivityItemCode()) : item.getActivityItemCodes().stream()).collect(Collectors.toList());
        List<ActivityClosureListVO> activityClosureListVOS = FeignUtil.data(activityClosureClient.getActivityClosureLog("", activityItemCodes));
        Map<String, List<ActivityClosureListVO>> activityClosureListMap = activityClosureListVOS.stream().collect(Collectors.groupingBy(ActivityClosureListVO::getActivityItemCode));

        // 获取支付金额
        Map<String, ActivityPaymentListVO> paymentAmountMap = FeignUtil.data(paymentClient.queryPaymentList(activityItemCodes)).stream().collect(Collectors.toMap(
                ActivityPaymentListVO::getRowNum,
                Function.identity(),
                (o1, o2) -> {
                    o1.setAmount(BigDecimalUtil.add(o1.getAmount(), o2.getAmount()));
                    o1.setAmountWithoutTax(BigDecimalUtil.add(o1.getAmountWithoutTax(), o2.getAmountWithoutTax()));
                    return o1;
                }));
        // 获取释放金额
        Map<String, List<ActivityFinancialAccrual>> activityFinancialAccrualMap =
            activityFinancialAccrualSplitMapper.queryReleaseAccrualListByActivityItemCode(activityItemCodes).stream().collect(Collectors.groupingBy(ActivityFinancialAccrual::getActivityItemCode));
        List<ProjectExecutionInfoVO> collect = projectExecutionInfoVOMap.values().stream().collect(Collectors.toList());
        collect.forEach(item -> {
            item.setStatusName(ProjectStatusEnum.getMessageByCode(item.getStatus()));
            // Unmerged rows get a one-element list here so the filters below can always call
            // contains on activityItemCodes.
            if (CollUtil.isEmpty(item.getActivityItemCodes())) {
                item.setActivityItemCodes(Arrays.asList(item.getActivityItemCode()));
            }
            // Closure amounts are totalled over every activity item code folded into this row;
            // with no matching closure the total stays zero rather than null.
            BigDecimal closureWithTaxAmount = activityClosureListMap.entrySet().stream()
                    .filter(map -> item.getActivityItemCodes().contains(map.getKey()))
                    .flatMap(entryMap -> entryMap.getValue().stream())
                    .map(ActivityClosureListVO::getClosureWithTaxAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal closureWithoutTaxAmount = activityClosureListMap.entrySet().stream()
                    .filter(map -> item.getActivityItemCodes().contains(map.getKey()))
                    .flatMap(entryMap -> entryMap.getValue().stream())
                    .map(ActivityClosureListVO::getClosureWithoutTaxAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            item.setClosureAmountWithTax(closureWithTaxAmount);
            item.setClosureAmountWithoutTax(closureWithoutTaxAmount);

            BigDecimal paymentAmount = paymentAmountMap.entrySet().stream()
                    .filter(map -> item.getActivityItemCodes().contains(map.getKey()))
                    .map(entryMap -> entryMap.getValue().getAmount())
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal paymentAmountWithoutTax = paymentAmountMap.entrySet().stream()
                    .filter(map -> item.getActivityItemCodes().contains(map.getKey()))
                    .map(entryMap -> entryMap.getValue().getAmountWithoutTax())
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            item.setPaymentAmountWithTax(paymentAmount);
            item.setPaymentAmountWithoutTax(paymentAmountWithoutTax);

            // 释放金额
            BigDecimal releaseAmountWithTax = activityFinancialAccrualMap.entrySet().stream()
                    .filter(map -> item.getActivityItemCodes().contains(map.getKey()))
                    .flatMap(entryMap -> entryMap.getValue().stream())
                    .map(ActivityFinancialAccrual::getPlanTsWithTax)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal releaseAmountWithoutTax = activityFinancialAccrualMap.entrySet().stream()
                .filter(map -> item.getActivityItemCodes().contains(map.getKey()))
                .flatMap(entryMap -> entryMap.getValue().stream())
                .map(ActivityFinancialAccrual::getPlanTsWithoutTax)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
            // Release amounts are stored with the opposite sign to how they are shown, so the sums
            // are negated. Example: accrual entries of 30 and 20 show as a release of -50.
            item.setReleaseAmountWithTax(releaseAmountWithTax.negate());
            item.setReleaseAmountWithoutTax(releaseAmountWithoutTax.negate());
        });
        // 根据方案明细行号和活动编号进行排序
        Collections.sort(collect, (o1, o2) -> {
            if (o1.getProjectItemCode().equals(o2.getProjectItemCode())) {
                return o1.getActivityCode().compareTo(o2.getActivityCode());
            } else {
                return o1.getProjectItemCode().compareTo(o2.getProjectItemCode());
            }
        });
        return collect;
    }

    @Override
    public void exportExecutionInfo(String projectCode, String functionCode, HttpServletResponse response) {
        // 导出表头
        final List<List<String>> header = Arrays.asList(
                Arrays.asList("方案明细行号", "方案明细行号"),
                Arrays.asList("方案类型", "方案类型"),
                Arrays.asList("活动编号", "活动编号"),
                Arrays.asList("活动名称", "活动名称"),
                Arrays.asList("活动申请金额", "含税金额"),
                Arrays.asList("活动申请金额", "未税金额"),
                Arrays.asList("结案金额", "含税金额"),
                Arrays.asList("结案金额", "未税金额"),
                Arrays.asList("核销金额", "含税金额"),
                Arrays.asList("核销金额", "未税金额"),
                Arrays.asList("释放金额", "含税金额"),
                Arrays.asList("释放金额", "未税金额"),
                Arrays.asList("活动开始时间", "活动开始时间"),
                Arrays.asList("活动结束时间", "活动结束时间"),
                Arrays.asList("活动状态", "活动状态"),
                Arrays.asList("申请人", "申请人"),
                Arrays.asList("申请时间", "申请时间")
        );


        List<ProjectExecutionInfoVO> executionInfo = getExecutionInfo(projectCode, functionCode);
        List<List<Object>> body = executionInfo.stream().map(ProjectExecutionInfoVO::getRow).collect(Collectors.toList());
        EasyExcelExportUtils.export("项目执行信息", header, body, response);
    }

    @Override
    public List<String> getProjectHierarchyCodes(String projectCode, String expenseCode) {
        // projectInfo is the calculable version and lastProjectInfo the effective one; both are
        // looked up by the same project code.
        ProjectInfo projectInfo = this.getBaseMapper().selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectCode)
                .eq(ProjectInfo::getIsCalculate, true));
        ProjectInfo lastProjectInfo = this.getBaseMapper().selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, projectCode)
                .eq(ProjectInfo::getIsEffective, true));
        List<String> last = projectItemHierarchyMapper.selectHierarchyCodes(projectCode, expenseCode);
        // When a different effective version is still PENDING, only hierarchy codes that exist in
        // both versions are returned. projectInfo must not be null here, or getId throws.
        if (lastProjectInfo != null && !projectInfo.getId().equals(lastProjectInfo.getId()) && ProjectStatusEnum.PENDING.getCode().equals(lastProjectInfo.getStatus())) {
            List<String> thisList = projectItemHierarchyMapper.selectHierarchyCodesByProjectId(lastProjectInfo.getId(), expenseCode);
            return last.stream().filter(thisList::contains).collect(Collectors.toList());
        }
        return last;
    }

    @Override
    public List<ProjectItemHierarchy> selectItemHierarchy(String projectCode, List<String> expenseTypeCodes) {
        // Returns null, not an empty list, when no project is found for the code.
        ProjectInfo projectInfo = this.getProjectInfo(projectCode);
        if (projectInfo != null && projectInfo.getId() != null) {
            List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                    .eq(ProjectItem::getProjectId, projectInfo.getId())
                    .in(CollUtil.isNotEmpty(expenseTypeCodes),ProjectItem::getExpenseTypeCode, expenseTypeCodes));
            List<Long> ids = projectItems.stream().map(EntityImpl::getId).collect(Collectors.toList());
            // If the project has no items, ids is empty and the IN clause gets no values.
            return projectItemHierarchyMapper.selectList(Wrappers.<ProjectItemHierarchy>lambdaQuery()
                    .in(ProjectItemHierarchy::getItemId, ids));
        }
        return null;
    }

    @Override
    public Boolean toDoSplitBusiness(ProjectInfo projectInfo) {
        // Splitting runs only when needSplitDown is explicitly true; a null flag counts as false,
        // and the method returns true either way.
        if (Boolean.TRUE.equals(projectInfo.getNeedSplitDown())) {
            List<ProjectItemHierarchy> splitList = projectItemHierarchyMapper.selectList(
                    new LambdaQueryWrapper<ProjectItemHierarchy>()
                    .eq(ProjectItemHierarchy::getProjectId, projectInfo.getId()));
            // Children are grouped by parent id so the walk from level-zero nodes can find each
            // node's children without further queries; a null parentId would make groupingBy
            // throw.
            Map<Long, List<ProjectItemHierarchy>> parentMap = splitList.stream()
                    .collect(Collectors.groupingBy(ProjectItemHierarchy::getParentId));

            List<ProjectItemHierarchy> levelZeroList = splitList.stream().filter(
                    item -> item.getLevel().equals(0)).collect(Collectors.toList());

            Map<String, List<SysUserVO>> needTodoUsers = new HashMap<>();
            // needTodoUsers is filled by toDealToUsers and then passed on, so this call must come
            // before insertSplitDataList.
            toDealToUsers(levelZeroList, parentMap, needTodoUsers);
            insertSplitDataList(List.of(), List.of(), needTodoUsers, List.of(), projectInfo);
        }
        return Boolean.TRUE;
    }

}
