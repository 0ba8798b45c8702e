package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.CustomerRelatedClient;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dataCenter.vo.HierarchyVO;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityBudgetOccupyTs;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityBudgetOccupyTsMapper;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitRelease;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitOccupyMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitReleaseMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectSpecialFundMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectAgreementTemplateDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectInfoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitMonthVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemSplitVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {

    @Resource
    private ProjectSpecialFundMapper projectSpecialFundMapper;

    @Resource
    private ActivityBudgetOccupyTsMapper activityBudgetOccupyTsMapper;

    @Resource
    private CustomerRelatedClient customerRelatedClient;

    @Resource
    private ExpenseRelatedClient expenseRelatedClient;

    @Resource
    private SysClient sysClient;

    @Resource
    private ProjectItemMapper projectItemMapper;

    @Resource
    private ProjectItemSplitOccupyMapper projectItemSplitOccupyMapper;

    @Resource
    private ProjectItemSplitReleaseMapper itemSplitReleaseMapper;

    private void checkProjectInfo(ProjectFullDTO dto, Map<Integer, CalendarFiscalInfoAndDaysVO> daysVOMap) {
        log.info("方案保存专项数据校验==,{}", daysVOMap);
        ProjectInfoDTO projectInfoDto = dto.getProjectInfo();
        String data = FeignUtil.data(sysClient.getParamValueByCode("ProjectBudgetIsHaveTax"));
        Asserts.fail(LocalDate.parse(projectInfoDto.getApplyEndDate(), DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                .isAfter(projectInfoDto.getProjectEndDate()), "申请截止时间不能大于申请结束时间");
        List<ProjectSpecialFundDTO> projectSpecialFundList = dto.getProjectSpecialFundList();
        // More than one distinct budget index is rejected. Several fund rows sharing one index are
        // allowed.
        Asserts.fail(projectSpecialFundList.stream().map(ProjectSpecialFundDTO::getIndex).distinct().count() > 1, "当前只能最多填写一条与预算信息");
        List<ProjectAgreementTemplateDTO> projectAgreementTemplateList = dto.getProjectAgreementTemplateList();
        // This emptiness check runs after the stream above has already read the list, so a null
        // list would fail earlier with an NPE rather than this message.
        Asserts.fail(CollUtil.isEmpty(dto.getProjectSpecialFundList()), "预算信息不能为空");
        Asserts.fail(dto.getProjectSpecialFundList().get(0).getControlDimensionId() == null, "当前时间未分配预算");
        //判断金额是否报错
        if (Boolean.TRUE.equals(projectInfoDto.getIsSpecialFund())) {
            //申请金额不能为空且要等于预算金额合计
            BigDecimal applyAmount = projectSpecialFundList.stream().map(ProjectSpecialFundDTO::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
            // For special funds the apply amount must be non-zero and equal the sum of fund ts.
            // For example, fund rows of 300 and 200 require an apply amount of exactly 500.
            // compareTo is used so that 500 and 500.00 count as equal.
            Asserts.fail(projectInfoDto.getApplyAmount() == null ||
                    projectInfoDto.getApplyAmount().compareTo(BigDecimal.ZERO) == 0 ||
                    applyAmount.compareTo(projectInfoDto.getApplyAmount()) != 0, "申请金额错误");
        } else {
            //申请金额不能为空且不能为0
            Asserts.fail(projectInfoDto.getApplyAmount() == null || projectInfoDto.getApplyAmount().compareTo(BigDecimal.ZERO) == 0, "申请金额错误");
        }
        List<String> expenseTypeRange = projectInfoDto.getExpenseTypeRange();
        //根据code查询
        List<ExpenseVO> expenseTyListByCodes = FeignUtil.data(expenseRelatedClient.getExpenseTyListByCodes(expenseTypeRange));
        // If any of the range codes resolve to an expense type, agreement templates are required.
        // Otherwise they must be absent.
        if (CollUtil.isNotEmpty(expenseTyListByCodes)) {
            Asserts.fail(CollUtil.isEmpty(projectAgreementTemplateList),"专项费用科目限定包含sfa执行,门店终端执行设置不能为空");
        } else {
            Asserts.fail(CollUtil.isNotEmpty(projectAgreementTemplateList),"专项费用科目限定不包含sfa执行,门店终端执行设置要为空");
        }
        //时间不能有交叉
        log.info("方案保存专项数据校验：同一个方案的条款 相同费用科目时不允许时间有重叠");
        Asserts.fail(CollUtil.isEmpty(dto.getItemDto()), "请填写方案条款信息");
        Map<String, List<ProjectItemDTO>> itemListMap = dto.getItemDto().stream().collect(Collectors.groupingBy(ProjectItemDTO::getExpenseTypeCode));
        for (Map.Entry<String, List<ProjectItemDTO>> entry : itemListMap.entrySet()) {
            List<ProjectItemDTO> costType = entry.getValue();
            // Overlap only matters between items sharing an expense type code, so single-item
            // groups are skipped.
            if (costType.size() <= 1) {
                continue;
            }
            // 判断条目时间范围是否有交叉  相同费用科目才校验
            Asserts.fail(hasOverlap(entry.getValue()), "相同费用科目的条款时间不允许存在重叠");
        }

        //方案子项条目数据校验
        for (ProjectItemDTO itemDTO : dto.getItemDto()) {
            Asserts.fail(itemDTO.getDetailIndex() == null, "请传入条款行号");
            Asserts.fail(itemDTO.getAmountWithTax() == null, "请填写含税金额");
            Asserts.fail(itemDTO.getTaxRate() == null, "请选择税率");
            // An item must start inside the project range and end by the project end date.
            Asserts.fail(itemDTO.getStartDate().isBefore(projectInfoDto.getProjectStartDate()) ||
                    itemDTO.getStartDate().isAfter(projectInfoDto.getProjectEndDate()) ||
                    itemDTO.getEndDate().isAfter(projectInfoDto.getProjectEndDate()), "条款时间要在方案的时间范围内");
            Asserts.fail(CollUtil.isEmpty(itemDTO.getItemSplitVo()), "请填写费用拆分明细");
            // A new item (no id) must not carry a range id from the client.
            if (itemDTO.getProjectItemId() == null) {
                itemDTO.setProjectRangeId(null);
            }
            //申请截止时间赋值
            if (itemDTO.getApplyEndDate() == null) {
                // When no apply end date is given, it defaults to the item's end date.
                itemDTO.setApplyEndDate(itemDTO.getEndDate());
            } else {
                Asserts.fail(itemDTO.getApplyEndDate().isAfter(itemDTO.getEndDate()), "申请截止时间不能晚于申请结束时间");
            }
            if (CollUtil.isNotEmpty(itemDTO.getItemSplitVo())) {
                //拆分明细数据校验
                for (ProjectItemSplitVO projectItemSplitVO : itemDTO.getItemSplitVo()) {
                    Asserts.fail(projectItemSplitVO.getAmountWithTax() == null, "拆分金额不能为空");
                }
                //校验条目明细的合计是否一致
                BigDecimal codeAdd = itemDTO.getItemSplitVo().stream().map(ProjectItemSplitVO::getAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add);
                // Both the per-split totals and the per-month totals inside each split must equal
                // the item's taxed amount. For example, an item of 100 split into 60 and 40 also
                // needs the month values in each split to add up to 60 and 40.
                BigDecimal detailAdd = itemDTO.getItemSplitVo().stream().map(item -> item.getMonthVo().stream().map(ProjectItemSplitMonthVO::getAmountWithTax)
                        .reduce(BigDecimal.ZERO, BigDecimal::add)).reduce(BigDecimal.ZERO, BigDecimal::add);
                Asserts.fail(itemDTO.getAmountWithTax().compareTo(codeAdd) != 0 || itemDTO.getAmountWithTax().compareTo(detailAdd) != 0, "明细汇总金额不等于条款金额，请检查");

            }
        }
        log.info("方案保存专项数据校验：金额校验");
        //预算的总金额要与条目总金额要一致
        BigDecimal budgetTs = dto.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getTs).reduce(BigDecimal.ZERO, BigDecimal::add);
        //根据方案预算配置 保存的时候使用用含税或者不含税金额
        BigDecimal itemAll = dto.getItemDto().stream().map(item -> StringUtils.equals("1", data) ?
                item.getAmountWithTax() : item.getAmountWithoutTax()).reduce(BigDecimal.ZERO, BigDecimal::add);
        Asserts.fail(budgetTs.compareTo(itemAll) != 0, "预算的总金额不等于条款总金额");
        //校验已经占用和释放的
        log.info("方案保存专项数据校验：校验已经占用和释放的");
        Map<String, List<ProjectItemSplitOccupy>> occupyMap = new HashMap<>();
        List<String> isOldOccupy = new ArrayList<>();
        //组织被占用的不能删除
        Map<String, HierarchyVO> hierarchyMap = new HashMap<>();
        // Hierarchy codes from the new split rows are gathered first. Codes from old occupy and
        // release rows are added below, so their names can be shown in error messages.
        List<String> hierarchyCodeList = new ArrayList<>(getHierarchyCodeList(dto.getItemDto().stream()
                .flatMap(item -> item.getItemSplitVo().stream()).collect(Collectors.toList()), new HashSet<>()));
        Map<String, List<ProjectItemSplitRelease>> releaseMap = new HashMap<>();
        List<String> isOldRealese = new ArrayList<>();
        //如果是编辑 判断是否有被占用了 如果占用了 将该占用的数据带出来
        if (projectInfoDto.getId() != null) {
            ProjectInfo info = baseMapper.selectById(projectInfoDto.getId());
            // Once a project is not OPEN and its stored start date has passed, the start date
            // cannot change. An OPEN project may still move its start date.
            Asserts.fail(!info.getStatus().equals(ProjectStatusEnum.OPEN.getCode()) && LocalDate.now().isAfter(info.getProjectStartDate()) &&
                    !projectInfoDto.getProjectStartDate().isEqual(info.getProjectStartDate()), "当前时间已经超过方案开始时间，不能修改开始时间");
            // 查询同编码且已计算的方案
            ProjectInfo info1 = baseMapper.selectOne(Wrappers.<ProjectInfo>lambdaQuery().eq(ProjectInfo::getProjectCode, info.getProjectCode()).eq(ProjectInfo::getIsCalculate, true));
            if (Objects.nonNull(info1)) {
                List<ProjectSpecialFundEntity> projectSpecialFundEntities = projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery().eq(ProjectSpecialFundEntity::getProjectId, info.getId()));
                // Old items are loaded from the calculated version (info1), while the special-fund
                // rows and occupy rows use the edited project's id and code.
                List<ProjectItem> oldItems = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, info1.getId()));
                Set<Integer> newIDS = dto.getItemDto().stream().map(ProjectItemDTO::getDetailIndex).collect(Collectors.toSet());
                // This fails only when none of the approved version's detail indexes survive.
                // Removing some approved items while keeping at least one still passes.
                Asserts.fail(oldItems.stream().map(ProjectItem::getDetailIndex).noneMatch(newIDS::contains), "已经审批通过的方案条款不能删除");
                List<ProjectItemSplitOccupy> occupies = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery().eq(ProjectItemSplitOccupy::getProjectCode, info.getProjectCode()));
                if (CollUtil.isNotEmpty(occupies)) {
                    List<Long> collect = dto.getProjectSpecialFundList().stream().map(ProjectSpecialFundDTO::getControlDimensionId).distinct().collect(Collectors.toList());
                    projectSpecialFundEntities.forEach(item -> Asserts.fail(!collect.contains(item.getControlDimensionId()), "已经有活动占用方案预算，预算模板维度不能删除"));
                    //必须要新单据里面都有 否则要报错
                    isOldOccupy = occupies.stream().map(item -> item.getProjectItemCode() + "," + item.getExpenseTypeCode() + "," + item.getHierarchyCode() + "," + item.getExpenseMonth()).collect(Collectors.toList());
                    // Occupy and release rows are grouped by split row number so checkSplit can
                    // match them to the incoming split rows.
                    occupyMap = occupies.stream().collect(Collectors.groupingBy(ProjectItemSplitOccupy::getSplitRowNum));
                    List<String> hierarchyCodeList2 = occupies.stream().map(ProjectItemSplitOccupy::getHierarchyCode).collect(Collectors.toList());
                    hierarchyCodeList.addAll(hierarchyCodeList2);
                    //活动预算占用数据
                    List<ActivityBudgetOccupyTs> activityBudgetOccupyTs = activityBudgetOccupyTsMapper.selectList(Wrappers.<ActivityBudgetOccupyTs>lambdaQuery().eq(ActivityBudgetOccupyTs::getProjectCode, info.getProjectCode()));
                    // 校验方案是否能被删除
                    checkProjectActivity(activityBudgetOccupyTs, dto, occupies);
                }
                //方案释放数据
                List<ProjectItemSplitRelease> releaseList = itemSplitReleaseMapper.selectList(Wrappers.<ProjectItemSplitRelease>lambdaQuery().eq(ProjectItemSplitRelease::getProjectCode, info.getProjectCode()));
                if (CollUtil.isNotEmpty(releaseList)) {
                    releaseMap = releaseList.stream().collect(Collectors.groupingBy(ProjectItemSplitRelease::getSplitRowNum));
                    isOldRealese = releaseList.stream().map(item -> item.getProjectItemCode() + "," + item.getExpenseTypeCode() + "," + item.getHierarchyCode() + "," + item.getExpenseMonth()).collect(Collectors.toList());
                    List<String> releaseHierarchyList = releaseList.stream().map(ProjectItemSplitRelease::getHierarchyCode).collect(Collectors.toList());
                    hierarchyCodeList.addAll(releaseHierarchyList);
                }
            }
        }
        if (CollUtil.isNotEmpty(hierarchyCodeList)) {
            // Duplicate hierarchy codes from the service keep the first entry, so toMap does not
            // throw on repeats.
            hierarchyMap = FeignUtil.data(customerRelatedClient.getHierarchyByCodes(CollUtil.distinct(hierarchyCodeList)))
                    .stream().collect(Collectors.toMap(HierarchyVO::getHierarchyCode, Function.identity(), (v1, v2) -> v1));
        }
        //比较金额  查询出方案的预算分配维度信息
        log.info("方案保存专项数据校验：预算金额 按月份匹配条款金额  要相等");
        // Budget ts is summed per allocation time and matched later against per-month split
        // totals.
        Map<String, BigDecimal> fundMonthMap = dto.getProjectSpecialFundList().stream()
                .collect(Collectors.groupingBy(ProjectSpecialFundDTO::getAllocationTime, Collectors.reducing(BigDecimal.ZERO, ProjectSpecialFundDTO::getTs, BigDecimal::add)));
        Map<String, BigDecimal> itenMonthMap = new HashMap<>();
        List<String> isNewItem = new ArrayList<>();
        // checkSplit fills itenMonthMap (month to split total, taxed or untaxed per the
        // ProjectBudgetIsHaveTax value) and isNewItem (keys matching isOldOccupy and
        // isOldRealese). Both must be filled before the checks below read them.
        checkSplit(dto, daysVOMap, occupyMap, releaseMap, itenMonthMap, data, isNewItem, hierarchyMap);
        log.info("方案保存专项数据校验：校验条款是否已经被活动占用和释放，不能被删除");
        if (isOldOccupy.size() > 0) {
            for (String item : isOldOccupy) {
                // Each old occupy key is
                // "projectItemCode,expenseTypeCode,hierarchyCode,expenseMonth" and must appear in
                // isNewItem as filled by checkSplit, so a split row already occupied by an
                // activity cannot vanish from the new data. The row number shown is the item code
                // with the expense type code removed from it. The hierarchy name lookup expects
                // hierarchyMap to hold the code, which is why occupy hierarchy codes were added to
                // the lookup list.
                Asserts.fail(!isNewItem.contains(item),
                        MessageFormat.format(I18nUtil.getMessage("条款行号：{0}，拆分组织层级：{1}，月份：{2}已经被活动占用，不能被删除"), item.split(",")[0].replace(item.split(",")[1], ""),
                                hierarchyMap.get(item.split(",")[2]).getHierarchyName(), item.split(",")[3]));
            }
        }
        if (isOldRealese.size() > 0) {
            for (String item : isOldRealese) {
                // Released rows follow the same rule and key format as occupied rows: a split row
                // with released money must still exist after the edit.
                Asserts.fail(!isNewItem.contains(item),
                        MessageFormat.format(I18nUtil.getMessage("条款行号：{0}，拆分组织层级：{1}，月份：{2}已有金额被释放，不能被删除"), item.split(",")[0].replace(item.split(",")[1], ""),
                                hierarchyMap.get(item.split(",")[2]).getHierarchyName(), item.split(",")[3]));
            }
        }
        // Each month that carries item amounts must also be a budget allocation month. The check
        // is skipped when either map is empty.
        Asserts.fail(CollUtil.isNotEmpty(fundMonthMap) && CollUtil.isNotEmpty(itenMonthMap) &&
                !fundMonthMap.keySet().containsAll(itenMonthMap.keySet()), "预算的时间范围与条款的时间范围不匹配，请检查");
        if (CollUtil.isNotEmpty(itenMonthMap)) {
            // This walks the budget months rather than the item months, so each budget month needs
            // an item total. A budget month with no split amounts gets null from itenMonthMap, and
            // compareTo is then called on it.
            fundMonthMap.entrySet().forEach(item -> Asserts.fail(itenMonthMap.get(item.getKey()).compareTo(item.getValue()) != 0, MessageFormat.format(I18nUtil.getMessage("{0}的预算金额和明细拆分金额不匹配，请检查"), item.getKey())));
        }
        log.info("方案保存专项数据校验通过");
    }
}
