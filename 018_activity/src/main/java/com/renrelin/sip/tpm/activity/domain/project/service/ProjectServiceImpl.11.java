package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.BudgetOwnerClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.dto.ExpenseTypeCommitmentItemQueryDTO;
import com.renrelin.sip.dataCenter.utils.DictUtil;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dataCenter.vo.CommitmentItemVO;
import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.tpm.activity.domain.activityType.entity.ActivityType;
import com.renrelin.sip.tpm.activity.domain.activityType.repository.ActivityTypeMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitReleaseMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.vo.ActivityParentCategoryAndTypeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectBomBurstVO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullV2VO;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemVO;
import com.renrelin.sip.tpm.activity.vo.ProjectPaymentTypeVo;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundVO;
import com.renrelin.sip.utils.FeignUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * Project service: assembles project detail views, covering project info,
 * activity types, special funds, budget owners and project items with their occupancy and release data.
 */
@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private DictUtil dictUtil;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private BudgetOwnerClient budgetOwnerClient;
    @Resource
    private ProjectItemService projectItemService;
    @Resource
    private ProjectItemMapper projectItemMapper;
    @Resource
    private ProjectItemHierarchyMapper projectItemHierarchyMapper;
    @Resource
    private ProjectBomBurstService projectBomBurstService;
    @Resource
    private ProjectThemeClient projectThemeClient;
    @Resource
    private ActivityTypeMapper activityTypeMapper;
    @Resource
    private ProjectItemSplitReleaseMapper itemSplitReleaseMapper;

    @Override
    public List<BudgetOwnerVO> listBudgetOwnerWithoutFirstLevel(String name, Long projectId) {
        // With no project id, the full list without first-level owners is returned unfiltered.
        if (projectId == null) {
            return FeignUtil.data(budgetOwnerClient.listWithoutFirstLevel(name));
        }
        List<String> projectBudgetOwnerCodes = projectItemService.listBudgetOwnerCodesByProjectId(projectId);
        // A project with no budget owner codes on its items yields an empty list, not every owner.
        if (CollUtil.isEmpty(projectBudgetOwnerCodes)) {
            return Collections.emptyList();
        }
        List<BudgetOwnerVO> budgetOwnerList;
        // A blank name fetches exactly the project's owners. A non-blank name searches all owners
        // by name, and the filter below then keeps only those that belong to the project.
        if (StringUtils.isBlank(name)) {
            budgetOwnerList = FeignUtil.data(budgetOwnerClient.listVO(projectBudgetOwnerCodes));
        } else {
            budgetOwnerList = FeignUtil.data(budgetOwnerClient.listWithoutFirstLevel(name));
        }
        // Returns whatever the client gave when it is empty, which may be null if FeignUtil passes
        // null through.
        if (CollUtil.isEmpty(budgetOwnerList)) {
            return budgetOwnerList;
        }
        // The set is for membership checks only. Output order follows the client's list, not the
        // project's code order.
        Set<String> projectBudgetOwnerCodeSet = new LinkedHashSet<>(projectBudgetOwnerCodes);
        return budgetOwnerList.stream()
                .filter(budgetOwnerVO -> projectBudgetOwnerCodeSet.contains(budgetOwnerVO.getCode()))
                .toList();
    }

    @Override
    public ProjectFullV2VO infoV2(Long id, String functionCode, Boolean isAuthFilter, String activityCategory) {
        ProjectFullV2VO fullVO = new ProjectFullV2VO();
        ProjectInfoVO projectInfoVO = selectProjectInfoVoById(id);
        if (CollUtil.isNotEmpty(projectInfoVO.getProjectCategoryCodes())) {
            Map<String, String> activityCategoryNameMap = dictUtil.getValueNameMap("activity_type");
            // Category codes with no dictionary entry map to null and are filtered out, so the
            // names list can be shorter than the codes list and is not index-aligned with it.
            List<String> projectCategoryNames = projectInfoVO.getProjectCategoryCodes().stream()
                    .map(activityCategoryNameMap::get)
                    .filter(StringUtils::isNotBlank)
                    .distinct()
                    .toList();
            projectInfoVO.setProjectCategoryNames(projectCategoryNames);
        }
        if (CollUtil.isNotEmpty(projectInfoVO.getActivityTypeCodes())) {
            // Blank activity type codes are removed and duplicates collapsed while order is kept.
            // The cleaned list is written back to the view, so the codes, names and types shown
            // all derive from the same list.
            List<String> activityTypeCodes = CollUtil.distinct(CollUtil.filter(new ArrayList<>(projectInfoVO.getActivityTypeCodes()),
                    StringUtils::isNotBlank));
            if (CollUtil.isNotEmpty(activityTypeCodes)) {
                Map<String, String> parentCategoryNameMap = dictUtil.getValueNameMap("parent_category_code");
                Map<String, ActivityType> activityTypeMap = activityTypeMapper.selectList(Wrappers.<ActivityType>lambdaQuery()
                                .select(ActivityType::getActivityTypeCode, ActivityType::getActivityTypeName, ActivityType::getParentCategoryCode, ActivityType::getActivityCategory)
                                .in(ActivityType::getActivityTypeCode, activityTypeCodes))
                        .stream()
                        .collect(Collectors.toMap(ActivityType::getActivityTypeCode, Function.identity(), (v1, v2) -> v1));

                List<String> activityTypeNames = activityTypeCodes.stream()
                        .map(activityTypeMap::get)
                        .filter(Objects::nonNull)
                        .map(ActivityType::getActivityTypeName)
                        .filter(StringUtils::isNotBlank)
                        .distinct()
                        .toList();
                projectInfoVO.setActivityTypeCodes(activityTypeCodes);
                projectInfoVO.setActivityTypeNames(activityTypeNames);
                // When activityCategory is blank, every known type is kept. Otherwise only types
                // of that category appear in activityTypes and activityParentCategories.
                // activityTypeCodes and activityTypeNames are set before this filter and stay
                // unfiltered.
                List<ActivityType> matchedActivityTypes = activityTypeCodes.stream()
                        .map(activityTypeMap::get)
                        .filter(Objects::nonNull)
                        .filter(activityType -> StringUtils.isBlank(activityCategory)
                                || StringUtils.equals(activityCategory, activityType.getActivityCategory()))
                        .toList();
                List<ActivityParentCategoryAndTypeVO> activityParentCategoryAndTypeVOList = matchedActivityTypes.stream().map(activityType -> {
                    ActivityParentCategoryAndTypeVO activityParentCategoryAndTypeVO = new ActivityParentCategoryAndTypeVO();
                    CommonVO activityTypeVO = new CommonVO(activityType.getActivityTypeCode(), activityType.getActivityTypeName());
                    CommonVO activityParentCategoryVO = new CommonVO(activityType.getParentCategoryCode(), parentCategoryNameMap.get(activityType.getParentCategoryCode()));
                    activityParentCategoryAndTypeVO.setActivityType(activityTypeVO);
                    activityParentCategoryAndTypeVO.setActivityParentCategory(activityParentCategoryVO);
                    return activityParentCategoryAndTypeVO;
                }).toList();
                projectInfoVO.setActivityTypes(activityParentCategoryAndTypeVOList);
                // Parent categories are de-duplicated by code, so two activity types under one
                // parent produce a single entry. A code missing from the dictionary keeps its code
                // with a null name.
                List<CommonVO> activityParentCategories = matchedActivityTypes.stream()
                        .map(ActivityType::getParentCategoryCode)
                        .filter(StringUtils::isNotBlank)
                        .distinct()
                        .map(parentCategoryCode -> new CommonVO(parentCategoryCode, parentCategoryNameMap.get(parentCategoryCode)))
                        .toList();
                projectInfoVO.setActivityParentCategories(activityParentCategories);
            }
        }

        if (StringUtils.isNotEmpty(projectInfoVO.getProjectTheme())) {
            List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getList(Lists.newArrayList(projectInfoVO.getProjectTheme())));
            // Theme codes are unique keys here; on duplicates the first name wins.
            Map<String, String> projectTopicsMap = data.stream()
                    .collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));
            projectInfoVO.setProjectThemeName(projectTopicsMap.get(projectInfoVO.getProjectTheme()));
        }
        ObjectUtil.equals(projectInfoVO.getCreatedUserId(), getTokenUser().getUserId());
        // A project carrying itemInfo is treated as temporary. For a temporary project, funds, BOM
        // bursts and items all come from that embedded data rather than from the tables keyed by
        // the project id. The same flag drives both branches below, so the two sources are never
        // mixed.
        boolean isTemporary = projectInfoVO.getItemInfo() != null;
        fullVO.setProjectInfo(projectInfoVO);

        List<ProjectSpecialFundVO> projectSpecialFundVOList;
        List<ProjectBomBurstVO> projectBomBurstVOList;
        if (isTemporary) {
            List<ProjectSpecialFundDTO> projectSpecialFundList = projectInfoVO.getItemInfo().getProjectSpecialFundList();
            projectSpecialFundVOList = specialFundListToVO(projectSpecialFundList);
            projectBomBurstVOList = projectBomBurstService.toVOList(projectInfoVO.getItemInfo().getProjectBomBurstList());
        } else {
            projectSpecialFundVOList = selectSpecialFundList(id);
            projectBomBurstVOList = projectBomBurstService.list(id);
        }
        fullVO.setProjectSpecialFundList(projectSpecialFundVOList);
        fullVO.setProjectBomBurstList(projectBomBurstVOList);

        if (isTemporary) {
            List<ProjectItemDTO> itemDtoList = projectInfoVO.getItemInfo().getItemDto();
            if (CollUtil.isNotEmpty(itemDtoList)) {
                // Blank expense codes are left out of the remote lookup. When none remain, the
                // call is skipped and every expense name stays unset.
                List<String> expenseTypeCodes = itemDtoList.stream()
                        .map(ProjectItemDTO::getExpenseTypeCode)
                        .filter(StringUtils::isNotBlank)
                        .collect(Collectors.toList());
                Map<String, String> expenseMap = new HashMap<>();
                if (CollUtil.isNotEmpty(expenseTypeCodes)) {
                    expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(expenseTypeCodes))
                            .stream()
                            .collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
                }
                // All four dictionaries are fetched in one call before the loop instead of once
                // per item.
                Map<String, Map<String, String>> mapMay = dictUtil.getValueNameMapMay(List.of("executive_system", "execution_template", "payment_method", "tax_rate"));
                List<ProjectItemVO> projectItemVOList = new ArrayList<>();
                for (ProjectItemDTO projectItemDTO : itemDtoList) {
                    ProjectItemVO vo = new ProjectItemVO();
                    BeanUtils.copyProperties(projectItemDTO, vo);
                    fillProjectItemNames(vo);
                    if (StringUtils.isNotBlank(projectItemDTO.getExpenseTypeCode())) {
                        vo.setExpenseTypeName(expenseMap.get(projectItemDTO.getExpenseTypeCode()));
                    }
                    if (StringUtils.isNotBlank(projectItemDTO.getExecutiveSystem())) {
                        vo.setExecutiveSystemName(mapMay.get("executive_system").get(projectItemDTO.getExecutiveSystem()));
                    }
                    if (StringUtils.isNotBlank(projectItemDTO.getExecutionTemplate())) {
                        vo.setExecutionTemplateName(mapMay.get("execution_template").get(projectItemDTO.getExecutionTemplate()));
                    }
                    if (projectItemDTO.getTaxRate() != null) {
                        // Tax rate dictionary keys are plain decimal strings. stripTrailingZeros
                        // plus toPlainString turns 0.130 into "0.13" and 6.00 into "6", and avoids
                        // scientific notation such as "6E+0" that toString could produce after
                        // stripping.
                        vo.setTaxRateName(mapMay.get("tax_rate").get(projectItemDTO.getTaxRate().stripTrailingZeros().toPlainString()));
                    }
                    List<ProjectPaymentTypeVo> paymentTypeList = new ArrayList<>();
                    if (CollUtil.isNotEmpty(projectItemDTO.getPaymentType())) {
                        List<String> payList = projectItemDTO.getPaymentType();
                        for (String code : payList) {
                            ProjectPaymentTypeVo typeVo = new ProjectPaymentTypeVo();
                            typeVo.setPaymentTypeCode(code);
                            typeVo.setPaymentTypeName(mapMay.get("payment_method").get(code));
                            paymentTypeList.add(typeVo);
                        }
                    }
                    vo.setPaymentTypeList(paymentTypeList);

                    // detailIndex is set explicitly so each item can be matched to its special
                    // fund columns in fillProjectItemColumnList.
                    vo.setDetailIndex(projectItemDTO.getDetailIndex());
                    projectItemVOList.add(vo);
                }
                fullVO.setItemDto(projectItemVOList);
            }
        } else {
            List<ProjectItem> projectItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, id));
            if (CollUtil.isNotEmpty(projectItems)) {
                // One batched expense lookup covers all stored items. Duplicate expense codes keep
                // the first name.
                Map<String, String> expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(projectItems.stream().map(ProjectItem::getExpenseTypeCode).collect(Collectors.toList())))
                        .stream()
                        .collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
                Map<String, Map<String, String>> mapMay = dictUtil.getValueNameMapMay(List.of("executive_system", "execution_template", "payment_method", "tax_rate"));
                // 获取层级信息
                List<ProjectItemHierarchy> itemHierarchyList = projectItemHierarchyMapper.selectList(Wrappers.<ProjectItemHierarchy>lambdaQuery().in(ProjectItemHierarchy::getItemId, projectItems.stream().map(EntityImpl::getId).collect(Collectors.toList())));
                List<String> itemCodes = projectItems.stream()
                        .map(ProjectItem::getItemCode)
                        .filter(StringUtils::isNotBlank)
                        .distinct()
                        .toList();
                // Occupancy and release are looked up by item code, so items with blank codes are
                // dropped first. When no usable codes remain, both lookups are skipped and empty
                // collections are used instead of running an IN query with an empty list.
                List<ProjectItemSplitOccupy> occupyList = CollUtil.isEmpty(itemCodes)
                        ? Collections.emptyList()
                        : getProjectOccupyInfo(itemCodes);
                // Keyed by project item code. If several occupancy rows share a code, only the
                // first is kept, so a later duplicate row never reaches the view.
                Map<String, ProjectItemSplitOccupy> occupyMap = CollUtil.isEmpty(occupyList)
                        ? Collections.emptyMap()
                        : occupyList.stream()
                        .filter(Objects::nonNull)
                        .filter(occupy -> StringUtils.isNotBlank(occupy.getProjectItemCode()))
                        .collect(Collectors.toMap(ProjectItemSplitOccupy::getProjectItemCode, Function.identity(), (v1, v2) -> v1));
                // Release rows are narrowed by both project code and item code. Item codes alone
                // could match rows under another project that reuses the same item code.
                List<ProjectItemSplitRelease> releaseList = CollUtil.isEmpty(itemCodes)
                        ? Collections.emptyList()
                        : itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery()
                        .eq(ProjectItemSplitRelease::getProjectCode, projectInfoVO.getProjectCode())
                        .in(ProjectItemSplitRelease::getProjectItemCode, itemCodes));
                // Unlike occupancy, release rows are grouped into a list per item code, because
                // one item can have several releases. Rows with null or blank codes are dropped so
                // grouping never receives a null key.
                Map<String, List<ProjectItemSplitRelease>> releaseMap = CollUtil.isEmpty(releaseList)
                        ? Collections.emptyMap()
                        : releaseList.stream()
                        .filter(Objects::nonNull)
                        .filter(release -> StringUtils.isNotBlank(release.getProjectItemCode()))
                        .collect(java.util.stream.Collectors.groupingBy(ProjectItemSplitRelease::getProjectItemCode));
                if(!projectItems.isEmpty()) {
                    List<ProjectItemVO> projectItemVOList = projectItems.stream().map(item -> {
                        ProjectItemVO vo = new ProjectItemVO();
                        BeanUtils.copyProperties(item, vo);
                        fillProjectItemNames(vo);
                        // The commitment item is resolved per item using the expense code and the
                        // year of the item's start date, so items in different years can map to
                        // different commitment items. This is one remote call per item. When no
                        // data comes back, the commitment fields stay as copied.
                        ExpenseTypeCommitmentItemQueryDTO expenseTypeCommitmentItemDTO = new ExpenseTypeCommitmentItemQueryDTO();
                        expenseTypeCommitmentItemDTO.setExpenseCode(vo.getExpenseTypeCode());
                        expenseTypeCommitmentItemDTO.setSettingYear(String.valueOf(vo.getStartDate().getYear()));
                        CommitmentItemVO data = expenseRelatedClient.queryCommitmentItemCodeByExpenseCode(expenseTypeCommitmentItemDTO).getData();
                        if(Objects.nonNull(data)){
                            vo.setCommitmentItemCode(data.getItemCode());
                            vo.setCommitmentItemName(data.getItemLocalName());
                        }
                        // The entity id is exposed as projectItemId so the view can reference the
                        // stored row.
                        vo.setProjectItemId(item.getId());
                        vo.setItemCode(item.getItemCode());
                        vo.setExpenseTypeName(expenseMap.get(item.getExpenseTypeCode()));
                        vo.setExecutiveSystemName(mapMay.get("executive_system").get(item.getExecutiveSystem()));
                        vo.setExecutionTemplateName(mapMay.get("execution_template").get(item.getExecutionTemplate()));
                        if (item.getTaxRate() !=null) {
                            // Same normalisation as for temporary items: for example, a stored
                            // 9.000 is looked up as "9".
                            vo.setTaxRateName(mapMay.get("tax_rate").get(item.getTaxRate().stripTrailingZeros().toPlainString()));
                        }

                        // 付款方式名称
                        List<ProjectPaymentTypeVo> paymentTypeList = new ArrayList<>();
                        if (StringUtils.isNotBlank(item.getPaymentType())) {
                            // Stored items keep payment types as one comma-separated string, for
                            // example "A,B" gives two entries, while temporary items already carry
                            // a list. Codes are not trimmed, so a value like "A, B" yields the
                            // code " B", which has no dictionary name.
                            List<String> payList = Arrays.stream(item.getPaymentType().split(",")).collect(Collectors.toList());
                            for (String code : payList) {
                                ProjectPaymentTypeVo typeVo = new ProjectPaymentTypeVo();
                                typeVo.setPaymentTypeCode(code);
                                typeVo.setPaymentTypeName(mapMay.get("payment_method").get(code));
                                paymentTypeList.add(typeVo);
                            }
                        }
                        vo.setPaymentTypeList(paymentTypeList);

                        // Usage is filled last, after BeanUtils.copyProperties and the name
                        // lookups. This keeps the copy from overwriting it. An item with no
                        // occupancy or release entry is looked up in maps that may be empty.
                        fillProjectItemUsage(vo, item, occupyMap, releaseMap);
                        return vo;
                    }).toList();
                    fullVO.setItemDto(projectItemVOList);
                }
            }
        }
        // Runs for both temporary and stored projects. It does nothing when either the items or
        // the funds are empty.
        fillProjectItemColumnList(fullVO.getItemDto(), fullVO.getProjectSpecialFundList());
        return fullVO;
    }

    private void fillProjectItemColumnList(List<ProjectItemVO> itemList,
                                           List<ProjectSpecialFundVO> specialFundList) {
        if (CollUtil.isEmpty(itemList) || CollUtil.isEmpty(specialFundList)) {
            return;
        }
        Map<Integer, List<ProjectSpecialFundVO.ColumnVO>> columnMap = specialFundList.stream()
                .filter(Objects::nonNull)
                .filter(fund -> fund.getIndex() != null)
                .collect(Collectors.toMap(ProjectSpecialFundVO::getIndex,
                        fund -> Optional.ofNullable(fund.getColumnList()).orElse(Collections.emptyList()),
                        (v1, v2) -> v1));
        itemList.forEach(item -> {
            if (item == null || item.getDetailIndex() == null) {
                return;
            }
            item.setColumnList(columnMap.getOrDefault(item.getDetailIndex(), Collections.emptyList()));
        });
    }

}
