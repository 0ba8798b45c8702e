package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.MaterialQueryDTO;
import com.renrelin.sip.dataCenter.dto.MaterialTagScopeDTO;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialTagScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.TagVO;
import com.renrelin.sip.model.BaseVO;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemHierarchySplit;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitOccupyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitReleaseMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectRangeDTO;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import com.renrelin.sip.tpm.budget.utils.BigDecimalUtil;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.vo.PageResult;

import jakarta.annotation.Resource;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo>
        implements ProjectService {
    @Resource
    private MaterialSeriesClient materialSeriesClient;
    @Resource
    private MaterialRelatedClient materialRelatedClient;

    @Resource
    private ProjectItemSplitOccupyMapper projectItemSplitOccupyMapper;
    @Resource
    private ProjectItemSplitReleaseMapper itemSplitReleaseMapper;

    @Override
    public List<ProjectItemSplitVO> toSplitTreeList(List<ProjectItemHierarchy> splitList,
            Map<Long, List<ProjectItemHierarchySplit>> splitMonthMap, String projectCode) {
        if (CollUtil.isNotEmpty(splitList)) {
            List<ProjectItemSplitOccupy> occupies = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery()
                    .eq(ProjectItemSplitOccupy::getProjectCode, projectCode));
            // groupingBy throws on a null key, so every occupy row needs a projectItemCode and a
            // splitRowNum, even though only the splitRowNum grouping is read below. The same rule
            // applies to release rows.
            Map<String, List<ProjectItemSplitOccupy>> occupyMap = occupies.stream().collect(Collectors
                    .groupingBy(ProjectItemSplitOccupy::getProjectItemCode));
            Map<String, List<ProjectItemSplitOccupy>> occupySplitMap = occupies.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getSplitRowNum));

            List<ProjectItemSplitRelease> releaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery()
                    .eq(ProjectItemSplitRelease::getProjectCode, projectCode));
            Map<String, List<ProjectItemSplitRelease>> releaseListMap = releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getProjectItemCode));
            Map<String, List<ProjectItemSplitRelease>> releaseSplitMap = releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getSplitRowNum));

            List<ProjectItemSplitVO> voList = new ArrayList<>();
            Map<String, Map<String, MaterialSeriesScopeVO>> materialSeriesScopeMap = new HashMap<>();
            Map<Long, TagVO> tagVOMap = new HashMap<>();
            Map<String, MaterialVO> materialMap = new HashMap<>();
            // 分组查询系列、标签、SKU范围
            processMaterialData(splitList, materialSeriesScopeMap, tagVOMap, materialMap);
            for (ProjectItemHierarchy projectItemHierarchy : splitList) {
                ProjectItemSplitVO splitVO = BeanUtil.copyProperties(projectItemHierarchy, ProjectItemSplitVO.class);
                // A row with no monthly splits gets zero amounts and an empty month list.
                List<ProjectItemHierarchySplit> monthSplitList = splitMonthMap.getOrDefault(projectItemHierarchy.getId(), List.of());
                splitVO.setAmountWithoutTax(monthSplitList.stream().map(ProjectItemHierarchySplit::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                splitVO.setAmountWithTax(monthSplitList.stream().map(ProjectItemHierarchySplit::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));

                // Occupies and releases are matched to a row by splitRowNum only. Rows that share
                // a splitRowNum within the project would each receive the same totals.
                List<ProjectItemSplitOccupy> splitOccupies = occupySplitMap.getOrDefault(splitVO.getSplitRowNum(), List.of());
                splitVO.setOccupyAmountWithTax(CollUtil.isEmpty(splitOccupies) ? BigDecimal.ZERO : splitOccupies.stream().map(ProjectItemSplitOccupy::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                splitVO.setOccupyAmountWithoutTax(CollUtil.isEmpty(splitOccupies) ? BigDecimal.ZERO : splitOccupies.stream().map(ProjectItemSplitOccupy::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));

                List<ProjectItemSplitRelease> splitReleases = releaseSplitMap.getOrDefault(splitVO.getSplitRowNum(), List.of());
                splitVO.setReleaseAmountWithTax(CollUtil.isEmpty(splitReleases) ? BigDecimal.ZERO : splitReleases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                splitVO.setReleaseAmountWithoutTax(CollUtil.isEmpty(splitReleases) ? BigDecimal.ZERO : splitReleases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));

                List<String> materialScopeTabList = Arrays.stream(MaterialScopeTabEnum.values()).map(item -> item.code).collect(Collectors.toList());
                // Any tag type outside the enum codes is treated as a series type, and its series
                // lookups were prefetched under that type in processMaterialData. Codes that the
                // remote lookup did not return are silently dropped.
                if (!materialScopeTabList.contains(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialSeriesRange())) {
                    Map<String, MaterialSeriesScopeVO> mapByType = materialSeriesScopeMap.getOrDefault(splitVO.getMaterialTagType(), new HashMap<>());
                    List<MaterialSeriesScopeVO> data = splitVO.getMaterialSeriesRange().stream()
                            .map(item -> mapByType.getOrDefault(item, null))
                            .filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                    // The series VO is converted by a JSON round trip, so only properties with
                    // matching JSON names carry over.
                    splitVO.setMaterialSeriesRangeList(data.stream().map(item -> JSONUtil.toBean
                            (JSONUtil.toJsonStr(item), MaterialSeriesScopeRangeVO.class)).collect(Collectors.toList()));
                } else if (MaterialScopeTabEnum.TAG.code.equals(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialTag())) {
                    List<TagVO> tagList = splitVO.getMaterialTag().stream().map(tagVOMap::get).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                    splitVO.setMaterialTagVO(tagList.stream().map(item -> new ProjectTagVO(item.getTagName(), item.getTagType(), item.getStatus(), item.getId())).collect(Collectors.toList()));
                } else if (MaterialScopeTabEnum.SKU.code.equals(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialRange())) {
                    List<MaterialVO> datas = splitVO.getMaterialRange().stream().map(materialMap::get).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                    splitVO.setMaterialList(datas.stream().map(item2 -> (ProjectMaterialVO) BeanUtil.copyProperties(item2, ProjectMaterialVO.class)).collect(Collectors.toList()));
                }
                splitVO.setMonthVo(monthSplitList.stream().map(split -> BeanUtil.copyProperties(split, ProjectItemSplitMonthVO.class)).collect(Collectors.toList()));
                voList.add(splitVO);
            }
            // The orElse fallbacks never fire: splitList is non-empty, so voList is too, and
            // min/max always have a value. A null level in any row would make the comparator
            // throw.
            ImmutablePair<Integer, Integer> minMaxLevel = ImmutablePair
                    .of(voList.stream().map(ProjectItemSplitVO::getLevel).min(Comparator.naturalOrder())
                                    .orElse(voList.get(voList.size() - 1).getLevel())
                            , voList.stream().map(ProjectItemSplitVO::getLevel).max(Comparator.naturalOrder())
                                    .orElse(voList.get(0).getLevel()));
            // groupingBy rejects null keys, so every row must carry a non-null parentId, including
            // the roots.
            Map<Long, List<ProjectItemSplitVO>> parentIdMap = voList.stream().collect(Collectors.groupingBy(ProjectItemSplitVO::getParentId));
            // Parents are visited deepest level first, so a parent at level N is processed after
            // its children at level N+1 have already been rolled up. The stream is lazy, so this
            // ordering holds only because sorted() buffers every element before peek runs;
            // removing the sort would let a parent read child totals that have not been computed
            // yet.
            return voList.stream().sorted(Comparator.comparing(ProjectItemSplitVO::getLevel).reversed()).peek(split -> {
                // Leaf rows, those at the deepest level, keep the occupy and release sums read
                // from the occupy and release tables. Every shallower row has its direct-query
                // values overwritten by the roll-up from its children.
                if (!Objects.equals(split.getLevel(), minMaxLevel.getRight())) {
                    List<ProjectItemSplitVO> splitOccupyList = parentIdMap.getOrDefault(split.getId(), List.of());
                    // A parent's occupied amount is the sum of (child split amount minus child
                    // released amount), with null treated as zero. For example, children of 100/20
                    // and 50/0 give 130. Leaves contribute their monthly split totals, not their
                    // own occupy sums.
                    split.setOccupyAmountWithTax(CollUtil.isNotEmpty(splitOccupyList) ? splitOccupyList.stream().map(occupy -> Optional.ofNullable(occupy.getAmountWithTax()).orElse(BigDecimal.ZERO).subtract(Optional.ofNullable(occupy.getReleaseAmountWithTax()).orElse(BigDecimal.ZERO))).reduce(BigDecimal.ZERO, BigDecimal::add) : BigDecimal.ZERO);
                    split.setOccupyAmountWithoutTax(CollUtil.isNotEmpty(splitOccupyList) ? splitOccupyList.stream().map(occupy -> Optional.ofNullable(occupy.getAmountWithoutTax()).orElse(BigDecimal.ZERO).subtract(Optional.ofNullable(occupy.getReleaseAmountWithoutTax()).orElse(BigDecimal.ZERO))).reduce(BigDecimal.ZERO, BigDecimal::add) : BigDecimal.ZERO);
                    if (CollUtil.isNotEmpty(splitOccupyList)) {
                        BigDecimal releaseAmountWithTax = splitOccupyList.stream().map(release -> Optional.ofNullable(release.getReleaseAmountWithTax()).orElse(BigDecimal.ZERO)).reduce(BigDecimal.ZERO, BigDecimal::add);
                        BigDecimal releaseAmountWithoutTax = splitOccupyList.stream().map(release -> Optional.ofNullable(release.getReleaseAmountWithoutTax()).orElse(BigDecimal.ZERO)).reduce(BigDecimal.ZERO, BigDecimal::add);
                        // The children's releases are added on top of the parent's own release
                        // rows, which were matched by splitRowNum. They are not a replacement for
                        // those rows.
                        split.setReleaseAmountWithTax(BigDecimalUtil.add(split.getReleaseAmountWithTax(), releaseAmountWithTax));
                        split.setReleaseAmountWithoutTax(BigDecimalUtil.add(split.getReleaseAmountWithoutTax(), releaseAmountWithoutTax));
                    }
                    // The child list is built even when it is empty, so every non-leaf row gets a
                    // non-null child list ordered by detailIndex.
                    split.setChild(splitOccupyList.stream().sorted(Comparator.comparing(ProjectItemSplitVO::getDetailIndex)).collect(Collectors.toList()));
                }
            }).filter(item -> Objects.equals(item.getLevel(), minMaxLevel.getLeft()))
                    .sorted(Comparator.comparing(ProjectItemSplitVO::getDetailIndex)).collect(Collectors.toList());
        }
        return List.of();
    }

    /**
     * This fills the three caller-supplied maps in place with one remote call per series type, and
     * at most one each for tags and SKUs, instead of one call per row. Duplicate keys keep the
     * first value returned.
     */
    public void processMaterialData(List<ProjectItemHierarchy> splitList, Map<String, Map<String, MaterialSeriesScopeVO>> materialSeriesScopeMap
            , Map<Long, TagVO> tagVOMap, Map<String, MaterialVO> materialMap) {
        // ALL is excluded here as well as TAG and SKU, so no series lookup is made for it.
        List<String> list = List.of(MaterialScopeTabEnum.ALL.code, MaterialScopeTabEnum.TAG.code, MaterialScopeTabEnum.SKU.code);
        List<String> typeList = splitList.stream().map(ProjectItemHierarchy::getMaterialTagType).distinct().filter(item -> !list.contains(item)).collect(Collectors.toList());
        if (CollUtil.isNotEmpty(typeList)) {
            typeList.forEach(type -> {
                // Codes are collected per type, because the series service resolves codes within
                // one type.
                List<String> collect = splitList.stream().filter(item -> CollUtil.isNotEmpty(item.getMaterialSeriesRange()) && ObjectUtil.equals(item.getMaterialTagType(), type))
                        .flatMap(h -> h.getMaterialSeriesRange().stream()).distinct().collect(Collectors.toList());
                materialSeriesScopeMap.put(type, FeignUtil.data(materialSeriesClient.selectMaterialScopeData(type, collect)).stream().collect(Collectors.toMap(MaterialSeriesScopeVO::getCode, Function.identity(), (v1, v2) -> v1)));
            });
        }
        // Tags and SKU codes are collected from every row whatever its tag type. This can fetch
        // more than the rows later read, but it never fetches less.
        List<Long> materialTags = splitList.stream().filter(item -> CollUtil.isNotEmpty(item.getMaterialTag())).flatMap(i -> i.getMaterialTag().stream()).distinct().collect(Collectors.toList());
        List<String> materialRanges = splitList.stream().filter(item -> CollUtil.isNotEmpty(item.getMaterialRange())).flatMap(h -> h.getMaterialRange().stream()).distinct().collect(Collectors.toList());
        if (CollUtil.isNotEmpty(materialTags)) {
            MaterialTagScopeVO tagData = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(materialTags, null)));
            // A null tag response leaves tagVOMap empty, and the tag rows then resolve to empty
            // lists.
            if (tagData != null) {
                tagVOMap.putAll(tagData.getCompanyTagList().stream().collect(Collectors.toMap(BaseVO::getId, Function.identity(), (v1, v2) -> v1)));
            }
        }
        if (CollUtil.isNotEmpty(materialRanges)) {
            MaterialQueryDTO queryDTO = new MaterialQueryDTO();
            // Pagination is turned off so that every requested material code comes back in a
            // single page. With paging on, codes beyond the first page would be missing from
            // materialMap.
            queryDTO.nonPagination();
            queryDTO.setMaterialCodeList(materialRanges);
            materialMap.putAll(FeignUtil.<PageResult<MaterialVO>>data(materialRelatedClient.materialList(queryDTO)).getDatas().stream().collect(Collectors.toMap(MaterialVO::getMaterialCode, Function.identity(), (v1, v2) -> v1)));
        }
    }

    /**
     * This copies a stored range onto the DTO and resolves its series, tag or SKU references with
     * one remote call. When projectRangeByInfo is null, the DTO is left untouched.
     */
    private void toRangeVO(ProjectRange projectRangeByInfo, ProjectRangeDTO projectRangeDTO) {
        if (projectRangeByInfo != null) {
            // The ids are excluded from the copy, and the range's own id is exposed separately as
            // projectRangeId so that it does not overwrite the DTO's id.
            BeanUtils.copyProperties(projectRangeByInfo, projectRangeDTO, "id", "businessZoneId", "createdUserId");
            projectRangeDTO.setProjectRangeId(projectRangeByInfo.getId());
            List<String> materialScopeTabList = Arrays.stream(MaterialScopeTabEnum.values()).map(item -> item.code).collect(Collectors.toList());
            // Branch order matters: any non-enum tag type with series codes is handled as a series
            // before the TAG and SKU checks run.
            if (!materialScopeTabList.contains(projectRangeByInfo.getMaterialTagType()) && CollUtil.isNotEmpty(projectRangeByInfo.getMaterialSeriesRange())) {
                // 系列
                List<MaterialSeriesScopeVO> data1 = FeignUtil.data(materialSeriesClient.selectMaterialScopeData(projectRangeByInfo.getMaterialTagType(), projectRangeByInfo.getMaterialSeriesRange()));
                List<MaterialSeriesScopeRangeVO> rangeVOS = data1.stream().map(item -> {
                    String jsonStr = JSONUtil.toJsonStr(item);
                    MaterialSeriesScopeRangeVO vo = JSONUtil.toBean(jsonStr, MaterialSeriesScopeRangeVO.class);
                    return vo;
                }).collect(Collectors.toList());
                projectRangeDTO.setMaterialSeriesRangeList(rangeVOS);
            } else if (MaterialScopeTabEnum.TAG.code.equals(projectRangeByInfo.getMaterialTagType())) { // 标签
                // Unlike processMaterialData, there is no null check on the tag response here.
                MaterialTagScopeVO data1 = FeignUtil.data(materialRelatedClient.selectMaterialTagScope(new MaterialTagScopeDTO(projectRangeByInfo.getMaterialTag(), null)));
                projectRangeDTO.setMaterialTagVO(data1.getCompanyTagList().stream().map(item -> new ProjectTagVO(item.getTagName(), item.getTagType(), item.getStatus(), item.getId())).collect(Collectors.toList()));
            } else if (MaterialScopeTabEnum.SKU.code.equals(projectRangeByInfo.getMaterialTagType())) { // 物料SKU
                MaterialQueryDTO queryDTO = new MaterialQueryDTO();
                queryDTO.nonPagination();
                queryDTO.setMaterialCodeList(projectRangeByInfo.getMaterialRange());
                List<MaterialVO> datas = FeignUtil.<PageResult<MaterialVO>>data(materialRelatedClient.materialList(queryDTO)).getDatas();
                List<ProjectMaterialVO> voList = datas.stream().map(item2 -> {
                    ProjectMaterialVO vo = new ProjectMaterialVO();
                    BeanUtils.copyProperties(item2, vo);
                    return vo;
                }).collect(Collectors.toList());
                projectRangeDTO.setMaterialList(voList);
            }
        }
    }
}
