package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.annotation.BusinessLog;
import com.renrelin.sip.base.mapper.HierarchyQueryEnum;
import com.renrelin.sip.base.mapper.HierarchySqlBuilder;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.enums.BusinessOperationEnum;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityType;
import com.renrelin.sip.tpm.activity.domain.activityType.repository.ActivityTypeMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemBogo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemDiscount;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemPrpo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSampling;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSamplingDetail;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemBogoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemDiscountMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemPrpoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSamplingDetailMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSamplingMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectSpecialFundMapper;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private ProjectSpecialFundMapper projectSpecialFundMapper;
    @Resource
    private ProjectAgreementTemplateService projectAgreementTemplateServiceImpl;
    @Resource
    private ProjectRangeMapper projectRangeMapper;
    @Resource
    private BudgetClient budgetClient;
    @Resource
    private SysClient sysClient;
    @Resource
    private ProjectItemDiscountMapper projectItemDiscountMapper;
    @Resource
    private ProjectItemBogoMapper projectItemBogoMapper;
    @Resource
    private ProjectItemSamplingMapper projectItemSamplingMapper;
    @Resource
    private ProjectItemSamplingDetailMapper projectItemSamplingDetailMapper;
    @Resource
    private ProjectItemPrpoMapper projectItemPrpoMapper;
    @Resource
    private ProjectItemMapper projectItemMapper;
    @Resource
    private ActivityTypeMapper activityTypeMapper;

    /**
     * This maps activity type code to name for all codes used by the given projects. Blank codes
     * are skipped, and for a duplicate code the first name wins. Empty input returns an empty map
     * without a query.
     */
    private Map<String, String> buildActivityTypeNameMap(List<ProjectInfo> projectInfoList) {
        if (CollUtil.isEmpty(projectInfoList)) {
            return Collections.emptyMap();
        }
        List<String> activityTypeCodes = projectInfoList.stream()
                .map(ProjectInfo::getActivityTypeCodes)
                .filter(CollUtil::isNotEmpty)
                .flatMap(Collection::stream)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .toList();
        if (CollUtil.isEmpty(activityTypeCodes)) {
            return Collections.emptyMap();
        }
        return activityTypeMapper.selectList(Wrappers.<ActivityType>lambdaQuery()
                        .in(ActivityType::getActivityTypeCode, activityTypeCodes))
                .stream()
                .collect(Collectors.toMap(ActivityType::getActivityTypeCode, ActivityType::getActivityTypeName, (left, right) -> left));
    }

    /**
     * This returns a new map, and neither input is modified. Values for the same key are summed,
     * for example {a=1} and {a=2, b=3} give {a=3, b=3}. A null map is treated as empty.
     */
    public static Map<String, BigDecimal> mergeMaps(Map<String, BigDecimal> map1, Map<String, BigDecimal> map2) {
        if (map1 == null) {
            map1 = new HashMap<>();
        }
        if (map2 == null) {
            map2 = new HashMap<>();
        }
        Map<String, BigDecimal> mergedMap = new HashMap<>(map1);
        for (Map.Entry<String, BigDecimal> entry : map2.entrySet()) {
            mergedMap.merge(entry.getKey(), entry.getValue(), BigDecimal::add);
        }
        return mergedMap;
    }

    /**
     * This sends the budget occupation for a project to the budget service. The amounts depend on
     * the given status code. Both maps are keyed by allocation time and must be non-null.
     */
    public Boolean occupyBudget(ProjectInfo projectInfo, String projectStatusEnum, Map<String, BigDecimal> decimalMapWithTax, Map<String, BigDecimal> decimalMapWithoutTax) {
        List<ProjectSpecialFundEntity> projectSpecialFundEntityList = new ArrayList<>();
        String status = null;
        if (projectStatusEnum.equals(ProjectStatusEnum.PENDING.getCode())) {
            // Entries sharing a control dimension are summed; amounts per allocation time are kept in tsMap
            projectSpecialFundEntityList.addAll(projectSpecialFundMapper
                    .selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                            .eq(ProjectSpecialFundEntity::getProjectId, projectInfo.getId())).stream().collect(Collectors.toMap(ProjectSpecialFundEntity::getControlDimensionId, item -> item, (k1, k2) -> {
                        ProjectSpecialFundEntity k3 = new ProjectSpecialFundEntity();
                        Map<String, BigDecimal> tsMap = new HashMap<>();
                        if (k1.getTsMap() != null) {
                            tsMap.putAll(k1.getTsMap());
                        }
                        if (k2.getTsMap() != null) {
                            tsMap.putAll(k2.getTsMap());
                        }
                        // An entry without its own tsMap still adds its allocation time and ts.
                        // Where both already hold the same time, the value already in the map is
                        // kept, so equal keys are not summed. For example, a key of 2024-01 with
                        // 10 and another with 2024-01 and 5 keep 10 in the map, while ts becomes
                        // 15.
                        if (!tsMap.containsKey(k1.getAllocationTime())) {
                            tsMap.put(k1.getAllocationTime(), k1.getTs());
                        }
                        if (!tsMap.containsKey(k2.getAllocationTime())) {
                            tsMap.put(k2.getAllocationTime(), k2.getTs());
                        }
                        // The merged entry keeps every other field from the first entry it met.
                        BeanUtils.copyProperties(k1, k3);
                        // This assumes ts is non-null on both entries, otherwise add throws.
                        k3.setTs(k2.getTs().add(k1.getTs()));
                        k3.setTsMap(tsMap);
                        return k3;
                    })).values());
            ProjectInfo calculateData = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                    .eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode())
                    .eq(ProjectInfo::getIsCalculate, true));
            if (calculateData != null) {
                // The entries of the last calculated version of the same project code are merged
                // the same way. They are added alongside the current ones so the two sets can be
                // compared per dimension below.
                projectSpecialFundEntityList.addAll(projectSpecialFundMapper
                        .selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                                .eq(ProjectSpecialFundEntity::getProjectId, calculateData.getId())).stream()
                        .collect(Collectors.toMap(ProjectSpecialFundEntity::getControlDimensionId, item -> item, (k1, k2) -> {
                            ProjectSpecialFundEntity k3 = new ProjectSpecialFundEntity();
                            Map<String, BigDecimal> tsMap = new HashMap<>();
                            if (k1.getTsMap() != null) {
                                tsMap.putAll(k1.getTsMap());
                            }
                            if (k2.getTsMap() != null) {
                                tsMap.putAll(k2.getTsMap());
                            }
                            if (!tsMap.containsKey(k1.getAllocationTime())) {
                                tsMap.put(k1.getAllocationTime(), k1.getTs());
                            }
                            if (!tsMap.containsKey(k2.getAllocationTime())) {
                                tsMap.put(k2.getAllocationTime(), k2.getTs());
                            }
                            BeanUtils.copyProperties(k1, k3);
                            k3.setTs(k2.getTs().add(k1.getTs()));
                            k3.setTsMap(tsMap);
                            return k3;
                        }))
                        .values());
            }
            // Per control dimension keep the larger of the current and the last calculated amount
            Map<Long, ProjectSpecialFundEntity> projectSpecialFundEntityMap = projectSpecialFundEntityList.stream().collect(Collectors.toMap(ProjectSpecialFundEntity::getControlDimensionId, item -> item, (k1, k2) -> k1.getTs().compareTo(k2.getTs()) > 0 ? k1 : k2));
            // Expand merged entries back into one entry per allocation time
            projectSpecialFundEntityList = projectSpecialFundEntityMap.values().stream().flatMap(item -> {
                if (item.getTsMap() != null) {
                    return item.getTsMap().entrySet().stream().map(obj -> {
                        ProjectSpecialFundEntity entity = new ProjectSpecialFundEntity();
                        BeanUtils.copyProperties(item, entity);
                        entity.setTs(obj.getValue());
                        entity.setAllocationTime(obj.getKey());
                        return entity;
                    });
                }
                return Stream.of(item);
            }).collect(Collectors.toList());
            status = ProjectStatusEnum.PENDING.getCode();
        }
        if (projectStatusEnum.equals(ProjectStatusEnum.REJECTED.getCode())) {
            ProjectInfo calculateData = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                    .eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode())
                    .eq(ProjectInfo::getIsCalculate, true));
            if (calculateData != null) {
                List<ProjectSpecialFundEntity> oldProjectSpecialFundEntityList = projectSpecialFundMapper
                        .selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                                .eq(ProjectSpecialFundEntity::getProjectId, calculateData.getId()));
                // On REJECTED, the last calculated version's entries are sent as they are, with
                // status APPROVED. If no calculated version exists, the list stays empty.
                projectSpecialFundEntityList.addAll(oldProjectSpecialFundEntityList);
            }
            status = ProjectStatusEnum.APPROVED.getCode();
        }
        if (projectStatusEnum.equals(ProjectStatusEnum.APPROVED.getCode()) || projectStatusEnum.equals(ProjectStatusEnum.CLOSE.getCode())) {
            projectSpecialFundEntityList.addAll(projectSpecialFundMapper
                    .selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                            .eq(ProjectSpecialFundEntity::getProjectId, projectInfo.getId())));
            status = ProjectStatusEnum.APPROVED.getCode();
        }
        List<ProjectItem> projectItems = projectItemMapper.selectList(
                Wrappers.<ProjectItem>lambdaQuery()
                        .eq(ProjectItem::getProjectId, projectInfo.getId())
                        .select(ProjectItem::getDetailIndex, ProjectItem::getTaxRate));
        // The map is keyed by detailIndex, and items with a null index are dropped. When two items
        // share an index, the later one wins.
        Map<Integer, BigDecimal> projectItemTaxRateMap = CollUtil.isEmpty(projectItems)
                ? Collections.emptyMap()
                : projectItems.stream()
                .filter(item -> ObjectUtil.isNotNull(item.getDetailIndex()))
                .collect(Collectors.toMap(
                        ProjectItem::getDetailIndex,
                        item -> ObjectUtil.isNotNull(item.getTaxRate()) ? item.getTaxRate() : BigDecimal.ZERO,
                        (v1, v2) -> v2));
        // If the status matches none of the branches above, status stays null and the detail list
        // is empty.
        BudgetOccupyTsDTO budgetOccupyTsDTO = new BudgetOccupyTsDTO(projectInfo.getProjectCode(), status, null);
        List<BudgetOccupyTsDTO.Detailed> detailedList = projectSpecialFundEntityList.stream().map(item -> {
            BudgetOccupyTsDTO.Detailed detailed = new BudgetOccupyTsDTO.Detailed();
            detailed.setAllocationTime(item.getAllocationTime());
            detailed.setControlDimensionId(item.getControlDimensionId());
            detailed.setAllocationDimensionId(item.getAllocationDimensionId());
            Integer projectBudgetIndex = item.getIndex();
            detailed.setProjectBudgetIndex(projectBudgetIndex);
            // A budget index that has no matching item, or an item with a null tax rate, gets rate
            // zero. With rate zero the net amount equals the gross amount.
            detailed.setTaxRate(projectItemTaxRateMap.getOrDefault(projectBudgetIndex, BigDecimal.ZERO));
            if (!projectStatusEnum.equals(ProjectStatusEnum.CLOSE.getCode())) {
                BigDecimal taxFactor = BigDecimal.ONE.add(detailed.getTaxRate());
                // For every status except CLOSE, the amount sent is the fund amount less the
                // amount already deducted for that allocation time. A missing allocation time
                // counts as zero deducted.
                detailed.setTsWithTax(item.getTs().subtract(decimalMapWithTax.getOrDefault(item.getAllocationTime(), BigDecimal.ZERO)));
                // The net amount is ts divided by (1 + tax rate), rounded half-up to 2 places, and
                // then the amount already deducted for that allocation time is subtracted. For
                // example, ts 113.00 at rate 0.13 gives 100.00, and a deducted 20.00 leaves 80.00.
                detailed.setTsWithoutTax(item.getTs().divide(taxFactor, 2, RoundingMode.HALF_UP).subtract(decimalMapWithoutTax.getOrDefault(item.getAllocationTime(), BigDecimal.ZERO)));
            } else {
                // On CLOSE, only the deducted amounts for each allocation time are sent, and the
                // fund amount itself is ignored.
                detailed.setTsWithTax(decimalMapWithTax.getOrDefault(item.getAllocationTime(), BigDecimal.ZERO));
                detailed.setTsWithoutTax(decimalMapWithoutTax.getOrDefault(item.getAllocationTime(), BigDecimal.ZERO));
            }
            return detailed;
        }).collect(Collectors.toList());
        budgetOccupyTsDTO.setDetailedList(detailedList);
        try {
            // This sets the caller context for the business zone before the remote call. Any
            // failure in the setup or in the remote call is only logged, and the method still
            // returns true.
            getTokenUserWithBuId(projectInfo.getBusinessZoneId());
            budgetClient.occupySave(Arrays.asList(budgetOccupyTsDTO));
        } catch (Exception e) {
            log.info(String.format("预算占用报错，传参%s", JSON.toJSONString(budgetOccupyTsDTO)));
            log.error(e.getMessage());
        }
        return true;
    }

    @BusinessLog(operationType = BusinessOperationEnum.ROLLBACK, businessType = "project")
    @Override
    public Boolean reBack(Long id) {
        ProjectInfo projectInfo = baseMapper.selectById(id);
        Asserts.fail(projectInfo == null, "方案不存在");
        // Only a project in RE_OPEN status can be rolled back.
        Asserts.fail(!Arrays.asList(ProjectStatusEnum.RE_OPEN.getCode()).contains(projectInfo.getStatus()), "方案不能回退");
        ProjectInfo oldProjectInfo = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                .eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode())
                .eq(ProjectInfo::getIsCalculate, true));
        // The last calculated version is made effective again before the reopened copy and its
        // child rows are removed.
        if (oldProjectInfo != null) {
            oldProjectInfo.setIsEffective(true);
            baseMapper.updateById(oldProjectInfo);
        }
        baseMapper.deleteById(id);
        projectRangeMapper.delete(Wrappers.<ProjectRange>lambdaQuery().eq(ProjectRange::getProjectId, id));
        projectSpecialFundMapper.delete(Wrappers.<ProjectSpecialFundEntity>lambdaQuery().eq(ProjectSpecialFundEntity::getProjectId, id));
        projectAgreementTemplateServiceImpl.delete(id);
        projectItemDiscountMapper.delete(Wrappers.<ProjectItemDiscount>lambdaQuery().eq(ProjectItemDiscount::getProjectId, id));
        projectItemPrpoMapper.delete(Wrappers.<ProjectItemPrpo>lambdaQuery().eq(ProjectItemPrpo::getProjectId, id));
        projectItemBogoMapper.delete(Wrappers.<ProjectItemBogo>lambdaQuery().eq(ProjectItemBogo::getProjectId, id));
        List<Long> samplingIdList = projectItemSamplingMapper.selectList(Wrappers.<ProjectItemSampling>lambdaQuery()
                        .eq(ProjectItemSampling::getProjectId, id))
                .stream().map(ProjectItemSampling::getId)
                .collect(Collectors.toList());
        if (CollUtil.isNotEmpty(samplingIdList)) {
            // The sampling ids are collected first because the detail rows are linked by itemId
            // and not by project id. Both deletes are skipped when there are no sampling rows.
            projectItemSamplingMapper.deleteBatchIds(samplingIdList);
            projectItemSamplingDetailMapper.delete(Wrappers.<ProjectItemSamplingDetail>lambdaQuery()
                    .in(ProjectItemSamplingDetail::getItemId, samplingIdList));
        }
        // The split step runs only for a restored calculated version of GENERAL type.
        if (oldProjectInfo != null && ProjectTypeEnum.GENERAL.getCode().equals(oldProjectInfo.getProjectType())) {
            toDoSplitBusiness(oldProjectInfo);
        }
        return true;
    }

    @Override
    public ProjectInfo lastCalculateInfo(String projectCode) {
        return baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                .eq(ProjectInfo::getProjectCode, projectCode)
                .eq(ProjectInfo::getIsCalculate, true));
    }

    @Override
    public Integer updateProjectInfo(ProjectInfo projectInfo) {
        return baseMapper.updateById(projectInfo);
    }

    /**
     * This joins non-empty values, trimmed, with commas. It returns null for a null or empty list,
     * or when every value is empty. For example, [" a", "", "b"] gives "a,b".
     */
    private static String listToStr(List<String> list) {
        if (CollUtil.isEmpty(list)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String val : list) {
            if (ObjectUtil.isEmpty(val)) {
                continue;
            }
            sb.append(val.trim()).append(",");
        }
        if (sb.length() == 0) {
            return null;
        }
        return sb.substring(0, sb.lastIndexOf(","));
    }

    @Override
    public List<String> queryExpenseCodes(String projectCode, String functionCode) {
        ProjectInfo projectInfo = this.lastCalculateInfo(projectCode);
        // Results are limited to items under the hierarchy chain of the function code for the
        // current user. An empty chain returns an empty list.
        List<String> hierarchyChainCodes = sysClient.getHierarchyChainCodes(Arrays.asList(functionCode), getTokenUser().getUserId()).getData();
        if (CollUtil.isEmpty(hierarchyChainCodes)) {
            return Collections.emptyList();
        }
        String sql = HierarchySqlBuilder.buildHierarchySql("b.hierarchy_code", hierarchyChainCodes, HierarchyQueryEnum.DESCENDANT);
        // This uses the last calculated version of the project, which must exist, otherwise getId
        // throws.
        List<ProjectItem> projectItems = projectItemMapper.selectListByHierarchyCodesAndProjectId(sql, projectInfo.getId(), LocalDate.now());
        return projectItems.stream().map(ProjectItem::getExpenseTypeCode).distinct().collect(Collectors.toList());
    }

    @Override
    public ProjectItem getProjectItem(String projectCode, String expenseCode) {
        ProjectInfo projectInfo = this.getProjectInfo(projectCode);
        // An unknown project code returns null instead of failing.
        if (projectInfo == null || projectInfo.getId() == null) {
            return null;
        }
        List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                .eq(ProjectItem::getProjectId, projectInfo.getId())
                .eq(ProjectItem::getExpenseTypeCode, expenseCode));
        // Exactly one item must match the project and expense code. Zero or several matches fail.
        Asserts.fail(CollUtil.isEmpty(projectItems), "方案类型匹配不到方案条款");
        Asserts.fail(projectItems.size() > 1, "方案类型匹配到多条方案条款");
        return projectItems.get(0);
    }
}
