/*
 * Saves, reads, validates and closes bogo projects, where a project owns ranges and each range
 * holds buy and give items. save validates the request through checkData, lets ProjectService
 * persist the header and special funds, and then syncs the range and item tables: unsubmitted rows
 * are deleted and the rest are inserted or updated. It then returns info's re-read of the project.
 * info builds the view either from the item info carried on the header or from the range and item
 * tables, and fills theme and material names through remote clients. closed releases the budget
 * before setting the close status, and the no-argument closed applies this to every bogo project
 * selected as due on the current date.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.MaterialRelatedClient;
import com.renrelin.sip.dataCenter.client.ProjectThemeClient;
import com.renrelin.sip.dataCenter.dto.MaterialGetDTO;
import com.renrelin.sip.dataCenter.vo.MaterialVO;
import com.renrelin.sip.dataCenter.vo.ProjectThemeVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.project.entity.ExecResultBogo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemBogo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectRange;
import com.renrelin.sip.tpm.activity.domain.project.repository.ExecResultBogoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemBogoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectRangeMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectClosedDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemBaseBogoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemBogoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectRangeDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.tpm.activity.vo.ProjectInfoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemBaseBogoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemBogoVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 *  project详情服务实现类
 */
@Service
@Slf4j
public class ProjectBogoServiceImpl extends MyBaseService<ProjectItemBogoMapper, ProjectItemBogo> implements ProjectBogoService {

    /**
     * Handles the project header, special funds, budget release, status updates and the selection
     * of projects to close.
     */
    @Resource
    private ProjectService projectService;
    /**
     * Supplies the system parameter that decides whether amounts are compared with tax included.
     */
    @Resource
    private SysClient sysClient;
    /**
     * Reads, deletes and saves the range rows of a project.
     */
    @Resource
    private ProjectRangeMapper projectRangeMapper;
    /**
     * Turns material codes into local names for display.
     */
    @Resource
    private MaterialRelatedClient materialRelatedClient;
    /**
     * Supplies delivered quantities and returned amounts for the quota and monthly budget checks
     * in checkData.
     */
    @Resource
    private ExecResultBogoMapper execResultBogoMapper;
    /**
     * Turns a theme code into its display name in info.
     */
    @Resource
    private ProjectThemeClient projectThemeClient;

    /**
     * save project help.
     *
     * @param projectFullDTO projectFullDTO
     * @param tokenUser      tokenUser.
     * @return projectFullVO
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ProjectFullVO save(ProjectFullDTO projectFullDTO, TokenUser tokenUser) {
        // Validation runs before any of the save calls below, so a request that fails checkData
        // reaches none of them.
        checkData(projectFullDTO);
        // The id of the returned header is compared with the submitted id below. When they match,
        // stored ranges and items are updated in place. When they differ, every range and item id
        // is cleared, so all rows are inserted under the returned project.
        ProjectInfo projectInfo = projectService.toDealSaveProjectInfo(projectFullDTO.getProjectInfo());
        projectService.saveProjectSpecialFund(projectFullDTO, projectInfo.getId());
        List<ProjectItemBaseBogoDTO> baseBogoList = projectFullDTO.getBaseBogoList();
        // Only ranges and items that already carry an id are looked up, and entries without one
        // are treated as new.
        List<Long> rangeIds = baseBogoList.stream().filter(b -> b.getProjectRangeId() != null).map(ProjectRangeDTO::getProjectRangeId).collect(Collectors.toList());
        List<Long> bogoIds = baseBogoList.stream()
                .flatMap(b -> b.getBogoList().stream())
                .filter(p -> p.getId() != null)
                .map(ProjectItemBogoDTO::getId)
                .collect(Collectors.toList());
        // Both maps stay empty unless the project keeps its id, so for a project with a new id
        // every lookup below falls back to a fresh entity.
        Map<Long, ProjectRange> rangeExistMap = new HashMap<>(rangeIds.size());
        Map<Long, ProjectItemBogo> bogoExistMap = new HashMap<>(bogoIds.size());
        if (Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId()) &&
                CollUtil.isNotEmpty(rangeIds)) {
            // If the query returns a duplicate id, the first row is kept, so toMap does not throw.
            rangeExistMap = projectRangeMapper.selectList(new LambdaQueryWrapper<ProjectRange>().in(ProjectRange::getId, rangeIds))
                    .stream()
                    .collect(Collectors.toMap(EntityImpl::getId, Function.identity(), (v1, v2) -> v1));
        }
        if (Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId()) &&
                CollUtil.isNotEmpty(bogoIds)) {
            bogoExistMap = baseMapper.selectList(new LambdaQueryWrapper<ProjectItemBogo>().in(ProjectItemBogo::getId, bogoIds))
                    .stream()
                    .collect(Collectors.toMap(EntityImpl::getId, Function.identity(), (v1, v2) -> v1));
        }

        List<ProjectRange> projectRangeList = new ArrayList<>(baseBogoList.size());
        List<ProjectItemBogo> bogoList = new ArrayList<>();
        int rangeDetailIndex = 0;
        int bogoDetailIndex = 0;
        for (ProjectItemBaseBogoDTO baseBogoDTO : baseBogoList) {
            // When a stored range is found, submitted values are copied over it, and properties
            // the DTO does not have keep their stored values; otherwise a new entity is filled.
            ProjectRange projectRange = rangeExistMap.getOrDefault(baseBogoDTO.getProjectRangeId(), new ProjectRange());
            BeanUtil.copyProperties(baseBogoDTO, projectRange);
            projectRange.setProjectId(projectInfo.getId());
            // Clearing the id makes saveOrUpdate insert a new row instead of touching the row that
            // the id came from.
            if (!Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId())) {
                projectRange.setId(null);
            }
            projectRange.setChannelRange(baseBogoDTO.getChannelRange());
            projectRange.setDistributorTypeRange(baseBogoDTO.getDistributorTypeRange());
            projectRange.setHierarchyRange(baseBogoDTO.getHierarchyRange());
            projectRange.setSoldToRange(baseBogoDTO.getSoldToRange());
            int rangeIndex;
            // Outside adjustment, the counter numbers ranges 0, 1, 2 in submission order. During
            // adjustment the index sent by the client is kept, so existing indexes, and the item
            // codes built from them, do not change.
            if (!projectFullDTO.getIsAdjust()) {
                rangeIndex = rangeDetailIndex++;
            } else {
                rangeIndex = baseBogoDTO.getDetailIndex();
            }
            projectRange.setDetailIndex(rangeIndex);
            // The flag is true when no stored range was found, which marks the row as newly
            // created for the operation-user fields.
            projectRange.setOperationUser(tokenUser, rangeExistMap.getOrDefault(baseBogoDTO.getProjectRangeId(), null) == null);
            for (ProjectItemBogoDTO item : baseBogoDTO.getBogoList()) {
                ProjectItemBogo projectItemBogo = bogoExistMap.getOrDefault(item.getId(), new ProjectItemBogo());
                BeanUtil.copyProperties(item, projectItemBogo);
                if (!Objects.equals(projectInfo.getId(), projectFullDTO.getProjectInfo().getId())) {
                    projectItemBogo.setId(null);
                }
                projectItemBogo.setProjectId(projectInfo.getId());
                // Links each item to the id held by its range entity at this point.
                projectItemBogo.setProjectRangeId(projectRange.getId());
                int itemIndex;
                // The item counter runs across all ranges, so every item in the project gets its
                // own index and therefore its own item code.
                if (!projectFullDTO.getIsAdjust()) {
                    itemIndex = bogoDetailIndex++;
                } else {
                    itemIndex = item.getDetailIndex();
                }
                projectItemBogo.setDetailIndex(itemIndex);
                // The item code is the project code followed by the index padded to three digits:
                // code P100 with index 7 gives P100007. An index of 1000 or more keeps all its
                // digits, because %03d only pads.
                projectItemBogo.setItemCode(projectInfo.getProjectCode() + String.format("%03d", projectItemBogo.getDetailIndex()));
                // Here the new-row flag follows the item's own id, which is null for new items and
                // for every item of a project whose id changed.
                projectItemBogo.setOperationUser(tokenUser, projectItemBogo.getId() == null);
                projectItemBogo.setBusinessZoneId(projectInfo.getBusinessZoneId());
                bogoList.add(projectItemBogo);
            }
            projectRange.setBusinessZoneId(projectInfo.getBusinessZoneId());
            projectRangeList.add(projectRange);
        }
        // Stored ranges are deleted before the submitted ones are saved, so the delete only sees
        // rows that existed before this call. The whole step is skipped when no range was
        // submitted, which leaves the stored ranges in place.
        if (CollUtil.isNotEmpty(projectRangeList)) {
            // 删除本次未提交的范围
            projectRangeMapper.delete(new LambdaQueryWrapper<ProjectRange>()
                    .notIn(ProjectRange::getId, projectRangeList.stream().map(EntityImpl::getId).collect(Collectors.toList()))
                    .eq(ProjectRange::getProjectId, projectInfo.getId()));
            // 保存或更新范围
            projectRangeList.forEach(projectRangeMapper::saveOrUpdate);
        }
        if (CollUtil.isNotEmpty(bogoList)) {
            // Items are synced the same way but scoped to the project, not to a range, so stored
            // items missing from the submission are deleted even when their range was kept.
            baseMapper.delete(new LambdaQueryWrapper<ProjectItemBogo>()
                    .notIn(ProjectItemBogo::getId, bogoList.stream().map(EntityImpl::getId).collect(Collectors.toList()))
                    .eq(ProjectItemBogo::getProjectId, projectInfo.getId()));
            // 修改删除后再新增项目子表
            bogoList.forEach(baseMapper::saveOrUpdate);
        }
        // Re-reads the project through info, so the caller gets the stored state with theme and
        // material names filled in.
        return info(projectInfo.getId());
    }

    /**
     * info for UI display.
     *
     * @param id id
     * @return ProjectFullVO.
     */
    @Override
    public ProjectFullVO info(Long id) {
        ProjectFullVO projectFullVO = new ProjectFullVO();
        ProjectInfoVO projectInfoVO = projectService.selectProjectInfoVoById(id);
        projectFullVO.setProjectInfo(projectInfoVO);
        // The theme name is resolved only when a theme code is set. If the theme service does not
        // return that code, the name stays null.
        if (StringUtils.isNotBlank(projectInfoVO.getProjectTheme())) {
            List<ProjectThemeVO> data = FeignUtil.data(projectThemeClient.getList(Lists.newArrayList(projectInfoVO.getProjectTheme())));
            Map<String, String> projectTopicsMap = data.stream()
                    .collect(Collectors.toMap(ProjectThemeVO::getCode, ProjectThemeVO::getName, (v1, v2) -> v1));
            projectInfoVO.setProjectThemeName(projectTopicsMap.get(projectInfoVO.getProjectTheme()));
        }
        // A non-null itemInfo means the ranges, items and funds are taken from the item info
        // carried on the header rather than from the range and item tables.
        Boolean isTemporary = projectInfoVO.getItemInfo() != null;
        if (isTemporary) {
            projectFullVO.setProjectSpecialFundList(projectService.specialFundListToVO(projectInfoVO.getItemInfo().getProjectSpecialFundList()));
            // Codes from every buy and give list are gathered so that all names are fetched in one
            // remote call.
            if (CollUtil.isNotEmpty(projectInfoVO.getItemInfo().getBaseBogoList())) {
                MaterialGetDTO materialGetDTO = new MaterialGetDTO();
                List<String> materialCodeList = new ArrayList<>();
                projectInfoVO.getItemInfo().getBaseBogoList().forEach(baseBogo -> {
                    if (CollUtil.isNotEmpty(baseBogo.getBogoList())) {
                        baseBogo.getBogoList().forEach(b -> {
                            if (CollUtil.isNotEmpty(b.getBuyMaterial())) {
                                materialCodeList.addAll(b.getBuyMaterial());
                            }
                            if (CollUtil.isNotEmpty(b.getGiveMaterial())) {
                                materialCodeList.addAll(b.getGiveMaterial());
                            }
                        });
                    }
                });
                materialGetDTO.setMaterialCodeList(materialCodeList);
                Map<String, String> materialMap = new HashMap<>();
                // The remote lookup is skipped when no codes were found. If a code comes back more
                // than once, its first name is kept.
                if (CollUtil.isNotEmpty(materialCodeList)) {
                    materialMap.putAll(FeignUtil.data(materialRelatedClient.getMaterial(materialGetDTO))
                            .stream().collect(Collectors.toMap(MaterialVO::getMaterialCode, MaterialVO::getMaterialLocalName, (k1, k2) -> k1)));
                }
                // 从itemInfo取数填充VO
                projectFullVO.setBaseBogoList(projectInfoVO.getItemInfo().getBaseBogoList().stream()
                        .map(baseBogo -> {
                            ProjectItemBaseBogoVO bogoVO = new ProjectItemBaseBogoVO();
                            BeanUtils.copyProperties(baseBogo, bogoVO);
                            if (CollUtil.isNotEmpty(baseBogo.getBogoList())) {
                                bogoVO.setBogoList(baseBogo.getBogoList().stream().map(b -> {
                                    ProjectItemBogoVO bogoitemVO = new ProjectItemBogoVO();
                                    BeanUtils.copyProperties(b, bogoitemVO);
                                    if (CollUtil.isNotEmpty(b.getBuyMaterial())) {
                                        // Names are joined with commas in code order, and a code
                                        // with no returned name stands for itself: codes A and B
                                        // with only A known give "NameA,B".
                                        bogoitemVO.setBuyMaterialName(CollUtil.join(bogoitemVO.getBuyMaterial().stream()
                                                .map(item -> materialMap.getOrDefault(item, item)).collect(Collectors.toList()), ","));
                                    }
                                    if (CollUtil.isNotEmpty(b.getGiveMaterial())) {
                                        bogoitemVO.setGiveMaterialName(CollUtil.join(bogoitemVO.getGiveMaterial().stream()
                                                .map(item -> materialMap.getOrDefault(item, item)).collect(Collectors.toList()), ","));
                                    }
                                    return bogoitemVO;
                                }).collect(Collectors.toList()));
                            }
                            return bogoVO;
                        }).collect(Collectors.toList()));
            }
        } else {
            // Without item info, funds, ranges and items are read from their own tables.
            projectFullVO.setProjectSpecialFundList(projectService.selectSpecialFundList(id));
            // Ranges are ordered by detail index, which fixes the order of the ranges in the
            // result.
            List<ProjectRange> projectRanges = projectRangeMapper.selectList(Wrappers.<ProjectRange>lambdaQuery()
                    .eq(ProjectRange::getProjectId, id).orderByAsc(ProjectRange::getDetailIndex));
            // An empty list is set first, so the result carries a list even when the project has
            // no ranges.
            projectFullVO.setBaseBogoList(new ArrayList<>());
            if (CollUtil.isNotEmpty(projectRanges)) {
                // All items of the project are read once and grouped by range id, so there is no
                // query per range.
                List<ProjectItemBogo> projectItemBogos = baseMapper.selectList(Wrappers.<ProjectItemBogo>lambdaQuery().eq(ProjectItemBogo::getProjectId, id));
                Map<Long, List<ProjectItemBogo>> bogoMapByRangeId = projectItemBogos.stream().collect(Collectors.groupingBy(ProjectItemBogo::getProjectRangeId));
                // 补充物料名称
                MaterialGetDTO materialGetDTO = new MaterialGetDTO();
                List<String> materialCodeList = new ArrayList<>();
                // Codes from every item are collected, and one material call covers the whole
                // project.
                projectItemBogos.forEach(item -> {
                    materialCodeList.addAll(item.getBuyMaterial());
                    materialCodeList.addAll(item.getGiveMaterial());
                });
                materialGetDTO.setMaterialCodeList(materialCodeList);
                Map<String, String> materialMap = FeignUtil.data(materialRelatedClient.getMaterial(materialGetDTO)).stream()
                        .collect(Collectors.toMap(MaterialVO::getMaterialCode, MaterialVO::getMaterialLocalName, (k1, k2) -> k1));
                for (ProjectRange projectRange : projectRanges) {
                    ProjectItemBaseBogoVO bogoRangeVO = new ProjectItemBaseBogoVO();
                    BeanUtil.copyProperties(projectRange, bogoRangeVO);
                    bogoRangeVO.setProjectRangeId(projectRange.getId());
                    // A range with no items gets an empty list, and items inside each range are
                    // sorted by detail index.
                    List<ProjectItemBogo> bogoList = bogoMapByRangeId.getOrDefault(projectRange.getId(), new ArrayList<>());
                    bogoRangeVO.setBogoList(CollUtil.isNotEmpty(bogoList) ? bogoList.stream().map(item -> {
                        ProjectItemBogoVO vo = item.toVO();
                        vo.setBuyMaterialName(CollUtil.join(vo.getBuyMaterial().stream().map(buy -> materialMap.getOrDefault(buy, buy)).collect(Collectors.toList()), ","));
                        vo.setGiveMaterialName(CollUtil.join(vo.getGiveMaterial().stream().map(give -> materialMap.getOrDefault(give, give)).collect(Collectors.toList()), ","));
                        return vo;
                    }).sorted(Comparator.comparing(ProjectItemBogoDTO::getDetailIndex)).collect(Collectors.toList()) : new ArrayList<>(0));
                    projectFullVO.getBaseBogoList().add(bogoRangeVO);
                }
            }
        }
        return projectFullVO;
    }

    /**
     * 活动关闭
     *
     * @param dto         dto
     * @param projectInfo projectInfo
     * @param tokenUser   tokenUser
     * @return Boolean
     */
    @Override
    public Boolean closed(ProjectClosedDTO dto, ProjectInfo projectInfo, TokenUser tokenUser) {
        // 预算规则释放明细
        Boolean isSuccess = projectService.projectSpecialFund(dto.getId(), ProjectStatusEnum.CLOSE.getCode());
        // Only an explicit FALSE from the budget release counts as failure, so a null result
        // passes. The status changes only after this check.
        Asserts.fail(Boolean.FALSE.equals(isSuccess), "预算释放失败");
        projectInfo.setStatus(ProjectStatusEnum.CLOSE.getCode());
        // false marks this as an update of an existing row, matching the new-row flag used in
        // save.
        projectInfo.setOperationUser(tokenUser, false);
        projectService.updateProjectInfo(projectInfo);
        return Boolean.TRUE;
    }

    /**
     * 自动过期关闭
     *
     * @return Boolean
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean closed() {
        // Picks bogo projects due to close as of the current date.
        List<ProjectInfo> projectInfoList = projectService.selectNeedCloseProject(ProjectTypeEnum.BOGO.getCode(), null, LocalDate.now());
        if (CollUtil.isNotEmpty(projectInfoList)) {
            // One token user, obtained from the base service, is used for every close in this run.
            TokenUser tokenUser = getTokenUser();
            projectInfoList.forEach(item -> {
                ProjectClosedDTO dto = new ProjectClosedDTO(item.getId(), "自动关闭");
                // Because closed is called directly on this, each close runs inside this method's
                // transaction. An exception from any close leaves the loop and triggers the
                // rollback declared above.
                this.closed(dto, item, tokenUser);
            });
        }
        return Boolean.TRUE;
    }

    /**
     * data check.
     *
     * @param projectFullDTO projectFullDTO
     */
    private void checkData(ProjectFullDTO projectFullDTO) {
        //  校验
        List<String> errors = new ArrayList<>();
        // Errors from the header, quota, monthly budget and item checks are collected and raised
        // together in one message. The two budget assertions just below are the exception, since
        // they act immediately.
        errors.addAll(validateProjectInfo(projectFullDTO.getProjectInfo(), projectFullDTO.getIsAdjust()));
        // When this parameter equals "1", returned amounts are taken with tax included. The same
        // value is passed on to compareToBudget.
        String defaultValue = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        // 预算信息必填项
        Asserts.fail(CollUtil.isEmpty(projectFullDTO.getProjectSpecialFundList()), "预算信息不能为空");
        // 判断是否匹配到预算
        Asserts.fail(projectFullDTO.getProjectSpecialFundList().get(0).getControlDimensionId() == null, "当前时间未分配预算");
        //  发货需小于配额校验
        if (StringUtils.isNotBlank(projectFullDTO.getProjectInfo().getProjectCode())
                && StringUtils.isNotBlank(projectFullDTO.getProjectInfo().getChangeType())
        ) {
            // The quota and monthly amount checks run only when a project code and a change type
            // are both set, and only when execution results exist for that code.
            List<ExecResultBogo> execResultBogos = execResultBogoMapper.selectList(new LambdaQueryWrapper<ExecResultBogo>()
                    .eq(ExecResultBogo::getProjectCode, projectFullDTO.getProjectInfo().getProjectCode()));
            if (CollUtil.isNotEmpty(execResultBogos)) {
                // Example: deliveries of 100 and 50 sum to 150, and items with quotas 100 and 40
                // sum to 140; since 150 > 140, the error is added. Each quota is reduced to its
                // int value before summing.
                BigDecimal deliveryNum = execResultBogos.stream().map(ExecResultBogo::getDeliveryNum).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal updateNum = projectFullDTO.getBaseBogoList().stream()
                        .flatMap(item -> item.getBogoList().stream())
                        .map(item -> new BigDecimal(item.getPlanQuota().intValue()))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                if (deliveryNum.compareTo(updateNum) > 0) {
                    errors.add(I18nUtil.getMessage("更新的配额不能小于已发货的配额"));
                }
                // 回传金额和预算金额进行判断
                Map<String, BigDecimal> backMap = execResultBogos.stream().collect(Collectors.toMap(ExecResultBogo::getOrderDateStr,
                        item -> StringUtils.equals("1", defaultValue) ? item.getDiscountWithTax() : item.getDiscount(), BigDecimal::add));
                // Returned amounts are summed per order-date key and budgets per allocation-time
                // key, so several funds in one period add up.
                Map<String, BigDecimal> budgetMap = projectFullDTO.getProjectSpecialFundList().stream().collect(Collectors.toMap(ProjectSpecialFundDTO::getAllocationTime,
                        ProjectSpecialFundDTO::getTs, BigDecimal::add));
                // For each period the first display name is kept.
                Map<String, String> budgetTimeMap = projectFullDTO.getProjectSpecialFundList().stream().collect(Collectors.toMap(ProjectSpecialFundDTO::getAllocationTime,
                        ProjectSpecialFundDTO::getAllocationTimeName, (k1, k2) -> k1));
                backMap.keySet().forEach(item ->
                        {
                            //判断返回的财月预算是否大于实际的回传订单
                            BigDecimal backAmount = backMap.get(item);
                            // A period that has returns but no budget counts as zero budget. For
                            // example, key M1 with returns of 500 and budgets of 300 + 100 = 400
                            // fails, because 400 < 500. The message shows the period name, or the
                            // key when there is no name.
                            BigDecimal budgetAmount = budgetMap.getOrDefault(item, BigDecimal.ZERO);
                            if (budgetAmount.compareTo(backAmount) < 0) {
                                errors.add(MessageFormat.format(I18nUtil.getMessage("{0}的财月预算金额不能小于已回传订单金额;"), budgetTimeMap.getOrDefault(item, item)));
                            }
                        }
                );
            }

        }
        //  校验子项信息
        errors.addAll(validateProjectItem(projectFullDTO.getBaseBogoList()));
        // All collected messages are joined with commas into one failure, and compareToBudget is
        // reached only after this check.
        Asserts.fail(CollUtil.isNotEmpty(errors), errors.stream().collect(Collectors.joining(",")));
        // 汇总金额和预算金额进行对比
        projectFullDTO.compareToBudget(defaultValue);
    }

    /**
     * 校验子项信息
     *
     * @param bogoBaseList 范围及子项列表
     * @return 错误信息列表
     */
    public static List<String> validateProjectItem(List<ProjectItemBaseBogoDTO> bogoBaseList) {
        // Row labels start at 1 and count ranges, not items.
        int rowIndex = 1;
        List<String> errors = new ArrayList<>();
        for (ProjectItemBaseBogoDTO baseBogo : bogoBaseList) {
            String rowNum = MessageFormat.format(I18nUtil.getMessage("第{0}行:"), rowIndex++);
            StringBuilder msg = new StringBuilder();
            // 采集范围保存必填项
            if (CollUtil.isEmpty(baseBogo.getHierarchyRange()) && CollUtil.isEmpty(baseBogo.getSoldToRange())
                    && CollUtil.isEmpty(baseBogo.getChannelRange()) && CollUtil.isEmpty(baseBogo.getDistributorTypeRange())) {
                // A range needs at least one of its four range lists to be non-empty.
                msg.append(I18nUtil.getMessage("指定组织/指定渠道/指定客户标签/指定客户四选一必填、"));
            }
            // A null item list is replaced on the DTO itself with an empty immutable list, so the
            // checks below and later readers of this DTO get a list.
            if (baseBogo.getBogoList() == null) {
                baseBogo.setBogoList(Collections.emptyList());
            }
            // 子项信息判空
            List<ProjectItemBogoDTO> unqualifiedList = baseBogo.getBogoList().stream().filter(item -> StringUtils.isBlank(item.getBogoType())
                    || item.getThresholdLevel() == null || CollUtil.isEmpty(item.getBuyMaterial())
                    || item.getBuyAmount() == null || CollUtil.isEmpty(item.getGiveMaterial())
                    || item.getGiveQuantity() == null || item.getMinBuyQuantity() == null
                    || item.getPlanQuota() == null || item.getIsAdd() == null
                    || item.getIsAddPromotion() == null).collect(Collectors.toList());
            // Any number of incomplete items in a range adds only one message for that range.
            if (CollUtil.isNotEmpty(unqualifiedList)) {
                msg.append(I18nUtil.getMessage("存在按额/按量为空 或 固定/坎级力度为空 或是否累计为空 或是否销售增加促销为空 或主品为空 或 主品数量为空 或 赠品为空 " +
                        "或 赠品数量为空 或 主品最小起订量（箱） 或 赠品配额（箱） 的数据、"));
            }
            // 阶梯力度必填阶梯级力度详情
            List<ProjectItemBogoDTO> kanLevelButNoThreshold = baseBogo.getBogoList().stream()
                    .filter(item -> !(item.getThresholdLevel() == null || !item.getThresholdLevel() ||
                            CollUtil.isNotEmpty(item.getThresholdLevelSettings()))).collect(Collectors.toList());
            // The filter above keeps items whose threshold level is TRUE but whose threshold
            // settings are empty. A null or false level passes.
            if (CollUtil.isNotEmpty(kanLevelButNoThreshold)) {
                msg.append(I18nUtil.getMessage("为坎级力度时,存在坎级规则明细不能为空、"));
            }

            // An item whose promotion-increase flag is TRUE needs an add ratio. A null flag is
            // treated as not set.
            List<ProjectItemBogoDTO> emptyByAddRadio = baseBogo.getBogoList().stream()
                    .filter(item -> (item.getIsAddPromotion() != null && item.getIsAddPromotion())
                            && (item.getAddRadio() == null)
                    ).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(emptyByAddRadio)) {
                msg.append(I18nUtil.getMessage("销售增加促销为是时,增量比例不能为空"));
            }
            // A range adds an entry only when it collected messages, and the entry is prefixed
            // with the range's row label: a third range with no range list gives the row-3 label
            // followed by that message.
            if (StringUtils.isNotBlank(msg.toString())) {
                errors.add(rowNum + (msg.toString().endsWith(",") ? msg.substring(0, msg.length() - 1) : msg.toString()));
            }
        }
        return errors;
    }

    /**
     * 验证项目信息
     *
     * @param projectInfoDTO projectInfoDTO
     * @return {@link List}<{@link String}>
     */
    public static List<String> validateProjectInfo(ProjectInfoDTO projectInfoDTO, boolean isAdjust) {
        List<String> errors = new ArrayList<>();
        // The theme code is required in every case.
        if (StringUtils.isBlank(projectInfoDTO.getProjectTheme())) {
            errors.add(MessageFormat.format(I18nUtil.getMessage("{0}不能为空"), I18nUtil.getMessage("projectThemeCode")));
        }
        // The start date must not be before the current date, but when isAdjust is true this date
        // rule is skipped.
        if (!isAdjust && !isDateGreaterThanOrEqualToToday(projectInfoDTO.getProjectStartDate())) {
            errors.add(I18nUtil.getMessage("活动时间不能小于当天"));
        }
        return errors;
    }

    /**
     * 验证给定日期是否大于或等于当前日期。
     *
     * @param date 要比较的日期。
     * @return 如果给定日期大于或等于今天，则返回 true，否则返回 false。
     */
    public static boolean isDateGreaterThanOrEqualToToday(LocalDate date) {
        // 获取当前日期
        LocalDate today = LocalDate.now();

        // 比较给定日期与当前日期
        return !date.isBefore(today);
    }
}
