package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.enums.MaterialScopeTabEnum;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectSpecialFundMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.DimensionSettingVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private ProjectSpecialFundMapper projectSpecialFundMapper;
    @Resource
    private CustomerRelatedClient customerRelatedClient;
    @Resource
    private BudgetClient budgetClient;
    @Resource
    private SysClient sysClient;

    /**
     * Validates a project's item splits before save. hierarchyMap is filled here and passed on to
     * checkSplitOccupyTs, so callers see the looked-up hierarchies. Total and material checks run
     * only when the project flag and the user's hierarchy authority both hold; the per-item occupy
     * check always runs.
     */
    private void checkSplit(ProjectFullDTO projectInfo, Map<Integer, CalendarFiscalInfoAndDaysVO> daytimeMap,
                            Map<String, List<ProjectItemSplitOccupy>> occupyMap, Map<String, List<ProjectItemSplitRelease>> releaseMap,
                            Map<String, BigDecimal> itemTsMap, String data,
                            List<String> isNewItem, Map<String, HierarchyVO> hierarchyMap) {
        // Hierarchy chain codes the current user holds for the project's function code, used below
        // to decide whether the user covers every split.
        List<String> haveAuthCodes = FeignUtil.data(sysClient.getHierarchyChainCodes(Collections.singletonList(projectInfo.getProjectInfo().getFunctionCode()), getTokenUser().getUserId()));
        // 收集所有拆分的层级编码并查询层级信息
        Set<String> hierarchyCodeSet = new HashSet<>();
        getHierarchyCodeList(projectInfo.getItemDto().stream().flatMap(a -> a.getItemSplitVo().stream()).collect(Collectors.toList()), hierarchyCodeSet);
        List<HierarchyVO> hierarchyVOList = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(new ArrayList<>(hierarchyCodeSet)));
        // Duplicate hierarchy codes keep the first entry, so toMap never throws on repeats.
        hierarchyMap.putAll(hierarchyVOList.stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1)));
        // A split whose hierarchy code was not returned by the lookup gives a null here and fails
        // with NullPointerException.
        List<String> firstLevelCodeList = projectInfo.getItemDto().stream().flatMap(a -> a.getItemSplitVo().stream()).map(e -> hierarchyMap.get(e.getHierarchyCode()).getHierarchyCodeChain()).collect(Collectors.toList());
        boolean haveAllAuth = isParentHierarchy(firstLevelCodeList, haveAuthCodes);
        // 预算时间维度的控制层级
        DimensionSettingVO dimensionSettingVO = FeignUtil.data(budgetClient.getDimensionSettingByControlDimensionId(BudgetTemplateEnum.TIME.getDimensionCode(), projectInfo.getProjectSpecialFundList().get(0).getControlDimensionId()));
        String controllerType = dimensionSettingVO.getControlLevel();
        log.info("方案保存专项数据校验：按条款校验信息和金额，是否含税： {}", controllerType);
        if (Boolean.TRUE.equals(projectInfo.getProjectInfo().getHavaAllAuth()) && haveAllAuth) {
            BigDecimal budgetTs;
            // For a saved project with at least one displayed fund, the budget total comes from
            // stored fund rows rather than the submitted ones.
            if(ObjectUtil.isNotEmpty(projectInfo.getProjectInfo().getId()) &&
                    projectInfo.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getIsDisplay).distinct().collect(Collectors.toList()).contains(true)){
                List<ProjectSpecialFundEntity> projectSpecialFundList = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                        .eq(ProjectSpecialFundEntity::getProjectId, projectInfo.getProjectInfo().getId()));
                // Empty ts values are skipped, so a fund list with no amounts sums to zero, not
                // null.
                budgetTs = projectSpecialFundList.stream().map(ProjectSpecialFundEntity::getTs).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add);
            } else {
                budgetTs = projectInfo.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getTs).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add);
            }
            // data "1" sums amounts with tax; any other value, including null, sums amounts
            // without tax. A null split amount makes the sum throw.
            BigDecimal splitTotalTs = projectInfo.getItemDto().stream().flatMap(itemDTO->itemDTO.getItemSplitVo().stream())
                    .map(itemSplitVO -> StringUtils.equals(data, "1") ? itemSplitVO.getAmountWithTax() : itemSplitVO.getAmountWithoutTax()).reduce(BigDecimal.ZERO, BigDecimal::add);
            // compareTo ignores scale, so 100.0 and 100.00 count as equal, which equals() would
            // not.
            boolean tsNotEqual = budgetTs.compareTo(splitTotalTs) != 0;
            Asserts.fail(tsNotEqual, I18nUtil.getMessage("拆分总金额不等于预算金额, 请检查!"));

            for (ProjectItemDTO itemDTO : projectInfo.getItemDto()) {
                // 物料维度
                String materialTagType = itemDTO.getMaterialTagType() == null ? projectInfo.getProjectInfo().getMaterialTagType() : itemDTO.getMaterialTagType();
                List<String> materialSeriesRange = itemDTO.getMaterialSeriesRange() == null ? projectInfo.getProjectInfo().getMaterialSeriesRange() : itemDTO.getMaterialSeriesRange();
                List<Long> materialTag = itemDTO.getMaterialTag() == null ? projectInfo.getProjectInfo().getMaterialTag() : itemDTO.getMaterialTag();
                List<String> materialRange = itemDTO.getMaterialRange() == null ? projectInfo.getProjectInfo().getMaterialRange() : itemDTO.getMaterialRange();
                List<String> itemMaterialScopeList = getMaterialScopeList(materialTagType, materialSeriesRange, materialTag, materialRange);
                // 查询当前条款下所有拆分的物料维度
                List<String> materialScopeList = itemDTO.getItemSplitVo().stream().map(d -> getMaterialScopeList(d.getMaterialTagType(), d.getMaterialSeriesRange(), d.getMaterialTag(), d.getMaterialRange())).flatMap(Collection::stream).distinct().collect(Collectors.toList());
                // With the ALL tag type the item covers every product, so any split that names its
                // own material scope is rejected.
                if (StringUtils.equals(materialTagType, MaterialScopeTabEnum.ALL.code)) {
                    Asserts.fail(CollUtil.isNotEmpty(materialScopeList),
                            MessageFormat.format(I18nUtil.getMessage("第{0}行与拆分的产品维度不一致, 请检查!"), itemDTO.getDetailIndex()));
                } else {
                    // Otherwise every split scope must lie within the item's scope; splits with no
                    // material scope at all pass.
                    Asserts.fail(CollUtil.isNotEmpty(materialScopeList) && !new HashSet<>(itemMaterialScopeList).containsAll(materialScopeList),
                            MessageFormat.format(I18nUtil.getMessage("第{0}行与子级拆分的产品维度不一致, 请检查!"), itemDTO.getDetailIndex()));
                }
            }
        }
        for (ProjectItemDTO itemDTO : projectInfo.getItemDto()) {
            // Runs for every item even when the checks above were skipped, so an item with no
            // splits is always rejected.
            Asserts.fail(CollUtil.isEmpty(itemDTO.getItemSplitVo()), "条款拆分明细不能为空");
            // Expands the item's hierarchy range to child codes; an empty range skips the remote
            // call and passes an empty list.
            List<String> itemDTOHierarchyRange = CollUtil.isNotEmpty(itemDTO.getHierarchyRange()) ? FeignUtil.data(customerRelatedClient.queryChildCodesByParentCodes(itemDTO.getHierarchyRange())) : List.of();
            checkSplitOccupyTs(daytimeMap, occupyMap, releaseMap, controllerType, itemTsMap, data, isNewItem, hierarchyMap, itemDTO, itemDTOHierarchyRange, itemDTO.getItemSplitVo(), null, haveAuthCodes);
        }
    }
}
