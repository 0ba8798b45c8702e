package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectItemOccupyVo;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitOccupyVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private SysClient sysClient;

    /**
     * 将草稿拆分行转换为占用视图，并补充层级名称
     */
    private List<ProjectItemSplitOccupyVO> toDealDraftSplitVo(List<ProjectItemSplitVO> itemSplitVo, Map<String, String> hierarchyMap) {
        List<ProjectItemSplitOccupyVO> occupyList = new ArrayList<>();
        if (CollUtil.isNotEmpty(itemSplitVo)) {
            for (ProjectItemSplitVO projectItemSplitVO : itemSplitVo) {
                ProjectItemSplitOccupyVO projectItemSplitOccupyVO = new ProjectItemSplitOccupyVO();
                BeanUtils.copyProperties(projectItemSplitVO, projectItemSplitOccupyVO);
                if (StringUtils.isNotBlank(projectItemSplitVO.getHierarchyCode())) {
                    // The name is replaced only when the code is known. Otherwise the copied name
                    // is kept.
                    projectItemSplitOccupyVO.setHierarchyName(hierarchyMap.getOrDefault(projectItemSplitVO.getHierarchyCode(), projectItemSplitOccupyVO.getHierarchyName()));
                }
                projectItemSplitOccupyVO.setChild(toDealDraftSplitVo( projectItemSplitVO.getChild(), hierarchyMap ));
                occupyList.add( projectItemSplitOccupyVO );
            }
        }
        return occupyList;
    }

    private List<ProjectItemSplitOccupyVO> toSplitTreeList(List<ProjectItemHierarchy> splitList,
                                                              Map<Long, List<ProjectItemHierarchySplit>> splitMonthMap,
                                                              Map<String, List<ProjectItemSplitOccupy>> occupySplitMap,
                                                              Map<String, List<ProjectItemSplitRelease>> releaseSplitMap,
                                                              List<String> hierarchyChainCodes,
                                                              ProjectItem item) {
        List<ProjectItemSplitOccupyVO> voList = new ArrayList<>();
        if (CollUtil.isEmpty(splitList)) {
            return voList;
        }

        // 处理物料/标记扩展信息
        Map<String, Map<String, MaterialSeriesScopeVO>> materialSeriesScopeMap = new HashMap<>();
        Map<Long, TagVO> tagVOMap = new HashMap<>();
        Map<String, MaterialVO> materialMap = new HashMap<>();
        processMaterialData(splitList, materialSeriesScopeMap, tagVOMap, materialMap);

        // 转换拆分行并汇总金额
        for (ProjectItemHierarchy split : splitList) {
            // Missing entries fall back to empty lists, so the sums become zero instead of
            // failing. Amounts come from the monthly split rows keyed by hierarchy id. Occupy and
            // release amounts are keyed by split row number.
            List<ProjectItemHierarchySplit> monthSplitList = splitMonthMap.getOrDefault(split.getId(), List.of());
            ProjectItemSplitOccupyVO splitVO = BeanUtil.copyProperties(split, ProjectItemSplitOccupyVO.class);
            splitVO.setAmountWithoutTax(monthSplitList.stream().map(ProjectItemHierarchySplit::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            splitVO.setAmountWithTax(monthSplitList.stream().map(ProjectItemHierarchySplit::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            List<ProjectItemSplitOccupy> splitOccupies = occupySplitMap.getOrDefault(split.getSplitRowNum(), List.of());
            splitVO.setOccupyAmountWithTax(CollUtil.isEmpty(splitOccupies) ? BigDecimal.ZERO : splitOccupies.stream().map(ProjectItemSplitOccupy::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            splitVO.setOccupyAmountWithoutTax(CollUtil.isEmpty(splitOccupies) ? BigDecimal.ZERO : splitOccupies.stream().map(ProjectItemSplitOccupy::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            List<ProjectItemSplitRelease> splitReleases = releaseSplitMap.getOrDefault(split.getSplitRowNum(), List.of());
            splitVO.setReleaseAmountWithTax(CollUtil.isEmpty(splitReleases) ? BigDecimal.ZERO : splitReleases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            splitVO.setReleaseAmountWithoutTax(CollUtil.isEmpty(splitReleases) ? BigDecimal.ZERO : splitReleases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));

            // Any tag type that is not a known MaterialScopeTabEnum code is treated as a series
            // type. Its range keys are then looked up in the map for that type. Range values with
            // no match are dropped.
            List<String> materialScopeTabList = Arrays.stream(MaterialScopeTabEnum.values()).map(item1 -> item1.code).collect(Collectors.toList());
            if (!materialScopeTabList.contains(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialSeriesRange())){
                Map<String,MaterialSeriesScopeVO> mapByType = materialSeriesScopeMap.getOrDefault(splitVO.getMaterialTagType(), new HashMap<>());
                List<MaterialSeriesScopeVO> data = splitVO.getMaterialSeriesRange().stream().map(item1 -> mapByType.getOrDefault(item1, null)).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                // Each series scope entry is converted to the range view type through a JSON round
                // trip, which copies fields by name.
                splitVO.setMaterialSeriesRangeList(data.stream().map(item1 -> JSONUtil.toBean(JSONUtil.toJsonStr(item1), MaterialSeriesScopeRangeVO.class)).collect(Collectors.toList()));
                splitVO.setMaterialSeriesRangeList(data.stream().map(item1 -> JSONUtil.toBean(JSONUtil.toJsonStr(item1), MaterialSeriesScopeRangeVO.class)).collect(Collectors.toList()));
            } else if (MaterialScopeTabEnum.TAG.code.equals(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialTag())) {
                // Tag ids and material codes that are not found in the loaded maps are silently
                // dropped.
                List<TagVO> tagList = splitVO.getMaterialTag().stream().map(tagVOMap::get).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                splitVO.setMaterialTagVO(tagList.stream().map( item1 -> new ProjectTagVO(item1.getTagName(), item1.getTagType(), item1.getStatus(), item1.getId()) ).collect(Collectors.toList()));
            } else if (MaterialScopeTabEnum.SKU.code.equals(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialRange())) {
                List<MaterialVO> datas = splitVO.getMaterialRange().stream().map(materialMap::get).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                splitVO.setMaterialList(datas.stream().map( item2 -> BeanUtil.copyProperties(item2, ProjectMaterialVO.class)).collect(Collectors.toList()));
            }
            voList.add( splitVO );
        }

        // The orElse fallbacks never run, since voList is non-empty after the early return. Min is
        // the root level and max is the leaf level. If every row shares one level, all rows are
        // leaves and all are returned as roots.
        ImmutablePair<Integer, Integer> minMaxLevel = ImmutablePair.of(voList.stream().map(ProjectItemSplitOccupyVO::getLevel).min(Comparator.naturalOrder()).orElse(voList.get(voList.size() - 1).getLevel()),
                voList.stream().map(ProjectItemSplitOccupyVO::getLevel).max(Comparator.naturalOrder()).orElse(voList.get(0).getLevel()));

        // The grouping key here is getParentId. A null parent id makes groupingBy throw, so every
        // row is expected to carry one.
        Map<Long, List<ProjectItemSplitOccupyVO>> parentIdMap = voList.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupyVO::getParentId));
        List<String> hierarchyCodes = voList.stream().map(ProjectItemSplitOccupyVO::getHierarchyCode).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
        Map<String, HierarchyVO> hierarchyVOMap = new HashMap<>();
        if (CollUtil.isNotEmpty(hierarchyCodes)) {
            // On a duplicate hierarchy code, the first record returned wins.
            hierarchyVOMap.putAll(FeignUtil.data(customerRelatedClient.getHierarchyByCodes(hierarchyCodes)).stream()
                    .collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1)));
        }

        // Parents have to be finished before they are read, so rows run from the highest level
        // number down. When a row is handled, its children (one level higher) already have their
        // own occupy and release totals. Only rows at the maximum level are skipped, because they
        // are leaves with no children to roll up.
        return voList.stream().sorted(Comparator.comparing(ProjectItemSplitOccupyVO::getLevel).reversed()).peek(split -> {
            if (!Objects.equals(split.getLevel(), minMaxLevel.getRight())) {
                List<ProjectItemSplitOccupyVO> splitOccupyList = parentIdMap.getOrDefault(split.getId(), List.of());
                HierarchyVO hierarchyVO = hierarchyVOMap.get(split.getHierarchyCode());
                // A parent rolls up its children only when every code in its own hierarchy chain
                // starts with one of the given chain codes. Otherwise its amounts are nulled and
                // it is flagged for display masking. Its children are still attached either way.
                if (hierarchyVO != null && this.isParentHierarchy(Arrays.asList(hierarchyVO.getHierarchyCodeChain()), hierarchyChainCodes)) {
                    // A parent's occupy amount is the sum over its direct children of (amount
                    // minus release), with null read as zero. This overwrites the figure summed
                    // from occupy rows earlier. For example, children of 100/20 and 50/0 give 130.
                    split.setOccupyAmountWithTax(
                            CollUtil.isNotEmpty(splitOccupyList) ?
                                    splitOccupyList.stream().map(occupy -> Optional.ofNullable(occupy.getAmountWithTax()).orElse(BigDecimal.ZERO)
                                            .subtract(Optional.ofNullable(occupy.getReleaseAmountWithTax()).orElse(BigDecimal.ZERO))).reduce(BigDecimal.ZERO, BigDecimal::add)
                                    : BigDecimal.ZERO
                    );
                    split.setOccupyAmountWithoutTax(
                            CollUtil.isNotEmpty(splitOccupyList) ?
                                    splitOccupyList.stream().map(occupy -> Optional.ofNullable(occupy.getAmountWithoutTax()).orElse(BigDecimal.ZERO)
                                            .subtract(Optional.ofNullable(occupy.getReleaseAmountWithoutTax()).orElse(BigDecimal.ZERO))).reduce(BigDecimal.ZERO, BigDecimal::add)
                                    : BigDecimal.ZERO
                    );
                    if(CollUtil.isNotEmpty(splitOccupyList)){
                        // 汇总子节点的释放金额
                        BigDecimal releaseAmountWithTax = splitOccupyList.stream().map(release -> Optional.ofNullable(release.getReleaseAmountWithTax()).orElse(BigDecimal.ZERO)).reduce(BigDecimal.ZERO, BigDecimal::add);
                        BigDecimal releaseAmountWithoutTax = splitOccupyList.stream().map(release -> Optional.ofNullable(release.getReleaseAmountWithoutTax()).orElse(BigDecimal.ZERO)).reduce(BigDecimal.ZERO, BigDecimal::add);
                        // The children's release totals are added onto the parent's own release
                        // total, which came from its release rows in the first loop.
                        split.setReleaseAmountWithTax(BigDecimalUtil.add(split.getReleaseAmountWithTax(), releaseAmountWithTax));
                        split.setReleaseAmountWithoutTax(BigDecimalUtil.add(split.getReleaseAmountWithoutTax(), releaseAmountWithoutTax));
                    }
                } else {
                    split.setOccupyAmountWithTax(null);
                    split.setOccupyAmountWithoutTax(null);
                    split.setReleaseAmountWithTax(null);
                    split.setReleaseAmountWithoutTax(null);
                    split.setIsDisplay(Boolean.TRUE);
                }
                split.setChild(splitOccupyList);
            }
        }).filter(budgetOwnerVO -> Objects.equals(budgetOwnerVO.getLevel(), minMaxLevel.getLeft())).collect(Collectors.toList());
    }

    /**
     * True when at least one chain falls under any parent chain.
     */
    private Boolean isAnyParentHierarchy(List<String> childChains, List<String> parentChains) {
        for (String childChain : childChains) {
            Boolean parentHierarchy = isParentHierarchy(childChain, parentChains);
            if (parentHierarchy) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when every chain falls under at least one parent chain. An empty list gives true.
     * "Falls under" means a string prefix match, so a parent chain also matches any sibling code
     * that merely starts with the same characters.
     */
    private Boolean isParentHierarchy(List<String> childChains, List<String> parentChains) {
        for (String childChain : childChains) {
            Boolean parentHierarchy = isParentHierarchy(childChain, parentChains);
            if (!parentHierarchy) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null child chain never matches. Matching is a plain prefix check, and an empty parent list
     * gives false.
     */
    private Boolean isParentHierarchy(String childChain, List<String> parentChains) {
        for (String parentChain : parentChains) {
            if (childChain != null && childChain.startsWith(parentChain)) {
                return true;
            }
        }
        return false;
    }

    private List<ProjectItemOccupyVo> toDealProjectInfoAuthControl(List<ProjectItemOccupyVo> projectItemOccupyList,
                                                                   List<String> hierarchyChainCodes) {
        // Masking applies only when the system parameter equals the YES code. Any other value,
        // including a missing one, returns the list unchanged, and the rows marked needRemove are
        // kept in that case.
        String projectInfoAuthControl = FeignUtil.data(sysClient.getParamValueByCode("ProjectInfoAuthControl"));
        if (StringUtils.equals(projectInfoAuthControl, YesOrNo.YES.getCode())) {
            projectItemOccupyList.removeIf(ote -> Boolean.TRUE.equals(ote.getNeedRemove()));
            // 处理无权限数据掩码
            projectItemOccupyList.forEach(item -> {
                // 查找这项的所有拆分层级代码列表
                Set<String> allSplitHierarchyCodes = new HashSet<>();
                // Hierarchy records are fetched once per item for every split code in its tree.
                // The same map is then reused for the recursive masking below.
                getOccupyHierarchyCodeList(item.getItemSplitOccupyVo(), allSplitHierarchyCodes);
                Map<String, HierarchyVO> allHierarchyVOMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(new ArrayList<>(allSplitHierarchyCodes))).stream()
                        .collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
                // 当前节点所有拆分节点层级均在给定层级链之下时，当前节点数据不掩码
                if (isParentHierarchy(allHierarchyVOMap.values().stream().map(HierarchyVO::getHierarchyCodeChain).collect(Collectors.toList()), hierarchyChainCodes)) {
                    return;
                }
                // The item's amounts, plan figures and available amounts are cleared, and the item
                // is flagged for display masking. Its split rows are then checked one by one.
                item.setIsDisplay(Boolean.TRUE);
                item.setAmountWithTax(null);
                item.setAmountWithoutTax(null);
                item.setPlanGs(null);
                item.setPlanRatio(null);
                item.setOccupyAmountWithTax(null);
                item.setOccupyAmountWithoutTax(null);
                item.setReleaseAmountWithTax(null);
                item.setReleaseAmountWithoutTax(null);
                item.setAvailableAmountWithTax(null);
                item.setAvailableAmountWithoutTax(null);
                item.getItemSplitOccupyVo().removeIf(ote -> Boolean.TRUE.equals(ote.getNeedRemove()));
                if (CollUtil.isNotEmpty(item.getItemSplitOccupyVo())) {
                    item.getItemSplitOccupyVo().forEach(splitVO -> {
                        // A split whose code is missing from the fetched map makes the get return
                        // null and throws here.
                        if (isParentHierarchy(Arrays.asList(allHierarchyVOMap.get(splitVO.getHierarchyCode()).getHierarchyCodeChain()), hierarchyChainCodes)) {
                            return;
                        }
                        splitVO.setIsDisplay(Boolean.TRUE);
                        splitVO.setAmountWithTax(null);
                        splitVO.setAmountWithoutTax(null);
                        splitVO.setOccupyAmountWithTax(null);
                        splitVO.setOccupyAmountWithoutTax(null);
                        splitVO.setReleaseAmountWithTax(null);
                        splitVO.setReleaseAmountWithoutTax(null);
                        splitVO.setAvailableAmountWithTax(null);
                        splitVO.setAvailableAmountWithoutTax(null);
                        // Children are examined only beneath splits that were masked. An unmasked
                        // split keeps its whole subtree as is.
                        this.toDealSplitAuth(splitVO.getChild(), hierarchyChainCodes, allHierarchyVOMap);
                    });
                }
            });
        }
        return projectItemOccupyList;
    }

    /**
     * This recursively masks split rows outside the caller's chains after dropping rows flagged
     * needRemove. The list is edited in place, so it must be mutable.
     */
    private void toDealSplitAuth(List<ProjectItemSplitOccupyVO> itemSplitVo, List<String> hierarchyChainCodes, Map<String, HierarchyVO> hierarchyMap) {
        if (CollUtil.isEmpty(itemSplitVo)) {
            return;
        }

        itemSplitVo.removeIf(ote -> Boolean.TRUE.equals(ote.getNeedRemove()));
        if (CollUtil.isNotEmpty(itemSplitVo)) {
            itemSplitVo.forEach(splitVO -> {
                // Here the chain is matched directly as a single string, unlike the list form used
                // for top-level splits.
                if (this.isParentHierarchy(hierarchyMap.get(splitVO.getHierarchyCode()).getHierarchyCodeChain(), hierarchyChainCodes)) {
                    return;
                }
                splitVO.setIsDisplay(Boolean.TRUE);
                splitVO.setAmountWithTax(null);
                splitVO.setAmountWithoutTax(null);
                splitVO.setOccupyAmountWithTax(null);
                splitVO.setOccupyAmountWithoutTax(null);
                splitVO.setReleaseAmountWithTax(null);
                splitVO.setReleaseAmountWithoutTax(null);
                splitVO.setAvailableAmountWithTax(null);
                splitVO.setAvailableAmountWithoutTax(null);

                if (CollUtil.isNotEmpty(splitVO.getChild())) {
                    this.toDealSplitAuth(splitVO.getChild(), hierarchyChainCodes, hierarchyMap);
                }
            });
        }
    }
}
