package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemHierarchySplitMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitOccupyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitReleaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectSpecialFundMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectOccupyDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectOccupyItemDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectItemHierarchySplitVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.stereotype.Service;

@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private SettingRelatedClient settingRelatedClient;

    @Resource
    private ProjectItemMapper projectItemMapper;

    @Resource
    private ProjectItemHierarchySplitMapper projectItemHierarchySplitMapper;

    @Resource
    private ProjectItemSplitOccupyMapper projectItemSplitOccupyMapper;

    @Resource
    private ProjectItemSplitReleaseMapper itemSplitReleaseMapper;

    @Resource
    private ProjectSpecialFundMapper projectSpecialFundMapper;

    @Resource
    private BudgetClient budgetClient;

    @Resource
    private SysClient sysClient;





    @Override
    public Boolean occupyProject(List<ProjectOccupyDTO> dtoList, Boolean isApply) {
        TokenUser tokenUser = getTokenUser();
        List<ProjectItemSplitOccupy> list = new ArrayList<>();
        String isHaveTax = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        // Requests are grouped by project code, so each project's budget is loaded once and
        // checked against the sum of all requested activities.
        Map<String, List<ProjectOccupyDTO>> map = dtoList.stream().collect(Collectors.groupingBy(ProjectOccupyDTO::getProjectCode));
        for (Map.Entry<String, List<ProjectOccupyDTO>> entry : map.entrySet()) {
            ProjectInfo info = getProjectInfo(entry.getKey());
            // Throws when the project code resolves to no usable project; non special-fund
            // projects are refused here.
            Asserts.fail(Objects.isNull(info), "方案不可使用,或不存在");
            Asserts.fail(!info.getIsSpecialFund(), MessageFormat.format(I18nUtil.getMessage("方案：{0}不是专项资金项目，请直接占用预算分配金额"), info.getProjectName()));

            // A newer pending, effective version of the same project, if any, is checked next to
            // the current one, so occupation never exceeds either version's budget for a split
            // row.
            ProjectInfo projectInfo = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery()
                    .eq(ProjectInfo::getProjectCode, info.getProjectCode())
                    .eq(ProjectInfo::getStatus, ProjectStatusEnum.PENDING.getCode())
                    .eq(ProjectInfo::getIsEffective, true)
                    .gt(ProjectInfo::getVersion, info.getVersion())
                    .last("limit 1"));

            List<CalendarFiscalInfoAndDaysVO> data = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, info.getProjectStartDate(), info.getProjectEndDate())));
            // Months are keyed as year*100+month; fiscal year 2024, month 3 gives 202403. This
            // must match the form of getYearMonth on the item rows, or the lookups below return
            // null and throw.
            Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap = data.stream().collect(Collectors.toMap(item -> Integer.valueOf(item.getFiscalYearCode()) * 100 + Integer.valueOf(item.getFiscalMonthCode()), Function.identity(), (v1, v2) -> v1));

            List<ProjectSpecialFundEntity> projectSpecialFundEntities = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                    .eq(ProjectSpecialFundEntity::getProjectId, info.getId()));
            List<ProjectItem> itemList = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                    .eq(ProjectItem::getProjectId, info.getId()));

            //方案拆分条款信息
            List<ProjectItemHierarchySplitVO> hierarchySplits = projectItemHierarchySplitMapper.selectListVOByItemIds(itemList.stream().map(ProjectItem::getId).collect(Collectors.toList()));
            //如果存在待生效数据，出现相同的splitRowNum时，预算以金额较小的为准
            //第一步：获取未生效数据
            if (projectInfo != null) {
                List<ProjectItem> pendingItemList = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery()
                        .eq(ProjectItem::getProjectId, projectInfo.getId()));
                List<ProjectItemHierarchySplitVO> pendingHierarchySplits = projectItemHierarchySplitMapper.selectListVOByItemIds(pendingItemList.stream().map(ProjectItem::getId).collect(Collectors.toList()));
                //第二步：生效的拆分条款，splitRowNum不存在待生效，则直接赋0
                List<String> pendingSplitRowNum = pendingHierarchySplits.stream().map(ProjectItemHierarchySplitVO::getSplitRowNum).distinct().collect(Collectors.toList());
                // Effective split rows whose row number is missing from the pending version are
                // zeroed, so nothing can be occupied on them while a newer version is pending.
                hierarchySplits.stream().filter(item -> !pendingSplitRowNum.contains(item.getSplitRowNum())).forEach(item -> {
                    item.setAmountWithoutTax(BigDecimal.ZERO);
                    item.setAmountWithTax(BigDecimal.ZERO);
                });
                List<String> sameSplitItemNum = hierarchySplits.stream().filter(item -> pendingSplitRowNum.contains(item.getSplitRowNum())).map(ProjectItemHierarchySplitVO::getSplitRowNum).distinct().collect(Collectors.toList());

                Map<String, List<ProjectItemHierarchySplitVO>> pendingHierarchySplitsMap = pendingHierarchySplits.stream().collect(Collectors.groupingBy(item -> item.getSplitRowNum()));
                Map<String, List<ProjectItemHierarchySplitVO>> hierarchySplitsMap = hierarchySplits.stream().collect(Collectors.groupingBy(item -> item.getSplitRowNum()));
                for (String splitRowNum : sameSplitItemNum) {
                    BigDecimal pendingAmountWithoutTax = pendingHierarchySplitsMap.get(splitRowNum).stream().map(item -> item.getAmountWithoutTax()).reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal amountWithoutTax = hierarchySplitsMap.get(splitRowNum).stream().map(item -> item.getAmountWithoutTax()).reduce(BigDecimal.ZERO, BigDecimal::add);
                    if (pendingAmountWithoutTax.compareTo(amountWithoutTax) < 0) {
                        // The pending version wins only when its total is strictly smaller; on a
                        // tie the effective rows stay. For example, effective 1000 and pending 800
                        // for the same row number means 800 becomes the budget for that row.
                        hierarchySplits.removeIf(item -> item.getSplitRowNum().equals(splitRowNum));
                        hierarchySplits.addAll(pendingHierarchySplitsMap.get(splitRowNum));
                    }
                }
            }
            //其他活动对该方案的已占用金额
            List<ProjectItemSplitOccupy> occupyList = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery()
                    .eq(ProjectItemSplitOccupy::getProjectCode, info.getProjectCode())
                    .notIn(ProjectItemSplitOccupy::getActivityCode, entry.getValue().stream().map(ProjectOccupyDTO::getActivityCode).collect(Collectors.toList())));
            Map<String, List<ProjectItemSplitOccupy>> occupyMap = occupyList.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getMapKey));

            List<ProjectItemSplitRelease> releaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery()
                    .eq(ProjectItemSplitRelease::getProjectCode, info.getProjectCode()));
            Map<String, List<ProjectItemSplitRelease>> releaseMap = releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getMapKey));
            for (ProjectItemHierarchySplitVO split : hierarchySplits) {
                List<ProjectItemSplitOccupy> occupies = occupyMap.get(split.getMapKey());
                BigDecimal amountWithTax = CollUtil.isEmpty(occupies) ? BigDecimal.ZERO : occupies.stream().map(ProjectItemSplitOccupy::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal amountWithoutTax = CollUtil.isEmpty(occupies) ? BigDecimal.ZERO : occupies.stream().map(ProjectItemSplitOccupy::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);

                List<ProjectItemSplitRelease> releases = releaseMap.get(split.getMapKey());
                BigDecimal releaseAmountWithTax = CollUtil.isEmpty(releases) ? BigDecimal.ZERO : releases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal releaseAmountWithoutTax = CollUtil.isEmpty(releases) ? BigDecimal.ZERO : releases.stream().map(ProjectItemSplitRelease::getReleaseAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);

                // Remaining balance is the split amount minus what other activities hold minus
                // what has been released. For example, 1000 budgeted, 300 occupied and 100
                // released leaves 600. This changes the split objects in place, so later checks
                // and the item amounts stored on occupation rows use the remaining balance.
                split.setAmountWithTax(split.getAmountWithTax().subtract(amountWithTax).subtract(releaseAmountWithTax));
                split.setAmountWithoutTax(split.getAmountWithoutTax().subtract(amountWithoutTax).subtract(releaseAmountWithoutTax));
            }
            // Keyed by the split map key; when several rows share a key, the first is kept. Rows
            // added from the pending version come after removed effective rows, so the key
            // resolves to the smaller version.
            Map<String, ProjectItemHierarchySplitVO> projectItemHierarchySplitMap = hierarchySplits.stream().collect(Collectors.toMap(ProjectItemHierarchySplitVO::getMapKey, Function.identity(), (v1, v2) -> v1));
            // Control level comes only from the first special-fund row of the project; it throws
            // when the project has no special-fund rows. Only levels "3" (per month), "2" (per
            // fiscal quarter) and "0" (per fiscal year) are checked; any other value skips the
            // balance check but still writes occupation rows.
            String controllerType = (FeignUtil.data(budgetClient.getDimensionSettingByControlDimensionId(BudgetTemplateEnum.TIME.getDimensionCode(), projectSpecialFundEntities.get(0).getControlDimensionId()))).getControlLevel();
            // Finance month uses the calendar month of the server clock in the same year*100+month
            // form, not the fiscal calendar.
            Integer financeMonth = LocalDateTime.now().getYear() * 100 + LocalDateTime.now().getMonthValue();
            Map<String, ProjectItem> projectItemMap = itemList.stream().collect(Collectors.toMap(ProjectItem::getItemCode, Function.identity()));

            Map<String, List<ProjectOccupyItemDTO>> projectOccupyItemDTOMap = entry.getValue().stream().flatMap(item -> item.getProjectOccupyItemDTOList().stream()).collect(Collectors.groupingBy(ProjectOccupyItemDTO::getProjectSplitCode));
            for (Map.Entry<String, List<ProjectOccupyItemDTO>> projectOccupyItemDTOEntry : projectOccupyItemDTOMap.entrySet()) {


                // 设置年度和季度
                projectOccupyItemDTOEntry.getValue().forEach(itemDTO -> {
                    // Throws if an item's month lies outside the project's start and end dates,
                    // since the fiscal calendar was fetched only for that span.
                    itemDTO.setFiscalQuarter(Integer.valueOf(daysVOMap.get(itemDTO.getYearMonth()).getFiscalQuarterCode()));
                    itemDTO.setFiscalYear(Integer.valueOf(daysVOMap.get(itemDTO.getYearMonth()).getFiscalYearCode()));
                });
                ProjectItem projectItem = projectItemMap.get(projectOccupyItemDTOEntry.getValue().get(0).getProjectItemCode());
                Asserts.fail(projectItem == null, MessageFormat.format(I18nUtil.getMessage("方案条款号：{0}未查询到"), projectOccupyItemDTOEntry.getValue().get(0).getProjectItemCode()));
                // The apply-date check runs only when isApply is true, so other callers may occupy
                // after the item's apply end date.
                Asserts.fail(isApply && LocalDate.now().isAfter(projectItem.getApplyEndDate()), MessageFormat.format(I18nUtil.getMessage("方案条款号：{0}已超过可申请日期"), projectOccupyItemDTOEntry.getValue().get(0).getProjectItemCode()));

                if ("3".equals(controllerType)) {
                    Map<Integer, List<ProjectOccupyItemDTO>> collect = projectOccupyItemDTOEntry.getValue().stream().collect(Collectors.groupingBy(ProjectOccupyItemDTO::getYearMonth));
                    collect.forEach((yearMonth, projectOccupyItemDTOList) -> {
                        // 可使用按条款拆分 匹配条款号 与月
                        ProjectItemHierarchySplitVO projectItemHierarchySplitVO = projectItemHierarchySplitMap.get(projectOccupyItemDTOEntry.getKey() + "&&" + yearMonth);
                        Asserts.fail(projectItemHierarchySplitVO == null, MessageFormat.format(I18nUtil.getMessage("{0}的{1}月拆分条款不存在"), projectOccupyItemDTOEntry.getKey(), yearMonth));
                        // The parameter picks the amount checked: "1" checks amounts with tax; any
                        // other value, including null, checks amounts without tax.
                        if ("1".equals(isHaveTax)) {
                            BigDecimal activityAmountWithTax = projectOccupyItemDTOList.stream().map(ProjectOccupyItemDTO::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            Asserts.fail(activityAmountWithTax.compareTo(projectItemHierarchySplitVO.getAmountWithTax()) > 0, MessageFormat.format(I18nUtil.getMessage("{0}的{1}月拆分条款余额不足"), projectItemHierarchySplitVO.getHierarchyName(), yearMonth));
                        } else {
                            BigDecimal activityAmountWithoutTax = projectOccupyItemDTOList.stream().map(ProjectOccupyItemDTO::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            Asserts.fail(activityAmountWithoutTax.compareTo(projectItemHierarchySplitVO.getAmountWithoutTax()) > 0, MessageFormat.format(I18nUtil.getMessage("{0}的{1}月拆分条款余额不足"), projectItemHierarchySplitVO.getHierarchyName(), yearMonth));
                        }
                    });
                } else if ("2".equals(controllerType)) {
                    Map<Integer, List<ProjectOccupyItemDTO>> collect = projectOccupyItemDTOEntry.getValue().stream().collect(Collectors.groupingBy(ProjectOccupyItemDTO::getFiscalQuarter));
                    collect.forEach((fiscalQuarter, projectOccupyItemDTOList) -> {
                        // 获取需要占用的值 并与 按财政季度拆分 条款号及季度 匹配
                        List<ProjectItemHierarchySplitVO> projectItemHierarchySplitVOS = hierarchySplits.stream().filter(item -> ObjectUtil.equals(fiscalQuarter, item.getFiscalQuarter()) && StringUtils.equals(projectOccupyItemDTOEntry.getKey(), item.getSplitRowNum())).collect(Collectors.toList());
                        Asserts.fail(CollUtil.isEmpty(projectItemHierarchySplitVOS), MessageFormat.format(I18nUtil.getMessage("{0}的{1}季度拆分条款不存在"), projectOccupyItemDTOEntry.getKey(), fiscalQuarter));
                        if ("1".equals(isHaveTax)) {
                            BigDecimal activityAmountWithTax = projectOccupyItemDTOList.stream().map(ProjectOccupyItemDTO::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            BigDecimal projectAmountWithTax = projectItemHierarchySplitVOS.stream().map(ProjectItemHierarchySplitVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            Asserts.fail(activityAmountWithTax.compareTo(projectAmountWithTax) > 0, MessageFormat.format(I18nUtil.getMessage("{0}的{1}季度拆分条款余额不足"), projectItemHierarchySplitVOS.get(0).getHierarchyName(), fiscalQuarter));
                        } else {
                            BigDecimal activityAmountWithoutTax = projectOccupyItemDTOList.stream().map(ProjectOccupyItemDTO::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            BigDecimal projectAmountWithoutTax = projectItemHierarchySplitVOS.stream().map(ProjectItemHierarchySplitVO::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            Asserts.fail(activityAmountWithoutTax.compareTo(projectAmountWithoutTax) > 0, MessageFormat.format(I18nUtil.getMessage("{0}的{1}季度拆分条款余额不足"), projectItemHierarchySplitVOS.get(0).getHierarchyName(), fiscalQuarter));
                        }
                    });
                } else if ("0".equals(controllerType)) {
                    Map<Integer, List<ProjectOccupyItemDTO>> collect = projectOccupyItemDTOEntry.getValue().stream().collect(Collectors.groupingBy(ProjectOccupyItemDTO::getFiscalYear));
                    collect.forEach((fiscalYear, projectOccupyItemDTOList) -> {
                        // 获取需要占用的值 并与 按财政年度拆分 条款号及年度 匹配
                        List<ProjectItemHierarchySplitVO> projectItemHierarchySplitVOS = hierarchySplits.stream().filter(item -> ObjectUtil.equals(fiscalYear, item.getFiscalYear()) && StringUtils.equals(projectOccupyItemDTOEntry.getKey(), item.getSplitRowNum())).collect(Collectors.toList());
                        Asserts.fail(CollUtil.isEmpty(projectItemHierarchySplitVOS), MessageFormat.format(I18nUtil.getMessage("{0}的{1}年拆分条款不存在"), projectOccupyItemDTOEntry.getKey(), fiscalYear));
                        if ("1".equals(isHaveTax)) {
                            BigDecimal activityAmountWithTax = projectOccupyItemDTOList.stream().map(ProjectOccupyItemDTO::getActivityAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            BigDecimal projectAmountWithTax = projectItemHierarchySplitVOS.stream().map(ProjectItemHierarchySplitVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            Asserts.fail(activityAmountWithTax.compareTo(projectAmountWithTax) > 0, MessageFormat.format(I18nUtil.getMessage("{0}的{1}年拆分条款余额不足"), projectItemHierarchySplitVOS.get(0).getHierarchyName(), fiscalYear));

                        } else {
                            BigDecimal activityAmountWithoutTax = projectOccupyItemDTOList.stream().map(ProjectOccupyItemDTO::getActivityAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            BigDecimal projectAmountWithoutTax = projectItemHierarchySplitVOS.stream().map(ProjectItemHierarchySplitVO::getAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                            Asserts.fail(activityAmountWithoutTax.compareTo(projectAmountWithoutTax) > 0, MessageFormat.format(I18nUtil.getMessage("{0}的{1}年拆分条款余额不足"), projectItemHierarchySplitVOS.get(0).getHierarchyName(), fiscalYear));
                        }
                    });
                }
            }
            for (ProjectOccupyDTO dto : entry.getValue()) {
                for (ProjectOccupyItemDTO itemDTO : dto.getProjectOccupyItemDTOList()) {
                    // Items are not checked again here; a project item code or map key missing
                    // from the maps throws a null pointer at this point.
                    ProjectItem projectItem = projectItemMap.get(itemDTO.getProjectItemCode());
                    ProjectItemHierarchySplitVO projectItemHierarchySplitVO = projectItemHierarchySplitMap.get(itemDTO.getMapKey());
                    ProjectItemSplitOccupy occupy = new ProjectItemSplitOccupy();
                    occupy.setProjectCode(info.getProjectCode());
                    occupy.setProjectItemCode(projectItem.getItemCode());
                    occupy.setHierarchyCode(projectItemHierarchySplitVO.getHierarchyCode());
                    occupy.setExpenseTypeCode(projectItem.getExpenseTypeCode());
                    occupy.setActivityCode(dto.getActivityCode());
                    occupy.setActivityName(dto.getActivityName());
                    occupy.setActivityStatus(dto.getStatus());
                    occupy.setActivityItemCode(itemDTO.getActivityItemCode());
                    occupy.setActivityHierarchyCode(itemDTO.getActivityHierarchyCode());
                    occupy.setExpenseMonth(itemDTO.getYearMonth());
                    // An expense month in the past is booked to the current month; a future month
                    // keeps its own value.
                    occupy.setFinanceMonth(financeMonth > itemDTO.getYearMonth() ? financeMonth : itemDTO.getYearMonth());
                    occupy.setItemAmountWithTax(projectItemHierarchySplitVO.getAmountWithTax());
                    occupy.setItemAmountWithoutTax(projectItemHierarchySplitVO.getAmountWithoutTax());
                    occupy.setActivityAmountWithTax(itemDTO.getActivityAmountWithTax());
                    occupy.setActivityAmountWithoutTax(itemDTO.getActivityAmountWithoutTax());
                    occupy.setSplitRowNum(itemDTO.getProjectSplitCode());
                    occupy.setMaterialTagType(itemDTO.getMaterialTagType());
                    occupy.setMaterialSeriesRange(itemDTO.getMaterialSeriesRange());
                    occupy.setMaterialTag(itemDTO.getMaterialTag());
                    occupy.setMaterialRange(itemDTO.getMaterialRange());
                    occupy.setApplyUserId(dto.getApplyUserId());
                    occupy.setApplyUserName(dto.getApplyUserName());
                    projectItemSplitOccupyMapper.setOperationUser(occupy, tokenUser, true);
                    list.add(occupy);
                }
            }
        }
        if (CollUtil.isNotEmpty(list)) {
            // All prior occupation rows of the given activities are replaced, across every
            // project, but only when at least one new row was built; if the list is empty, old
            // rows stay and false is returned.
            projectItemSplitOccupyMapper.delete(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().in(ProjectItemSplitOccupy::getActivityCode, dtoList.stream().map(ProjectOccupyDTO::getActivityCode).collect(Collectors.toList())));
            projectItemSplitOccupyMapper.insertBatch(list);
            return true;
        }
        return false;
    }


}
