package com.renrelin.sip.tpm.activity.domain.project.service;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.json.JSONUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.client.SettingRelatedClient;
import com.renrelin.sip.dataCenter.dto.CalendarFiscalInfoAndDaysDTO;
import com.renrelin.sip.dataCenter.enums.TimeDimension;
import com.renrelin.sip.dataCenter.vo.CalendarFiscalInfoAndDaysVO;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalStatusEnum;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItem;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectItemSplitOccupy;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectItemSplitOccupyMapper;
import com.renrelin.sip.tpm.activity.dto.ProjectActivityVO;
import com.renrelin.sip.tpm.activity.dto.ProjectFullDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemBaseBogoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemBogoDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectItemDiscountDTO;
import com.renrelin.sip.tpm.activity.dto.ProjectSpecialFundDTO;
import com.renrelin.sip.tpm.activity.enums.ChangeTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectFullVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemBaseBogoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemBogoVO;
import com.renrelin.sip.tpm.activity.vo.ProjectItemDiscountVO;
import com.renrelin.sip.tpm.activity.vo.ProjectSpecialFundVO;
import com.renrelin.sip.tpm.activity.vo.SplitAmountByMonthVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ProjectServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements ProjectService {
    @Resource
    private SettingRelatedClient settingRelatedClient;
    @Resource
    private ExpenseRelatedClient expenseRelatedClient;
    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private ProjectItemMapper projectItemMapper;
    @Resource
    private ProjectItemSplitOccupyMapper projectItemSplitOccupyMapper;

    @Override
    public Boolean reject(List<Long> taskIds, String remark) {
        List<TaskDTO> taskDTOList = taskIds.stream().map(id -> {
            TaskDTO taskDTO = new TaskDTO("project");
            taskDTO.setFlowTaskId(id);
            taskDTO.setRemark(remark);
            return taskDTO;
        }).collect(Collectors.toList());
        ImmutablePair<Boolean, String> data = workflowUtil.batchReject(taskDTOList);
        // This fails the whole call with the workflow's message when the batch reject does not
        // succeed. Otherwise the result is always true.
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }

    @Override
    public String getApprovalStatus(Long id, Long taskId) {
        TaskDTO dto = new TaskDTO("project", id);
        dto.setFlowTaskId(taskId);
        TaskDTO task = workflowUtil.getLastTaskByBusinessKey(getTokenUser().getUserId(), dto);
        if (task != null) {
            // A workflow status with no matching approval status maps to an empty string, and so
            // does a missing task.
            return ApprovalStatusEnum.getStatusByFcStatus(task.getStatus()) == null ? "" : ApprovalStatusEnum.getStatusByFcStatus(task.getStatus()).getCode();
        }
        return "";
    }

    @Override
    public List<SplitAmountByMonthVO> splitBudgetAmount(BigDecimal amount, LocalDate projectStartDate, LocalDate projectEndDate) {
        // Each returned entry is one fiscal month in the date range, along with its day count. The
        // list order is also the order of the result.
        List<CalendarFiscalInfoAndDaysVO> fiscalInfoAndDays = FeignUtil.data(settingRelatedClient.getFiscalInfoAndDays(new CalendarFiscalInfoAndDaysDTO(TimeDimension.MONTH, projectStartDate, projectEndDate)));
        // This sums the days in every month the calendar service returns for the range, and it is
        // the denominator for each month's share.
        Integer totalDays = fiscalInfoAndDays.stream().map(CalendarFiscalInfoAndDaysVO::getDays).reduce(0, Integer::sum);
        BigDecimal totalAmount = BigDecimal.ZERO;
        List<SplitAmountByMonthVO> monthResult = new ArrayList<>();
        for (CalendarFiscalInfoAndDaysVO fiscalInfoAndDay : fiscalInfoAndDays) {
            SplitAmountByMonthVO splitAmountByMonthVO = new SplitAmountByMonthVO();
            // 总额*当前月天数/总月天数
            BigDecimal a = amount.multiply(new BigDecimal(fiscalInfoAndDay.getDays())).divide(new BigDecimal(totalDays), 2, RoundingMode.DOWN);
            splitAmountByMonthVO.setControlTime(fiscalInfoAndDay.getYearMonth());
            splitAmountByMonthVO.setColumn(fiscalInfoAndDay.getFiscalMonthDesc());
            splitAmountByMonthVO.setAmount(a);
            totalAmount = totalAmount.add(a);
            monthResult.add(splitAmountByMonthVO);
        }
        // The truncation shortfall goes to the month with the largest share, so the returned
        // amounts always add back to the input amount exactly. In the example above, 50.81 becomes
        // 50.82.
        if (amount.compareTo(totalAmount) != 0) {
            BigDecimal amount1 = amount.subtract(totalAmount);
            // If the calendar service returns no months, this get() throws on the empty list. An
            // earlier step fails first, because the division by a zero totalDays throws
            // ArithmeticException.
            SplitAmountByMonthVO splitAmountByMonthVO = monthResult.stream().max(Comparator.comparing(SplitAmountByMonthVO::getAmount)).get();
            splitAmountByMonthVO.setAmount(splitAmountByMonthVO.getAmount().add(amount1));
        }
        return monthResult;
    }

    @Override
    public String dataChangeType(ProjectFullDTO dto, ProjectFullVO oldProjectFullVO) {
        // 2. 比较数据
        // 2.1 主信息比较
        boolean equalsInfo = dto.getProjectInfo().equals(oldProjectFullVO.getProjectInfo());
        // Approval is skipped only when the main info is equal and the apply amount has not grown.
        // A lower amount with otherwise equal info still goes on to the detail checks.
        if (equalsInfo && dto.getProjectInfo().getApplyAmount().compareTo(oldProjectFullVO.getProjectInfo().getApplyAmount()) <= 0) {
            // 2.2 预算信息比较
            List<ProjectSpecialFundDTO> oldProjectSpecialFundList = oldProjectFullVO.getProjectSpecialFundList().stream().flatMap(item -> {
                List<ProjectSpecialFundDTO> list = new ArrayList<>(item.getColumnList().size());
                for (ProjectSpecialFundVO.ColumnVO columnVO : item.getColumnList()) {
                    ProjectSpecialFundDTO projectSpecialFundDTO = new ProjectSpecialFundDTO();
                    // Properties are copied first and the column-specific fields are set
                    // afterwards, so the column values win over any fields with the same name on
                    // the parent item.
                    BeanUtils.copyProperties(item, projectSpecialFundDTO);
                    projectSpecialFundDTO.setControlDimensionId(columnVO.getControlDimensionId());
                    projectSpecialFundDTO.setAllocationDimensionId(columnVO.getAllocationDimensionId());
                    projectSpecialFundDTO.setTs(columnVO.getTs());
                    projectSpecialFundDTO.setAllocationTime(columnVO.getAllocationTime());
                    projectSpecialFundDTO.setAllocationTimeName(columnVO.getAllocationTimeName());
                    list.add(projectSpecialFundDTO);
                }
                return list.stream();
            }).collect(Collectors.toList());
            // Both lists are sorted by index and then by allocation time, so the order-sensitive
            // list comparison below only reports real differences. A null index or allocation time
            // throws here.
            if (dto.getProjectSpecialFundList() != null) {
                dto.getProjectSpecialFundList().sort((o1, o2) -> {
                    if (o1.getIndex().compareTo(o2.getIndex()) != 0) {
                        return o1.getIndex().compareTo(o2.getIndex());
                    }
                    return o1.getAllocationTime().compareTo(o2.getAllocationTime());
                });
            }
            oldProjectSpecialFundList.sort((o1, o2) -> {
                if (o1.getIndex().compareTo(o2.getIndex()) != 0) {
                    return o1.getIndex().compareTo(o2.getIndex());
                }
                return o1.getAllocationTime().compareTo(o2.getAllocationTime());
            });
            // This compares element by element in order. A null incoming list counts as a change
            // unless the old list also compares equal to it.
            boolean equalsProjectSpecialFundList = CollUtil.isEqualList(dto.getProjectSpecialFundList(), oldProjectSpecialFundList);
            if (!equalsProjectSpecialFundList) {
                log.info("预算信息不一致");
                log.info("新入库json:{}", JSONUtil.toJsonStr(dto.getProjectSpecialFundList()));
                log.info("旧json:{}", JSONUtil.toJsonStr(oldProjectSpecialFundList));
                return ChangeTypeEnum.NEED_APPROVE.getCode();
            }
            // 2.3 DISCOUNT比较
            if (this.needsApprovalForDiscountList(dto.getDiscountList(), oldProjectFullVO.getDiscountList())) {
                log.info("DISCOUNT不一致");
                log.info("新入库json:{}", JSONUtil.toJsonStr(dto.getDiscountList()));
                log.info("旧json:{}", JSONUtil.toJsonStr(oldProjectFullVO.getDiscountList()));
                return ChangeTypeEnum.NEED_APPROVE.getCode();
            }
            // 2.4 BOGO比较
            if (this.needsApprovalForBaseBogoList(dto.getBaseBogoList(), oldProjectFullVO.getBaseBogoList())) {
                log.info("BOGO不一致");
                log.info("新入库json:{}", JSONUtil.toJsonStr(dto.getBaseBogoList()));
                log.info("旧json:{}", JSONUtil.toJsonStr(oldProjectFullVO.getBaseBogoList()));
                return ChangeTypeEnum.NEED_APPROVE.getCode();
            }
            return ChangeTypeEnum.NO_NEED_APPROVE.getCode();
        }
        log.info("主信息不一致");
        log.info("新入库json:{}", JSONUtil.toJsonStr(dto.getProjectInfo()));
        log.info("旧json:{}", JSONUtil.toJsonStr(oldProjectFullVO.getProjectInfo()));
        return ChangeTypeEnum.NEED_APPROVE.getCode();
    }

    /**
     * 判断是否需要 走审批
     */
    private boolean needsApprovalForDiscountList(List<ProjectItemDiscountDTO> dtoList, List<ProjectItemDiscountVO> oldList) {
        // An empty or null incoming list never needs approval, even when the old list still has
        // rows.
        if (CollUtil.isNotEmpty(dtoList)) {
            // Any row without an id is new, so it needs approval no matter what the other rows
            // hold.
            if (dtoList.stream().anyMatch(item -> item.getId() == null)) {// 新增一条无id 则需要走审批
                return true;
            }
            // Removed rows show up only as a difference in size. This check runs before the map
            // lookup, which would miss them otherwise.
            if (dtoList.size() != oldList.size()) {// 数据数量不一致 则需要走审批
                return true;
            }
            // Old rows are keyed by detail index. On a duplicate index the first row is kept, so
            // later duplicates are never compared.
            Map<Integer, ProjectItemDiscountVO> dataMap = oldList.stream().collect(Collectors.toMap(ProjectItemDiscountDTO::getDetailIndex, Function.identity(), (v1, v2) -> v1));
            // A new row whose detail index has no old match is passed to compareTo as null. The
            // result then depends on how compareTo handles null.
            boolean anyNotEqual = dtoList.stream().map(item -> item.compareTo(dataMap.get(item.getDetailIndex()))).anyMatch(equal -> !equal);
            return anyNotEqual;// 有一条数据不一致 则需要走审批
        }
        return false;
    }

    /**
     * 判断是否需要 走审批
     */
    private boolean needsApprovalForBaseBogoList(List<ProjectItemBaseBogoDTO> dtoList, List<ProjectItemBaseBogoVO> oldList) {
        if (CollUtil.isNotEmpty(dtoList)) {
            // Each bogo row is stamped with its parent's detail index before the key is built. The
            // keys depend on this, so rows under different parents do not collide. The peek writes
            // into the caller's objects as a side effect.
            List<ProjectItemBogoDTO> itemBogoList = dtoList.stream().flatMap(item -> item.getBogoList().stream().peek(bogo -> bogo.setInfoIndex(item.getDetailIndex()))).collect(Collectors.toList());
            List<ProjectItemBogoVO> oldItemBogoList = oldList.stream().flatMap(item -> item.getBogoList().stream().peek(bogo -> bogo.setInfoIndex(item.getDetailIndex()))).collect(Collectors.toList());
            if (itemBogoList.stream().anyMatch(item -> item.getId() == null)) {// 新增一条无id 则需要走审批
                return true;
            }
            if (itemBogoList.size() != oldItemBogoList.size()) {// 数据数量不一致 则需要走审批
                return true;
            }
            // Rows are matched by the combined key index. On a duplicate key the first old row is
            // kept.
            Map<String, ProjectItemBogoVO> dataMap = oldItemBogoList.stream().collect(Collectors.toMap(ProjectItemBogoDTO::getKeyIndex, Function.identity(), (v1, v2) -> v1));
            boolean anyNotEqual = itemBogoList.stream().map(item -> item.compareTo(dataMap.get(item.getKeyIndex()))).anyMatch(equal -> !equal);
            return anyNotEqual;// 有一条数据不一致 则需要走审批
        }
        return false;
    }

    @Override
    public ProjectInfo getProjectInfo(Long id) {
        return baseMapper.selectById(id);
    }

    @Override
    public List<ProjectInfo> selectNeedCloseProject(String projectType, LocalDate priceChangeEndDate, LocalDate projectEndDate) {
        return this.baseMapper.selectList(new LambdaQueryWrapper<ProjectInfo>()
                .eq(ProjectInfo::getProjectType, projectType)
                .lt(priceChangeEndDate != null, ProjectInfo::getPriceChangeEndDate, priceChangeEndDate)
                .lt(projectEndDate != null, ProjectInfo::getProjectEndDate, projectEndDate));
    }

    @Override
    public List<ProjectActivityVO> getProjectActivityVO(Long id) {
        List<ProjectActivityVO> list = new ArrayList<>();
        ProjectInfo info = baseMapper.selectById(id);
        Asserts.fail(Objects.isNull(info), "方案不存在");
        // 1、根据方案ID，查询项目费用信息明细
        List<ProjectItem> items = projectItemMapper.selectList(Wrappers.<ProjectItem>lambdaQuery().eq(ProjectItem::getProjectId, id));
        if (CollUtil.isEmpty(items)) {
            return list;
        }
        // Items are keyed by item code, and the first item wins on a duplicate code.
        Map<String, ProjectItem> itemMap = items.stream().collect(Collectors.toMap(ProjectItem::getItemCode, Function.identity(), (v1, v2) -> v1));
        // 2、根据费用类型编码，查询费用类型名称
        Map<String, String> expenseMap = FeignUtil.data(expenseRelatedClient.getExpenseTypeByExpenseCode(items.stream().map(ProjectItem::getExpenseTypeCode).collect(Collectors.toList())))
                .stream().collect(Collectors.toMap(ExpenseVO::getExpenseCode, ExpenseVO::getExpenseName, (v1, v2) -> v1));
        // 3、查询费用项已拆分占用表信息
        List<ProjectItemSplitOccupy> occupies = projectItemSplitOccupyMapper.selectList(Wrappers.<ProjectItemSplitOccupy>lambdaQuery()
                .eq(ProjectItemSplitOccupy::getProjectCode, info.getProjectCode())
                .in(ProjectItemSplitOccupy::getProjectItemCode, items.stream().map(ProjectItem::getItemCode).collect(Collectors.toList())));
        // Projects whose items have no split-occupy rows return an empty list, not entries with
        // zero amounts.
        if (CollUtil.isEmpty(occupies)) {
            return list;
        }
        // 4、以“费用项编码+活动编码”分组，汇总申请金额、含税金额、费用占用信息
        Map<String, List<ProjectItemSplitOccupy>> map = occupies.stream()
                .collect(Collectors.groupingBy(item -> item.getProjectItemCode() + "_" + item.getActivityCode()));
        for (Map.Entry<String, List<ProjectItemSplitOccupy>> entry : map.entrySet()) {
            ProjectActivityVO vo = new ProjectActivityVO();
            vo.setProjectId(id);
            String projectItemCode = entry.getValue().get(0).getProjectItemCode();
            // 费用编号
            vo.setProjectItemIndex(itemMap.get(projectItemCode).getDetailIndex());
            // 费用类型编码
            vo.setExpenseTypeCode(itemMap.get(projectItemCode).getExpenseTypeCode());
            // 费用类型名称
            vo.setExpenseTypeName(expenseMap.get(itemMap.get(projectItemCode).getExpenseTypeCode()));
            // 活动编码
            vo.setActivityCode(entry.getValue().get(0).getActivityCode());
            // 活动名称
            vo.setActivityName(entry.getValue().get(0).getActivityName());
            // 含税总金额
            vo.setAmountWithTax(entry.getValue().stream().map(ProjectItemSplitOccupy::getItemAmountWithTax).reduce(BigDecimal.ZERO, BigDecimal::add));
            // 不含税金额
            vo.setApplyAmount(entry.getValue().stream().map(ProjectItemSplitOccupy::getItemAmountWithoutTax).reduce(BigDecimal.ZERO, BigDecimal::add));

            vo.setApplyUserName(entry.getValue().get(0).getApplyUserName());
            // A null created time on the first row throws here.
            vo.setApplyTime(entry.getValue().get(0).getCreatedTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            list.add(vo);
        }
        return list;
    }
}
