package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchySplitMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitOccupyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitReleaseMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectOccupyDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectReleaseDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectReleaseV2DTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectItemHierarchySplitVO;
import com.renrelin.sip.tpm.budget.enums.BudgetOccupySourceEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.MybatisPlusUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private ProjectItemHierarchyMapper projectItemHierarchyMapper;

    @Resource
    private ProjectItemHierarchySplitMapper projectItemHierarchySplitMapper;

    @Resource
    private ProjectItemSplitOccupyMapper projectItemSplitOccupyMapper;

    @Resource
    private ProjectItemSplitReleaseMapper itemSplitReleaseMapper;

    @Override
    public Boolean occupyProject(List<ProjectOccupyDTO> dtoList) {
        return occupyProject(dtoList, false);
    }

    @Override
    public Boolean deleteOccupyProject(List<String> activityCodeList) {
        log.info("删除占用项目，activityCode:{}", activityCodeList);
        // Only occupations whose source is the activity source or null are deleted. Occupations
        // from other sources for the same activity codes are kept.
        int delete = projectItemSplitOccupyMapper.delete(new LambdaQueryWrapper<ProjectItemSplitOccupy>()
                .in(ProjectItemSplitOccupy::getActivityCode, activityCodeList).and(f -> {
                    f.eq(ProjectItemSplitOccupy::getOccupySource, BudgetOccupySourceEnum.ACTIVITY.getCode()).or()
                            .isNull(ProjectItemSplitOccupy::getOccupySource);
                }));
        // Returns false when no row matched, including for activity codes that were already
        // deleted.
        return delete > 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean releaseItemAmount(List<ProjectReleaseDTO> dto) {
        Asserts.fail(CollUtil.isEmpty(dto), "releaseItemAmount传参不能为空");
        ProjectReleaseDTO first = dto.get(0);
        Asserts.fail(first == null || first.getProjectId() == null, "projectId传参不能为空");

        log.info("释放项目金额， {}", JSON.toJSONString(dto));
        ProjectInfo info = baseMapper.selectById(first.getProjectId());
        Asserts.fail(info == null, "方案不存在");
        for (ProjectReleaseDTO projectReleaseDTO : dto) {
            Asserts.fail(projectReleaseDTO == null || CollUtil.isEmpty(projectReleaseDTO.getProjectItemHierarchyIds()), "projectItemHierarchyIds传参不能为空");
        }
        // Only entries with releaseType 2 contribute ids. Other entries are validated but ignored.
        // The project is always taken from the first element, so every element is expected to
        // belong to that project.
        List<Long> projectItemHierarchyIds = dto.stream().filter(Objects::nonNull)
                .filter(item -> item.getReleaseType() != null && item.getReleaseType() == 2)
                .flatMap(item -> item.getProjectItemHierarchyIds().stream())
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        return releaseItemAmountByHierarchyIds(info, projectItemHierarchyIds);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean releaseItemAmountV2(ProjectReleaseV2DTO dto) {
        Asserts.fail(dto == null, "releaseItemAmountV2传参不能为空");
        Asserts.fail(dto.getProjectId() == null, "projectId传参不能为空");
        Asserts.fail(CollUtil.isEmpty(dto.getProjectItemIdList()), "projectItemIdList传参不能为空");
        // Null item ids are rejected outright, so the later null filter only removes duplicates in
        // effect.
        Asserts.fail(dto.getProjectItemIdList().stream().anyMatch(Objects::isNull), "projectItemIdList存在空条款id");

        log.info("释放项目金额V2， {}", JSON.toJSONString(dto));
        ProjectInfo info = baseMapper.selectById(dto.getProjectId());
        Asserts.fail(info == null, "方案不存在");

        List<Long> projectItemIdList = dto.getProjectItemIdList().stream()
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        Asserts.fail(CollUtil.isEmpty(projectItemIdList), "projectItemIdList传参不能为空");

        List<ProjectItemHierarchy> hierarchyList = projectItemHierarchyMapper.selectList(new LambdaQueryWrapper<ProjectItemHierarchy>()
                .eq(ProjectItemHierarchy::getProjectId, dto.getProjectId())
                .in(ProjectItemHierarchy::getItemId, projectItemIdList)
                .eq(ProjectItemHierarchy::getIsAvailable, 1));

        Asserts.fail(CollUtil.isEmpty(hierarchyList), "待释放条款未找到可释放拆分节点");
        Set<Long> matchedProjectItemIdSet = hierarchyList.stream()
                .map(ProjectItemHierarchy::getItemId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // Every requested item must have at least one available hierarchy node in this project.
        // Otherwise the missing item ids are reported together.
        List<Long> missedProjectItemIds = projectItemIdList.stream()
                .filter(itemId -> !matchedProjectItemIdSet.contains(itemId))
                .collect(Collectors.toList());
        Asserts.fail(CollUtil.isNotEmpty(missedProjectItemIds), "以下条款未找到可释放拆分节点:" + JSON.toJSONString(missedProjectItemIds));
        // The request is rejected only when every matched node is already released. A mix of
        // released and unreleased nodes goes through.
        Asserts.fail(hierarchyList.stream().allMatch(ProjectItemHierarchy::getRelease), "所选条款已释放，请勿重复提交");

        List<Long> projectItemHierarchyIds = hierarchyList.stream()
                .map(EntityImpl::getId)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        Asserts.fail(CollUtil.isEmpty(projectItemHierarchyIds), "待释放条款未找到可释放拆分节点");
        return releaseItemAmountByHierarchyIds(info, projectItemHierarchyIds);
    }

    private Boolean releaseItemAmountByHierarchyIds(ProjectInfo info, List<Long> projectItemHierarchyIds) {
        Asserts.fail(info == null, "方案不存在");
        // Releasing is allowed only for projects in the approved status. The V1 and V2 entry
        // points both reach this check.
        Asserts.fail(!ProjectStatusEnum.APPROVED.getCode().equals(info.getStatus()), "只有审批通过的方案才可进行释放");

        List<Long> distinctHierarchyIds = CollUtil.isEmpty(projectItemHierarchyIds)
                ? Collections.emptyList()
                : projectItemHierarchyIds.stream()
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());

        // Nothing to release, such as when no entry has releaseType 2, counts as success with no
        // writes.
        if (CollUtil.isEmpty(distinctHierarchyIds)) {
            return true;
        }

        // 当前用户信息
        TokenUser tokenUser = getTokenUser();

        List<String> childIds = projectItemHierarchyMapper.getSubTree(MybatisPlusUtil.getTableName(ProjectItemHierarchy.class),
                "id", "parent_id", distinctHierarchyIds);

        // If the subtree query returns nothing, only the requested hierarchy ids are treated as
        // the release scope.
        List<Long> childHierarchyIds = CollUtil.isEmpty(childIds) ? distinctHierarchyIds : childIds.stream().map(Long::valueOf).distinct()
                .collect(Collectors.toList());
        // 获取条款拆分节点信息
        List<ProjectItemHierarchySplitVO> hierarchySplitsAll = projectItemHierarchySplitMapper.selectListVOByHierarchyItemIds(childHierarchyIds, null);

        Asserts.fail(CollUtil.isEmpty(hierarchySplitsAll), "条款没有拆分金额");

        for (ProjectItemHierarchySplitVO projectItemHierarchySplitVO : hierarchySplitsAll) {
            // Only nodes that were requested directly fail here when already released. Already
            // released descendants are recalculated and usually fall below zero, so they are
            // skipped.
            Asserts.fail(distinctHierarchyIds.contains(projectItemHierarchySplitVO.getId())
                    && Boolean.TRUE.equals(projectItemHierarchySplitVO.getIsRelease()), projectItemHierarchySplitVO.getSplitRowNum() + "已释放");
        }

        // Occupations and earlier releases are loaded by split row number. They are then matched
        // to nodes through mapKey, so both must build mapKey the same way as the split VO.
        List<String> splitRowNums = hierarchySplitsAll.stream().map(ProjectItemHierarchySplitVO::getSplitRowNum).distinct().collect(Collectors.toList());
        // 总占用
        List<ProjectItemSplitOccupy> occupyList = projectItemSplitOccupyMapper.selectList(new LambdaQueryWrapper<ProjectItemSplitOccupy>()
                .in(ProjectItemSplitOccupy::getSplitRowNum, splitRowNums));

        // 已释放
        List<ProjectItemSplitRelease> oldReleaseList = itemSplitReleaseMapper.selectList(new LambdaQueryWrapper<ProjectItemSplitRelease>()
                .in(ProjectItemSplitRelease::getSplitRowNum, splitRowNums));

        // The finance month is an integer in yyyyMM form (year times 100 plus month), so it
        // compares directly with the split node's yearMonth. For example, year 2030 and month 7
        // give 203007.
        Integer financeMonth = LocalDateTime.now().getYear() * 100 + LocalDateTime.now().getMonthValue();
        List<ProjectItemSplitRelease> releaseList = Lists.newArrayList();
        // 以mapKey为key的拆分map
        Map<String, ProjectItemHierarchySplitVO> splitMap = hierarchySplitsAll.stream().collect(Collectors.toMap(e -> e.getMapKey(), Function.identity()));

        // 占用金额（含税）
        Map<String, BigDecimal> occupyMapWithTax = occupyList.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getMapKey,
                Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitOccupy::getActivityAmountWithTax, BigDecimal::add)));
        // 占用金额（不含税）
        Map<String, BigDecimal> occupyMapWithoutTax = occupyList.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getMapKey,
                Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitOccupy::getActivityAmountWithoutTax, BigDecimal::add)));
        // 释放金额（含税）
        Map<String, BigDecimal> releaseMapWithTax = oldReleaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getMapKey,
                Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitRelease::getReleaseAmountWithTax, BigDecimal::add)));
        // 释放金额（不含税）
        Map<String, BigDecimal> releaseMapWithoutTax = oldReleaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getMapKey,
                Collectors.reducing(BigDecimal.ZERO, ProjectItemSplitRelease::getReleaseAmountWithoutTax, BigDecimal::add)));

        for (Map.Entry<String, ProjectItemHierarchySplitVO> entry : splitMap.entrySet()) {
            ProjectItemHierarchySplitVO projectItemHierarchySplitVO = entry.getValue();
            ProjectItemSplitRelease splitRelease = new ProjectItemSplitRelease();
            // A missing map entry means nothing was released or occupied for that key, so it
            // counts as zero.
            BigDecimal releaseWithTax = releaseMapWithTax.get(entry.getKey()) == null ? BigDecimal.ZERO : releaseMapWithTax.get(entry.getKey());
            BigDecimal releaseWithOutTax = releaseMapWithoutTax.get(entry.getKey()) == null ? BigDecimal.ZERO : releaseMapWithoutTax.get(entry.getKey());
            // Available nodes release what is neither occupied nor already released. For example,
            // an amount of 100 with 30 occupied and 20 released gives 50. Nothing is released when
            // the result is zero or below.
            if (1 == projectItemHierarchySplitVO.getIsAvailable()) {
                // 可用的拆分释放金额 = 拆分节点金额 - 占用 - 已释放
                BigDecimal occupyWithTax = occupyMapWithTax.get(entry.getKey()) == null ? BigDecimal.ZERO : occupyMapWithTax.get(entry.getKey());
                BigDecimal occupyWithoutTax = occupyMapWithoutTax.get(entry.getKey()) == null ? BigDecimal.ZERO : occupyMapWithoutTax.get(entry.getKey());
                BigDecimal surplusAmountWithTax = projectItemHierarchySplitVO.getAmountWithTax().subtract(occupyWithTax).subtract(releaseWithTax);
                if (surplusAmountWithTax.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }
                splitRelease.setReleaseAmountWithTax(surplusAmountWithTax);
                // Only the with-tax surplus decides whether a row is written. The without-tax
                // amount is taken as computed, even if it is zero or negative.
                splitRelease.setReleaseAmountWithoutTax(projectItemHierarchySplitVO.getAmountWithoutTax().subtract(occupyWithoutTax).subtract(releaseWithOutTax));
            } else {
                // 其他拆分释放金额 = 拆分节点金额 - 下级拆分节点占用 - 已释放金额
                List<ProjectItemHierarchySplitVO> childProjectItemHierarchySplitVOList = hierarchySplitsAll.stream()
                        .filter(item -> projectItemHierarchySplitVO.getYearMonth().equals(item.getYearMonth())
                                && item.getParentId().equals(projectItemHierarchySplitVO.getId()))
                        .collect(Collectors.toList());
                BigDecimal occupyWithTax = childProjectItemHierarchySplitVOList.stream().map(ProjectItemHierarchySplitVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal occupyWithoutTax = childProjectItemHierarchySplitVOList.stream().map(ProjectItemHierarchySplitVO::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                if (projectItemHierarchySplitVO.getAmountWithTax().subtract(releaseWithTax).compareTo(occupyWithTax) <= 0) {
                    continue;
                }
                splitRelease.setReleaseAmountWithTax(projectItemHierarchySplitVO.getAmountWithTax().subtract(occupyWithTax).subtract(releaseWithTax));
                splitRelease.setReleaseAmountWithoutTax(projectItemHierarchySplitVO.getAmountWithoutTax().subtract(occupyWithoutTax).subtract(releaseWithOutTax));
            }
            splitRelease.setProjectCode(info.getProjectCode());
            splitRelease.setSplitRowNum(projectItemHierarchySplitVO.getSplitRowNum());
            splitRelease.setProjectItemCode(projectItemHierarchySplitVO.getItemCode());
            splitRelease.setExpenseTypeCode(projectItemHierarchySplitVO.getExpenseTypeCode());
            splitRelease.setHierarchyCode(projectItemHierarchySplitVO.getHierarchyCode());
            splitRelease.setExpenseMonth(projectItemHierarchySplitVO.getYearMonth());
            splitRelease.setMaterialTag(projectItemHierarchySplitVO.getMaterialTag());
            splitRelease.setMaterialRange(projectItemHierarchySplitVO.getMaterialRange());
            splitRelease.setMaterialSeriesRange(projectItemHierarchySplitVO.getMaterialSeriesRange());
            splitRelease.setMaterialTagType(projectItemHierarchySplitVO.getMaterialTagType());
            // Release rows are booked to the later of the current finance month and the node's
            // expense month. An expense month already in the past is moved forward to the current
            // month.
            splitRelease.setFinanceMonth(financeMonth > projectItemHierarchySplitVO.getYearMonth() ? financeMonth : projectItemHierarchySplitVO.getYearMonth());
            splitRelease.setBusinessZoneId(info.getBusinessZoneId());
            itemSplitReleaseMapper.setOperationUser(splitRelease, tokenUser);
            releaseList.add(splitRelease);
        }

        // The whole subtree is marked released even when no release row was produced. The
        // transaction rolls this back together with the insert if anything later throws.
        projectItemHierarchyMapper.updateIsRelease(childHierarchyIds);
        if (CollUtil.isNotEmpty(releaseList)) {
            itemSplitReleaseMapper.insertBatch(releaseList);
            // The special fund update runs only when at least one release row was inserted.
            projectSpecialFund(info.getId(), ProjectStatusEnum.APPROVED.getCode());
        }
        return true;
    }
}
