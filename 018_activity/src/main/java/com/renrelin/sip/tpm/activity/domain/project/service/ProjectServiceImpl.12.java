package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.BudgetOwnerClient;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.MaterialSeriesClient;
import com.renrelin.sip.dataCenter.dto.BudgetQueryDTO;
import com.renrelin.sip.dataCenter.dto.SeriesQueryDTO;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.dataCenter.vo.BudgetOwnerVO;
import com.renrelin.sip.dataCenter.vo.BudgetTypeVO;
import com.renrelin.sip.dataCenter.vo.ChannelVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesScopeVO;
import com.renrelin.sip.dataCenter.vo.MaterialSeriesVO;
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
import com.renrelin.sip.tpm.activity.dto.DimensionWithoutTimeDTO;
import com.renrelin.sip.tpm.activity.vo.MaterialSeriesScopeRangeVO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullV2VO;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemVO;
import com.renrelin.sip.tpm.activity.vo.ProjectMaterialVO;
import com.renrelin.sip.tpm.activity.vo.ProjectTagVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Service;

/**
 * 立项服务实现类.
 *
 */
@Service
public class ProjectServiceImpl  extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {
    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Resource
    private MaterialSeriesClient materialSeriesClient;

    @Resource
    private BudgetOwnerClient budgetOwnerClient;

    @Resource
    private SysClient sysClient;

    private String month = "month";

    /**
     * 填充项目相关属性的名称.
     *
     * @param vo 要填充名称的项目
     */
    private void fillProjectItemNames(ProjectItemVO vo) {
        if (vo == null) {
            return;
        }
        // 设置预算拥有者名称
        if (StringUtils.isNotBlank(vo.getBudgetOwnerCode())) {
            // Each name lookup below makes its own remote call, and only the first match is used;
            // when no match comes back, the name field keeps its existing value.
            List<BudgetOwnerVO> budgetOwnerList = FeignUtil.data(budgetOwnerClient.listVO(Collections.singletonList(vo.getBudgetOwnerCode())));
            if (CollUtil.isNotEmpty(budgetOwnerList)) {
                vo.setBudgetOwner(budgetOwnerList.get(0).getName());
            }
        }

        // 设置物料系列名称
        if (StringUtils.isNotBlank(vo.getMaterialSeriesCode())) {
            SeriesQueryDTO seriesQueryDTO = new SeriesQueryDTO();
            seriesQueryDTO.setCode(vo.getMaterialSeriesCode());
            List<MaterialSeriesVO> materialSeriesList = FeignUtil.data(materialSeriesClient.query(seriesQueryDTO));
            if (CollUtil.isNotEmpty(materialSeriesList)) {
                vo.setMaterialSeries(materialSeriesList.get(0).getName());
            }
        }

        // 设置预算类型名称
        if (StringUtils.isNotBlank(vo.getBudgetTypeCode())) {
            List<BudgetTypeVO> budgetTypeList = FeignUtil.data(expenseRelatedClient
                    .queryBudgetType(new BudgetQueryDTO(Collections.singletonList(vo.getBudgetTypeCode()))));
            if (CollUtil.isNotEmpty(budgetTypeList)) {
                vo.setBudgetType(budgetTypeList.get(0).getBudgetTypeName());
            }
        }

        // 设置渠道名称
        if (StringUtils.isNotBlank(vo.getChannelCode())) {
            List<ChannelVO> channelList = FeignUtil.data(customerRelatedClient.getChannelListByCodes(Collections.singletonList(vo.getChannelCode())));
            if (CollUtil.isNotEmpty(channelList)) {
                vo.setChannel(channelList.get(0).getChannelLocalName());
            }
        }
    }

    /**
     * 填充项目金额使用相关字段.
     *
     * @param vo          要填充信息的项目VO
     * @param item        项目实体
     * @param occupyMap   占用映射表
     * @param releaseMap  释放记录映射表
     */
    private void fillProjectItemUsage(ProjectItemVO vo, ProjectItem item,
                                      Map<String, ProjectItemSplitOccupy> occupyMap,
                                      Map<String, List<ProjectItemSplitRelease>> releaseMap) {
        // 获取项目编码
        String itemCode = item.getItemCode();

        // 获取项目占用信息
        ProjectItemSplitOccupy occupy = occupyMap.get(itemCode);
        // 获取项目释放记录
        List<ProjectItemSplitRelease> releases = releaseMap.getOrDefault(itemCode, Collections.emptyList());

        // 计算占用金额
        BigDecimal occupyAmountWithTax = occupy == null ? BigDecimal.ZERO :
                Optional.ofNullable(occupy.getActivityAmountWithTax()).orElse(BigDecimal.ZERO);
        // Missing occupy records and null amounts both count as zero, so the available amount
        // falls back to the plan amount minus releases.
        BigDecimal occupyAmountWithoutTax = occupy == null ? BigDecimal.ZERO :
                Optional.ofNullable(occupy.getActivityAmountWithoutTax()).orElse(BigDecimal.ZERO);

        // 计算释放金额
        BigDecimal releaseAmountWithTax = releases.stream()
                .map(ProjectItemSplitRelease::getReleaseAmountWithTax)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal releaseAmountWithoutTax = releases.stream()
                .map(ProjectItemSplitRelease::getReleaseAmountWithoutTax)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // 获取含税和不含税金额，若为空则默认为零
        BigDecimal amountWithTax = Optional.ofNullable(vo.getAmountWithTax()).orElse(BigDecimal.ZERO);
        BigDecimal amountWithoutTax = Optional.ofNullable(vo.getAmountWithoutTax()).orElse(BigDecimal.ZERO);

        // 设置占用和释放金额
        vo.setOccupyAmountWithTax(occupyAmountWithTax);
        vo.setOccupyAmountWithoutTax(occupyAmountWithoutTax);
        vo.setReleaseAmountWithTax(releaseAmountWithTax);
        vo.setReleaseAmountWithoutTax(releaseAmountWithoutTax);

        // 计算并设置可用金额
        vo.setAvailableAmountWithTax(amountWithTax.subtract(occupyAmountWithTax).subtract(releaseAmountWithTax));
        // Available = plan − occupied − released. For example, a plan of 1000 with 300 occupied
        // and releases of 50 and 20 gives 1000 − 300 − 70 = 630. The result can be negative, and
        // no floor is applied.
        vo.setAvailableAmountWithoutTax(amountWithoutTax.subtract(occupyAmountWithoutTax).subtract(releaseAmountWithoutTax));
    }

    private void clearProjectItemAmountsForAuth(ProjectItemVO item) {
        // 清除权限相关金额与计划字段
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

        // isDisplay TRUE marks the row with the read-only style after its amounts are hidden.
        item.setIsDisplay(Boolean.TRUE);
    }

    private void getDataByAuthFilter(Boolean isAuthFilter, List<ProjectItem> projectItems,
                                     List<ProjectItemHierarchy> splitList, boolean isCreatedUser, List<String> hierarchyChainCodes) {
        // The creator and callers who pass a non-TRUE isAuthFilter keep every row with its
        // needRemove flag unchanged. Other callers get the flags recomputed from the hierarchy.
        if (Boolean.TRUE.equals(isAuthFilter) && !isCreatedUser) {
            // 拆分行的层级与当前用户层级互为上下级时视为有权限
            Map<String, HierarchyVO> hierarchyMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(splitList.stream().map(ProjectItemHierarchy::getHierarchyCode).distinct().collect(Collectors.toList()))).stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (k1, k2) -> k1));
            splitList.forEach(item -> {
                // The fallback in getOrDefault is evaluated for every row, so each row makes a
                // remote call even when the map already holds its code. If the lookup returns
                // nothing, get(0) throws.
                HierarchyVO hierarchyVO = hierarchyMap.getOrDefault(item.getHierarchyCode(), FeignUtil.data(customerRelatedClient.getHierarchyByCodes(List.of(item.getHierarchyCode()))).get(0));
                String hierarchyCodeChain = hierarchyVO.getHierarchyCodeChain();

                // Access is granted when either chain is an ancestor of the other, so both users
                // above and users below the split's level can see it.
                boolean haveAuth = isAnyParentHierarchy(List.of(hierarchyCodeChain), hierarchyChainCodes)
                        || isAnyParentHierarchy(hierarchyChainCodes, List.of(hierarchyCodeChain));

                item.setNeedRemove(haveAuth ? Boolean.FALSE : Boolean.TRUE);
            });

            // 构建有权限的拆分行映射
            Map<Long, List<ProjectItemHierarchy>> splitMap = splitList.stream()
                    .filter(item -> Boolean.FALSE.equals(item.getNeedRemove()))
                    .collect(Collectors.groupingBy(ProjectItemHierarchy::getItemId));

            // 遍历并更新项目表 需要删除的标识 -若所有拆分都被移除，则认为当前用户看不到该项目
            projectItems.forEach(item -> {

                // An item stays visible only if at least one of its splits survived the filter; an
                // item with no splits at all is marked for removal.
                item.setNeedRemove(splitMap.containsKey(item.getId()) ? Boolean.FALSE : Boolean.TRUE);
            });
        }
    }

    private ProjectFullVO toDealProjectInfoAuthControl(ProjectFullVO fullVO, List<String> hierarchyChainCodes) {

        //项目权限控制参数
        String projectInfoAuthControl = FeignUtil.data(sysClient.getParamValueByCode("ProjectInfoAuthControl"));
        // The project-level masking below applies only when the system parameter equals the YES
        // code; for any other value, or null, the VO is returned unchanged.
        if (StringUtils.equals(projectInfoAuthControl, YesOrNo.YES.getCode())) {
            // 校验项目层级权限
            List<String> collect = fullVO.getProjectSpecialFundList().stream().map(DimensionWithoutTimeDTO::getHierarchyCode).collect(Collectors.toList());
            Map<String, HierarchyVO> hierarchyVOMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(collect)).stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
            fullVO.getProjectSpecialFundList().forEach(item -> {
                // A fund row whose hierarchy code the lookup did not return would throw here,
                // because the map get returns null.
                if (!isParentHierarchy(hierarchyVOMap.get(item.getHierarchyCode()).getHierarchyCodeChain(), hierarchyChainCodes)) {
                    item.setTotalTs(null); //置空汇总及各列数据
                    item.setIsDisplay(Boolean.TRUE); //标识不可编辑样式
                    item.getColumnList().forEach(column -> column.setTs(null));
                }
            });

            // 校验行项目层级权限
            AtomicBoolean haveAllSplitHierarchyCode = new AtomicBoolean(true); //是否有所有行项目的科目权限
            if (CollUtil.isNotEmpty(fullVO.getItemDto())) {
                fullVO.getItemDto().forEach(item -> {
                    if (Boolean.TRUE.equals(item.getNeedRemove())) {
                        haveAllSplitHierarchyCode.set(false);
                        clearProjectItemAmountsForAuth(item);
                    }
                });
                // Amounts are cleared before the rows are removed, and the project header is
                // masked when even one item was hidden. This way the header totals never reveal
                // amounts from rows the user cannot see.
                fullVO.getItemDto().removeIf(ote -> Objects.equals(ote.getNeedRemove(), Boolean.TRUE));
            }
            //存在无权限的行项目时，置空项目金额相关字段
            if (!haveAllSplitHierarchyCode.get()) {
                fullVO.getProjectInfo().setIsDisplay(Boolean.TRUE); //标识不可编辑样式
                fullVO.getProjectInfo().setApplyAmount(null);
                fullVO.getProjectInfo().setPlanGs(null);
                fullVO.getProjectInfo().setPlanRatio(null);
                fullVO.getProjectInfo().setPlanBaseSales(null);
                fullVO.getProjectInfo().setPlanSalesIncrement(null);

                fullVO.getProjectInfo().setHavaAllAuth(Boolean.FALSE);
            }
        }
        return fullVO;
    }

    private ProjectFullV2VO toDealProjectInfoAuthControlV2(ProjectFullV2VO fullV2VO) {

        //项目权限控制参数
        String projectInfoAuthControl = FeignUtil.data(sysClient.getParamValueByCode("ProjectInfoAuthControl"));
        if (StringUtils.equals(projectInfoAuthControl, YesOrNo.YES.getCode())) {
            // This list is built but never read; the V2 variant does no fund-row masking and only
            // applies the item-level rules.
            List<String> collect = fullV2VO.getProjectSpecialFundList().stream().map(DimensionWithoutTimeDTO::getHierarchyCode).collect(Collectors.toList());

            // 校验行项目层级权限
            AtomicBoolean haveAllSplitHierarchyCode = new AtomicBoolean(true); //是否有所有行项目的科目权限
            if (CollUtil.isNotEmpty(fullV2VO.getItemDto())) {
                fullV2VO.getItemDto().forEach(item -> {
                    if (Boolean.TRUE.equals(item.getNeedRemove())) {
                        haveAllSplitHierarchyCode.set(false);
                        clearProjectItemAmountsForAuth(item);
                    }
                });
                fullV2VO.getItemDto().removeIf(ote -> Objects.equals(ote.getNeedRemove(), Boolean.TRUE));
            }
            //存在无权限的行项目时，置空项目金额相关字段
            if (!haveAllSplitHierarchyCode.get()) {
                fullV2VO.getProjectInfo().setIsDisplay(Boolean.TRUE); //标识不可编辑样式
                fullV2VO.getProjectInfo().setApplyAmount(null);
                fullV2VO.getProjectInfo().setPlanGs(null);
                fullV2VO.getProjectInfo().setPlanRatio(null);
                fullV2VO.getProjectInfo().setPlanBaseSales(null);
                fullV2VO.getProjectInfo().setPlanSalesIncrement(null);

                fullV2VO.getProjectInfo().setHavaAllAuth(Boolean.FALSE);
            }
        }
        return fullV2VO;
    }

    private void toDealSplitAuth(List<ProjectItemSplitVO> itemSplitVo, List<String> hierarchyChainCodes, Map<String, HierarchyVO> hierarchyMap, boolean isCreatedUser) {
        // Rows flagged for removal are dropped first, so the permission check only runs on rows
        // that stay in the result.
        itemSplitVo.removeIf(ote -> Objects.equals(ote.getNeedRemove(), Boolean.TRUE));
        if (CollUtil.isNotEmpty(itemSplitVo)) {
            itemSplitVo.forEach(splitVO -> {
                // 按父级层级权限计算当前行是否可修改
                String parentCode = hierarchyMap.getOrDefault(splitVO.getHierarchyCode(), new HierarchyVO()).getParentCode();
                HierarchyVO hierarchyVO = null;
                // A root row has a null parentCode and can only be modified by the creator.
                // Otherwise the user must sit above the parent's hierarchy to modify the row.
                if (parentCode != null) {
                    // This branch reads getData() directly instead of going through FeignUtil, and
                    // takes the first result without checking that one came back.
                    hierarchyVO = hierarchyMap.containsKey(parentCode) ? hierarchyMap.get(parentCode) : customerRelatedClient.getHierarchyByCodes(Collections.singletonList(parentCode)).getData().get(0);
                }
                splitVO.setIsCanModify(isCreatedUser || (hierarchyVO != null && isParentHierarchy(hierarchyVO.getHierarchyCodeChain(), hierarchyChainCodes)));

                // Amounts are masked when the user is not an ancestor of the row's own hierarchy.
                // Children are only visited when the parent is masked, so the children of a
                // visible parent keep their amounts and keep their needRemove rows.
                if (!isParentHierarchy(hierarchyMap.get(splitVO.getHierarchyCode()).getHierarchyCodeChain(), hierarchyChainCodes)) {
                    splitVO.setIsDisplay(Boolean.TRUE); //标识不可编辑样式
                    splitVO.setAmountWithTax(null);
                    splitVO.setAmountWithoutTax(null);
                    if (CollUtil.isNotEmpty(splitVO.getMonthVo())) {
                        splitVO.getMonthVo().forEach(month -> {
                            month.setAmountWithTax(null);
                            month.setAmountWithoutTax(null);
                        });
                    }
                    if (CollUtil.isNotEmpty(splitVO.getChild())) {
                        toDealSplitAuth(splitVO.getChild(), hierarchyChainCodes, hierarchyMap, isCreatedUser);
                    }
                }
            });
        }
    }

    /**
     * 项目拆分列表转树列表.
     *
     * @param splitList    拆分列表
     * @param splitMonthMap 每月拆分
     * @return 树列表
     */
    @Override
    public List<ProjectItemSplitVO> toSplitTreeList(List<ProjectItemHierarchy> splitList, Map<Long, List<ProjectItemHierarchySplit>> splitMonthMap) {
        // Builds a forest from flat hierarchy rows; an empty or null list returns an immutable
        // empty list, so callers must not add to the result.
        if (CollUtil.isNotEmpty(splitList)) {
            List<ProjectItemSplitVO> voList = new ArrayList<>();
            // 定义并获取物料系列和标签数据
            Map<String, Map<String, MaterialSeriesScopeVO>> materialSeriesScopeMap = new HashMap<>();
            Map<Long, TagVO> tagVOMap = new HashMap<>();
            Map<String, MaterialVO> materialMap = new HashMap<>();
            // Looks up material series, tags and materials for all rows at once and fills the
            // three maps, so the loop below only reads from them.
            processMaterialData(splitList, materialSeriesScopeMap, tagVOMap, materialMap);
            for (ProjectItemHierarchy projectItemHierarchy : splitList) {
                ProjectItemSplitVO splitVO = BeanUtil.copyProperties(projectItemHierarchy, ProjectItemSplitVO.class);
                // 将每月分配金额累加到汇总行，并生成每月明细列表
                List<ProjectItemHierarchySplit> monthSplitList = splitMonthMap.getOrDefault(projectItemHierarchy.getId(), List.of());
                // Each summary amount is the sum of its monthly rows; a row with no monthly
                // entries sums to zero. A null monthly amount would throw here, because nulls are
                // not filtered out before the sum.
                splitVO.setAmountWithoutTax(monthSplitList.stream().map(ProjectItemHierarchySplit::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                splitVO.setAmountWithTax(monthSplitList.stream().map(ProjectItemHierarchySplit::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
                //处理物料范围，系列的话，范围系列转范围vo
                // 类型不在物料范围枚举中时，按materialSeriesRange中的系列编码转换
                List<String> materialScopeTabList = Arrays.stream(MaterialScopeTabEnum.values()).map(item -> item.code).collect(Collectors.toList());
                // Any type code outside MaterialScopeTabEnum is treated as a series-scope type and
                // resolved through its own map. Unknown series codes are dropped, not kept as
                // empty entries.
                if (!materialScopeTabList.contains(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialSeriesRange())) {
                    Map<String, MaterialSeriesScopeVO> mapByType = materialSeriesScopeMap.getOrDefault(splitVO.getMaterialTagType(), new HashMap<>());
                    List<MaterialSeriesScopeVO> data = splitVO.getMaterialSeriesRange().stream().map(item -> mapByType.getOrDefault(item, null)).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                    // The scope entries are turned into range VOs by writing them to JSON and
                    // reading them back, so only fields with the same names carry over.
                    splitVO.setMaterialSeriesRangeList(data.stream().map(item -> JSONUtil.toBean(JSONUtil.toJsonStr(item), MaterialSeriesScopeRangeVO.class)).collect(Collectors.toList()));
                } else if (MaterialScopeTabEnum.TAG.code.equals(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialTag())) {
                    List<TagVO> tagList = splitVO.getMaterialTag().stream().map(tagVOMap::get).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                    splitVO.setMaterialTagVO(tagList.stream().map(item -> new ProjectTagVO(item.getTagName(), item.getTagType(), item.getStatus(), item.getId())).collect(Collectors.toList()));
                } else if (MaterialScopeTabEnum.SKU.code.equals(splitVO.getMaterialTagType()) && CollUtil.isNotEmpty(splitVO.getMaterialRange())) {
                    List<MaterialVO> datas = splitVO.getMaterialRange().stream().map(materialMap::get).filter(ObjectUtil::isNotEmpty).collect(Collectors.toList());
                    splitVO.setMaterialList(datas.stream().map(item -> BeanUtil.copyProperties(item, ProjectMaterialVO.class)).collect(Collectors.toList()));
                }
                splitVO.setMonthVo(monthSplitList.stream().map(split -> BeanUtil.copyProperties(split, ProjectItemSplitMonthVO.class)).collect(Collectors.toList()));

                voList.add(splitVO);
            }
            // 找到最小和最大层级
            ImmutablePair<Integer, Integer> minMaxLevel = ImmutablePair.of(
                    voList.stream().map(ProjectItemSplitVO::getLevel).min(Comparator.naturalOrder()).orElse(voList.get(voList.size() - 1).getLevel()),
                    voList.stream().map(ProjectItemSplitVO::getLevel).max(Comparator.naturalOrder()).orElse(voList.get(0).getLevel()));

            // 找到所有的 子级父级ID 映射
            Map<Long, List<ProjectItemSplitVO>> parentIdMap = voList.stream().collect(Collectors.groupingBy(ProjectItemSplitVO::getParentId));

            // 按层级从高到低挂载子级，只返回最小层级的根节点
            return voList.stream()
                    .sorted(Comparator.comparing(ProjectItemSplitVO::getLevel).reversed())
                    .peek(split -> {
                        if (!Objects.equals(split.getLevel(), minMaxLevel.getRight())) {
                            split.setChild(parentIdMap.getOrDefault(split.getId(), List.of()).stream().sorted(Comparator.comparing(ProjectItemSplitVO::getDetailIndex)).collect(Collectors.toList()));
                        }
                    }).filter(budgetOwnerVO -> Objects.equals(budgetOwnerVO.getLevel(), minMaxLevel.getLeft()))
                    .sorted(Comparator.comparing(ProjectItemSplitVO::getDetailIndex))
                    .collect(Collectors.toList());
        }

        return List.of();
    }

}
