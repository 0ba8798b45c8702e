package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import com.renrelin.excel.config.Constants;
import com.renrelin.sip.base.service.TokenService;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.tpm.activity.domain.activity.excel.data.ProjectSplitImportData;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ProjectBatchImportServiceImpl implements TokenService {
    /**
     * A pre-order walk that adds each node's hierarchy code to the given set and returns that same
     * set. Duplicates collapse, and a null code is added if the set allows it.
     */
    private Set<String> getHierarchyCodeList(List<ProjectItemSplitVO> projectItemSplitVOTree, Set<String> set) {
        if (CollUtil.isNotEmpty(projectItemSplitVOTree)) {
            for (ProjectItemSplitVO projectItemSplitVO : projectItemSplitVOTree) {
                set.add(projectItemSplitVO.getHierarchyCode());
                getHierarchyCodeList(projectItemSplitVO.getChild(), set);
            }
        }
        return set;
    }

    @org.jetbrains.annotations.NotNull
    private List<ProjectItemSplitVO> getProjectItemSplitList(ProjectFullDTO dto, List<ProjectItemSplitVO> itemSplitList,
                                                             List<ProjectItemSplitVO> importList, List<Long> splitDetailIndexList,
                                                             Map<String, HierarchyVO> hierarchyMap, String parentHierarchyChain,
                                                             List<String> hierarchyCodeChains) {
        // 递归判断是否勾选层级
        List<ProjectItemSplitVO> afterDealSplitList = new ArrayList<>();
        for (ProjectItemSplitVO spiltVo : itemSplitList) {
            // A chosen, modifiable node is replaced by the first import row with the same
            // hierarchy and material scope. A chosen, unmodifiable node is kept as it is, with
            // imported descendants attached to it. A node whose choose flag is null is dropped.
            if (Boolean.TRUE.equals(spiltVo.getBatchSplitChoose()) && Boolean.TRUE.equals(spiltVo.getIsCanModify())) {
                ProjectItemSplitVO equalsSplitVO = importList.stream()
                    .filter(item -> this.equalSplitDimension(item, spiltVo, getMaterials(spiltVo, new ArrayList<>()),
                        getMaterials(item, new ArrayList<>())))
                    .findFirst()
                    .orElse(null);
                toDealSplitChild(dto, importList, splitDetailIndexList, spiltVo, equalsSplitVO, afterDealSplitList,
                    hierarchyMap, hierarchyCodeChains);
            } else if (Boolean.TRUE.equals(spiltVo.getBatchSplitChoose()) && Boolean.FALSE.equals(spiltVo.getIsCanModify())) {
                toDealSplitChild(dto, importList, splitDetailIndexList, spiltVo, spiltVo, afterDealSplitList, hierarchyMap,
                    hierarchyCodeChains);
            } else if (Boolean.FALSE.equals(spiltVo.getBatchSplitChoose())) {
                afterDealSplitList.add(spiltVo);
                if (CollUtil.isNotEmpty(spiltVo.getChild())) {
                    spiltVo.setChild(getProjectItemSplitList(dto, spiltVo.getChild(), importList, splitDetailIndexList,
                        hierarchyMap, spiltVo.getHierarchyCodeChain(), hierarchyCodeChains));
                }
            }
        }
        return afterDealSplitList;
    }

    @org.jetbrains.annotations.NotNull
    private List<ProjectItemSplitVO> getProjectItemSplitList(ProjectFullDTO dto, List<ProjectItemSplitVO> importList,
                                                             List<Long> splitDetailIndexList, Map<String, HierarchyVO> hierarchyMap,
                                                             String parentHierarchyChain, List<String> hierarchyCodeChains) {
        List<ProjectItemSplitVO> afterDealSplitList = importList.stream().filter(item -> {
            Boolean a = true;
            for (String hierarchyCodeChain : hierarchyCodeChains) {
                // A chain that strictly extends another recorded chain is a descendant of an
                // already handled node, so it is dropped here. An equal chain is kept, so each
                // recorded node still appears as its own root.
                if ((!item.getHierarchyCodeChain().equals(hierarchyCodeChain)) && item.getHierarchyCodeChain().startsWith(hierarchyCodeChain)) {
                    a = false;
                    break;
                }
            }
            return a;
        }).collect(Collectors.toList());
        afterDealSplitList.forEach(item -> {
            item.setLevel(0);
            splitDetailIndexList.add(item.getDetailIndex());
            if (CollUtil.isNotEmpty(item.getChild())) {
                disposeOfAfterDealSplitList(item.getChild(), splitDetailIndexList, item);
            }
        });
        return afterDealSplitList;

    }

    /**
     * Sets each node's level to one more than its parent's, and records the detail indexes that
     * are not null.
     */
    private void disposeOfAfterDealSplitList(List<ProjectItemSplitVO> afterDealSplitList, List<Long> splitDetailIndexList,
                                             ProjectItemSplitVO parentSplitVO) {
        for (ProjectItemSplitVO projectItemSplitVO : afterDealSplitList) {
            if (projectItemSplitVO.getDetailIndex() != null) {
                splitDetailIndexList.add(projectItemSplitVO.getDetailIndex());
            }
            projectItemSplitVO.setLevel(parentSplitVO.getLevel() + 1);
            if (CollUtil.isNotEmpty(projectItemSplitVO.getChild())) {
                disposeOfAfterDealSplitList(projectItemSplitVO.getChild(), splitDetailIndexList, projectItemSplitVO);
            }
        }
    }

    private void toDealSplitChild(ProjectFullDTO dto, List<ProjectItemSplitVO> importList, List<Long> splitDetailIndexList,
                                  ProjectItemSplitVO spiltVo, ProjectItemSplitVO equalsSplitVO, List<ProjectItemSplitVO> afterDealSplitList,
                                  Map<String, HierarchyVO> hierarchyMap, List<String> hierarchyCodeChains) {
        // When the project does not need downward splitting, nothing is added to the result or to
        // the index list for this node.
        if (Boolean.TRUE.equals(dto.getProjectInfo().getNeedSplitDown())) {
            if (StringUtils.isBlank(spiltVo.getHierarchyCodeChain())) {
                // A blank chain falls back to the hierarchy map, then to the bare hierarchy code.
                // With the code "A", the chain becomes "A" when the map has no entry.
                HierarchyVO hierarchyVO = hierarchyMap.getOrDefault(spiltVo.getHierarchyCode(), new HierarchyVO());
                spiltVo.setHierarchyCodeChain(Optional.ofNullable(hierarchyVO.getHierarchyCodeChain()).orElse(spiltVo.getHierarchyCode()));
            }
            // The current chain is taken out of the exclusion list while its own descendants are
            // collected, and put back afterwards. Without the removal, every item under this node
            // would be filtered out by the check below.
            hierarchyCodeChains.remove(spiltVo.getHierarchyCodeChain());
            List<ProjectItemSplitVO> topSplitList = importList.stream().filter(item -> {
                Boolean a = true;
                for (String hierarchyCodeChain : hierarchyCodeChains) {
                    if ((!item.getHierarchyCodeChain().equals(hierarchyCodeChain)) && item.getHierarchyCodeChain().startsWith(hierarchyCodeChain)) {
                        a = false;
                        break;
                    }
                }
                // Keeps only strict descendants of the current chain, by string prefix. The node
                // itself is excluded, and so is anything already claimed by another recorded
                // chain.
                return a && item.getHierarchyCodeChain().startsWith(spiltVo.getHierarchyCodeChain()) &&
                        (!item.getHierarchyCodeChain().equals(spiltVo.getHierarchyCodeChain()));
            }).collect(Collectors.toList());
            // With no matching import row the node and its imported descendants are left out of
            // the result entirely. Its chain is still recorded below.
            if (equalsSplitVO != null) {
                if (StringUtils.isBlank(equalsSplitVO.getHierarchyCodeChain())) {
                    HierarchyVO hierarchyVO = hierarchyMap.getOrDefault(equalsSplitVO.getHierarchyCode(), new HierarchyVO());
                    equalsSplitVO.setHierarchyCodeChain(Optional.ofNullable(hierarchyVO.getHierarchyCodeChain())
                            .orElse(equalsSplitVO.getHierarchyCode()));
                }
                equalsSplitVO.setChild(topSplitList);
                afterDealSplitList.add(equalsSplitVO);
                splitDetailIndexList.add(equalsSplitVO.getDetailIndex());
            }
            // Re-adding the chain marks this subtree as claimed, so later siblings and the
            // top-level pass skip its descendants. A repeated chain is added once per visit,
            // because a List keeps duplicates.
            hierarchyCodeChains.add(spiltVo.getHierarchyCodeChain());
        }
    }

    private boolean equalSplitDimension(ProjectItemSplitVO item, ProjectItemSplitVO importSplitVO,
                                        List<String> materialSeriesRange, List<String> webMaterials) {
        boolean equalHierarchy = StringUtils.equals(item.getHierarchyCode(), importSplitVO.getHierarchyCode());
        boolean equalsMaterialType = StringUtils.equals(item.getMaterialTagType(), importSplitVO.getMaterialTagType());
        // This is only true when both sides use the ALL scope.
        boolean equalMaterials = equalsMaterialType && StringUtils.equals(item.getMaterialTagType(), MaterialScopeTabEnum.ALL.code);
        // For any scope other than ALL, the material lists must hold the same elements as sets,
        // with equal sizes. For example, [a,b] and [b,a] match, but [a,a] and [a,b] do not.
        if (!MaterialScopeTabEnum.ALL.code.equals(item.getMaterialTagType())) {
            equalMaterials = (webMaterials.size() == materialSeriesRange.size()) && new HashSet<>(materialSeriesRange).containsAll(webMaterials)
                    && new HashSet<>(webMaterials).containsAll(materialSeriesRange);
        }
        return equalHierarchy && equalsMaterialType && equalMaterials;
    }

    @org.jetbrains.annotations.NotNull
    private List<String> getMaterials(ProjectItemSplitVO item, List<String> materialSeriesRange) {
        // Materials are filled in only when the passed list is empty and the scope is not ALL. For
        // ALL, an empty list comes back, so the comparison relies on the type check alone.
        if (CollUtil.isEmpty(materialSeriesRange) && !MaterialScopeTabEnum.ALL.code.equals(item.getMaterialTagType())) {
            materialSeriesRange = materialSeriesRange == null ? new ArrayList<>() : materialSeriesRange;
            if (MaterialScopeTabEnum.TAG.code.equals(item.getMaterialTagType())) {
                // The tag ids are appended only when isLongValue accepts the list that is being
                // built.
                if (isLongValue(materialSeriesRange)) {
                    materialSeriesRange.addAll(item.getMaterialTag().stream().map(String::valueOf).collect(Collectors.toList()));
                }
            } else if (MaterialScopeTabEnum.SKU.code.equals(item.getMaterialTagType())) {
                materialSeriesRange.addAll(item.getMaterialRange());
            } else {
                // Any scope other than TAG or SKU reads the series range. A null or empty series
                // range gives an empty list.
                if (CollUtil.isNotEmpty(item.getMaterialSeriesRange())) {
                    materialSeriesRange.addAll(item.getMaterialSeriesRange());
                }
            }
        }
        return materialSeriesRange;
    }


    /**
     * Flattens the tree in pre-order, with each parent placed before its children, into
     * splitVOList.
     */
    private void recursionGetSplit(List<ProjectItemSplitVO> itemSplitVo, List<ProjectItemSplitVO> splitVOList) {
        if (CollUtil.isNotEmpty(itemSplitVo)) {
            for (ProjectItemSplitVO projectItemSplitVO : itemSplitVo) {
                splitVOList.add(projectItemSplitVO);
                recursionGetSplit(projectItemSplitVO.getChild(), splitVOList);
            }
        }
    }

    private void getSplitContent(ProjectItemDTO item, List<ProjectItemSplitVO> itemSplitList, DateTimeFormatter formatter
            , Map<String, ExpenseVO> expenseMap, Map<String, String> materialScopeTabMap, String budgetIsHaveTax,
                                 List<ProjectSplitImportData> contents) {
        if (CollUtil.isNotEmpty(itemSplitList)) {
            for (ProjectItemSplitVO projectItemSplitVO : itemSplitList) {
                // Only rows that are chosen and not displayed are exported. The recursion below
                // still visits children of every node, so hidden descendants of unchosen nodes are
                // exported too.
                if (Boolean.TRUE.equals(projectItemSplitVO.getBatchSplitChoose()) && Boolean.FALSE.equals(projectItemSplitVO.getIsDisplay())) {
                    // Each month gives one row with that month's amount. A node with no months
                    // gives one row with no month or amount set.
                    if (CollUtil.isNotEmpty(projectItemSplitVO.getMonthVo())) {
                        for (ProjectItemSplitMonthVO projectItemSplitMonthVO : projectItemSplitVO.getMonthVo()) {
                            ProjectSplitImportData projectSplitImportData = new ProjectSplitImportData();
                            projectSplitImportData.setDetailIndex(item.getDetailIndex());
                            projectSplitImportData.setProjectStartDate(item.getStartDate().format(formatter));
                            projectSplitImportData.setProjectEndDate(item.getEndDate().format(formatter));
                            // This throws if the expense type code is not in the map, and likewise
                            // if either item date is null.
                            projectSplitImportData.setExpenseTypeName(expenseMap.get(item.getExpenseTypeCode()).getExpenseName());
                            projectSplitImportData.setHierarchy(projectItemSplitVO.getHierarchyCode() + Constants.CODE_NAME_SEPARATOR + projectItemSplitVO.getHierarchyName());
                            projectSplitImportData.setMaterialTagType(materialScopeTabMap.get(projectItemSplitVO.getMaterialTagType()));
                            projectSplitImportData.setMaterialRange(getMaterialRange(projectItemSplitVO.getMaterialTagType(),
                                    projectItemSplitVO.getMaterialTag(), projectItemSplitVO.getMaterialRange(),
                                    projectItemSplitVO.getMaterialSeriesRange(), null));
                            projectSplitImportData.setMonth(projectItemSplitMonthVO.getYearMonth());
                            // The amount including tax is used only when budgetIsHaveTax is
                            // exactly "1". Any other value, including null, takes the amount
                            // without tax.
                            projectSplitImportData.setAmount(StringUtils.equals(budgetIsHaveTax, "1") ? projectItemSplitMonthVO.getAmountWithTax() :
                                    projectItemSplitMonthVO.getAmountWithoutTax());
                            contents.add(projectSplitImportData);
                        }
                    } else {
                        ProjectSplitImportData projectSplitImportData = new ProjectSplitImportData();
                        projectSplitImportData.setDetailIndex(item.getDetailIndex());
                        projectSplitImportData.setProjectStartDate(item.getStartDate().format(formatter));
                        projectSplitImportData.setProjectEndDate(item.getEndDate().format(formatter));
                        projectSplitImportData.setExpenseTypeName(expenseMap.get(item.getExpenseTypeCode()).getExpenseName());
                        projectSplitImportData.setHierarchy(projectItemSplitVO.getHierarchyCode() + Constants.CODE_NAME_SEPARATOR + projectItemSplitVO.getHierarchyName());
                        projectSplitImportData.setMaterialTagType(materialScopeTabMap.get(projectItemSplitVO.getMaterialTagType()));
                        projectSplitImportData.setMaterialRange(getMaterialRange(projectItemSplitVO.getMaterialTagType(),
                                projectItemSplitVO.getMaterialTag(), projectItemSplitVO.getMaterialRange(),
                                projectItemSplitVO.getMaterialSeriesRange(), null));
                        contents.add(projectSplitImportData);
                    }
                }
                getSplitContent(item, projectItemSplitVO.getChild(), formatter, expenseMap, materialScopeTabMap, budgetIsHaveTax, contents);
            }
        }
    }

    private String getMaterialRange(String materialTagType, List<Long> materialTag, List<String> skuRange, List<String> materialSeriesRange, String materialRange) {
        // A blank scope type returns the value passed in unchanged. The callers pass null. The ALL
        // scope gives an empty string.
        if (StringUtils.isNotBlank(materialTagType)) {
            if (StringUtils.equals(materialTagType, MaterialScopeTabEnum.ALL.code)) {
                materialRange = "";
            } else if (StringUtils.equals(materialTagType, MaterialScopeTabEnum.TAG.code)) {
                materialRange = CollUtil.join(materialTag, ",");
            } else if (StringUtils.equals(materialTagType, MaterialScopeTabEnum.SKU.code)) {
                materialRange = CollUtil.join(skuRange, ",");
            } else {
                materialRange = CollUtil.join(materialSeriesRange, ",");
            }
        }
        return materialRange;
    }

    // Reads a property value through its getter by reflection
    private Object getFieldValue(Object data, String field) {
        try {
            // The getter name is built from the field name, so "amount" maps to getAmount(). Only
            // public methods are found, and an empty field name throws
            // StringIndexOutOfBoundsException.
            Method getterMethod = data.getClass().getMethod("get" + Character.toUpperCase(field.charAt(0)) + field.substring(1));
            return getterMethod.invoke(data);
        } catch (NoSuchMethodException e) {
            log.error("无效方法映射: {}", e.getMessage());
        } catch (IllegalAccessException | InvocationTargetException e) {
            log.error("Object: {} , field: {}", data, field);
            log.error("发生了异常: ", e);
        }
        // Any lookup or invocation failure is logged and turned into null, so callers cannot tell
        // a failure from a null property.
        return null;
    }

}
