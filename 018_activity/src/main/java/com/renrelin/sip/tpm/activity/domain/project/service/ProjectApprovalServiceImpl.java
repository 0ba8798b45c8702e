/*
 * Runs the approval flow for special projects. apply checks the status and the budget, then either
 * starts a workflow or approves the project on the spot. The workflow callbacks
 * updateStatusWhenApproved and updateStatusWhenRejected record the outcome, the approver and the
 * time. Versions of one project share a project code, and the code expects at most one row per
 * code to be flagged as the calculated version; approval moves that flag from the previous row to
 * the new one. Each status change is followed by a special-fund push with the matching status
 * code, and approval also splits to-dos and sets push flags on the agreement templates.
 */
package com.renrelin.sip.tpm.activity.domain.project.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.model.BusinessException;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.sys.client.SysClient;
import com.renrelin.sip.sys.dto.SysBusinessToDoListUpdateStatusQueryDto;
import com.renrelin.sip.tpm.activity.domain.activityWarnRefresh.service.ActivityWarnRefreshService;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectInfo;
import com.renrelin.sip.tpm.activity.domain.project.entity.ProjectSpecialFundEntity;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectInfoMapper;
import com.renrelin.sip.tpm.activity.domain.project.repository.ProjectSpecialFundMapper;
import com.renrelin.sip.tpm.activity.enums.ChangeTypeEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectStatusEnum;
import com.renrelin.sip.tpm.activity.enums.ProjectTypeEnum;
import com.renrelin.sip.tpm.activity.vo.ProjectAgreementTemplateVO;
import com.renrelin.sip.tpm.budget.client.BudgetClient;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsControlVerifyVO;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.FeignUtil;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 专项活动审批
 *
 */
@Service("project")
@Slf4j
public class ProjectApprovalServiceImpl extends MyBaseService<ProjectInfoMapper, ProjectInfo> implements WorkflowService {

    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private ProjectInfoMapper projectInfoMapper;
    @Resource
    private ProjectSpecialFundMapper projectSpecialFundMapper;
    /**
     * Agreement templates are read, and their push flags written back, through this service in
     * sendDataToSfa.
     */
    @Resource
    private ProjectAgreementTemplateService projectAgreementTemplateServiceImpl;
    @Resource
    private BudgetClient budgetClient;
    @Resource
    private SysClient sysClient;
    @Resource
    private ActivityWarnRefreshService activityWarnRefreshApiService;
    /**
     * ProjectService carries out the fund pushes, to-do splits and email variables that the
     * approval steps here rely on.
     */
    @Resource
    private ProjectService projectService;
    /**
     * Holds the adjustment log between versions: apply clears it and compares versions, and revoke
     * clears it again.
     */
    @Resource
    private ProjectChangeService projectChangeService;

    /**
     * Hands email variables for a workflow task wholly to ProjectService; the project is not read
     * here.
     */
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        return projectService.getEmailVariableByBusinessId(taskDTO);
    }

    /**
     * 专项活动申请流程完结修改状态为审批通过
     *
     * @param businessId 专项活动id
     * @param dto        回调参数
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        log.info("专项活动(完整通过)审批流回调" + dto);
        // The project is loaded without a null check, so the callback needs the id to exist.
        ProjectInfo projectInfo = projectInfoMapper.selectById(businessId);
        //全地区, 切换ctx
        ServiceContext.getContext().set("readBusinessZoneIds", projectInfo.getBusinessZoneId());
        // Read and write zone are both pinned to the project's zone and the ignore flag is
        // removed, so the work that follows in this request runs under that zone.
        ServiceContext.getContext().set("writeBusinessZoneId", projectInfo.getBusinessZoneId());
        ServiceContext.getContext().remove("ignoreBusinessZone");

        // 审批完成后，修改上一个版本是否计算
        if (projectInfo.getVersion() > 1) {
            // Finds the row of the same project code that is currently flagged as calculated,
            // which is the earlier version in effect; this runs before the current row's flag is
            // set, and selectOne expects at most one match.
            ProjectInfo oldProjectInfo = projectInfoMapper.selectOne(
                    Wrappers.<ProjectInfo>lambdaQuery()
                            .eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode())
                            .eq(ProjectInfo::getIsCalculate, true)
            );
            // When no row is flagged, the clearing step is skipped and this version simply becomes
            // the calculated one.
            if (oldProjectInfo != null) {
                oldProjectInfo.setIsCalculate(false);
                projectInfoMapper.updateById(oldProjectInfo);
            }
        }

        // 终审通过后,方案状态变为审批通过
        projectInfo.setStatus(ProjectStatusEnum.APPROVED.getCode());
        // 终审人ID
        projectInfo.setApprovalUserIds(String.valueOf(dto.getAssigneeUserId()));
        // 终审人名称
        projectInfo.setApprovalUserNames(dto.getAssigneeUserName());
        // 最近审批时间
        projectInfo.setLastApprovalTime(LocalDateTime.now());
        // 是否计算版本
        projectInfo.setIsCalculate(true);
        // The SAP order is the prefix followed by the current epoch milliseconds, so it takes a
        // new value on each approval.
        projectInfo.setSapOrder("SAP" + System.currentTimeMillis());
        projectInfoMapper.updateById(projectInfo);

        //推送专项预算
        projectService.projectSpecialFund(businessId, ProjectStatusEnum.APPROVED.getCode());
        //拆分待办
        projectService.toDoSplitBusiness(projectInfo);
        // Template flags are set last, and any failure is only logged, so it does not propagate
        // and the method still returns normally.
        try {
            //推送数据
            sendDataToSfa(businessId);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }


    /**
     * 推送数据
     *
     * @param id 方案id
     */
    public void sendDataToSfa(Long id) {
        // Each template's push flag depends only on whether it has rules, and all templates are
        // written back in one call; an empty template list is still passed to updateSendSfa.
        List<ProjectAgreementTemplateVO> list = projectAgreementTemplateServiceImpl.list(id);
        for (ProjectAgreementTemplateVO projectAgreementTemplateVO : list) {
            //如果不为空，代码设置关联可推送数据
            if (CollUtil.isNotEmpty(projectAgreementTemplateVO.getRuleList())) {
                projectAgreementTemplateVO.setSendSfa(0);
                //否则都设置为不可推送
            } else {
                projectAgreementTemplateVO.setSendSfa(2);
            }
        }
        //修改是否推送
        projectAgreementTemplateServiceImpl.updateSendSfa(list);

    }

    /**
     * 专项活动申请流程取消或回退修改状态为方案审批拒绝
     *
     * @param businessId 专项活动id
     * @param dto        回调参数
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        log.info("专项活动(被拒绝)审批流回调" + dto);
        // Unlike approval, rejection neither switches the zone context nor touches the calculated
        // flags, so the previous calculated version stays in effect.
        ProjectInfo projectInfo = projectInfoMapper.selectById(businessId);
        // 终审被拒绝后,方案状态变为审批拒绝
        projectInfo.setStatus(ProjectStatusEnum.REJECTED.getCode());
        // 终审人ID
        projectInfo.setApprovalUserIds(String.valueOf(dto.getAssigneeUserId()));
        // 终审人名称
        projectInfo.setApprovalUserNames(dto.getAssigneeUserName());
        // 最近审批时间
        projectInfo.setLastApprovalTime(LocalDateTime.now());
        projectInfoMapper.updateById(projectInfo);
        //推送专项预算
        projectService.projectSpecialFund(businessId, ProjectStatusEnum.REJECTED.getCode());
    }

    /**
     * 可用预算校验
     *
     * @param id          id
     * @param showMessage 前端是否显示提醒信息  true 前端显示，false不显示
     */
    private Boolean getAvailableTs(Long id, Boolean showMessage) {
        LocalDateTime start = LocalDateTime.now();
        log.info("可用预算校验开始--------------------------");
        // Builds the amount to check for each control dimension from the current version and, for
        // revisions, from the calculated previous version, then asks the budget service which
        // dimensions lack funds.
        ProjectInfo projectInfo = projectInfoMapper.selectById(id);
        //表头专项金额
        List<ProjectSpecialFundEntity> projectSpecialFundEntityList = new ArrayList<>(projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                .eq(ProjectSpecialFundEntity::getProjectId, id)).stream().collect(
                Collectors.toMap(ProjectSpecialFundEntity::getControlDimensionId, item -> item, (k1, k2) -> {
                    // Rows that share a control dimension merge into a copy of the first row with
                    // the amounts summed; for example, rows of 100 and 30 become one row of 130,
                    // and the mapper's entities are left unchanged.
                    ProjectSpecialFundEntity k3 = new ProjectSpecialFundEntity();
                    BeanUtils.copyProperties(k1, k3);
                    k3.setTs(k2.getTs().add(k1.getTs()));
                    return k3;
                })
        ).values());

        // For revisions, the merged rows of the previous calculated version are appended, so the
        // list may hold two entries per dimension, one for each version.
        if (projectInfo.getVersion() > 1) {

            // 获取上一个版本--是否计算字段==true的
            ProjectInfo calculateData = this.getBaseMapper().selectOne(
                    Wrappers.<ProjectInfo>lambdaQuery()
                            .eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode())
                            .eq(ProjectInfo::getIsCalculate, true));

            // 新增上一个版本的方案
            if (calculateData != null) {
                // 上一个版本的方案 表头金额
                List<ProjectSpecialFundEntity> oldProjectSpecialFundEntityList = new ArrayList<>(projectSpecialFundMapper.selectList(Wrappers.<ProjectSpecialFundEntity>lambdaQuery()
                        .eq(ProjectSpecialFundEntity::getProjectId, calculateData.getId())).stream().collect(
                        Collectors.toMap(ProjectSpecialFundEntity::getControlDimensionId, item -> item, (k1, k2) -> {
                            ProjectSpecialFundEntity k3 = new ProjectSpecialFundEntity();
                            BeanUtils.copyProperties(k1, k3);
                            k3.setTs(k2.getTs().add(k1.getTs()));
                            return k3;
                        })
                ).values());
                projectSpecialFundEntityList.addAll(oldProjectSpecialFundEntityList);
            }
        }
        //预算维度id相同取较大的预算金额
        Map<Long, ProjectSpecialFundEntity> projectSpecialFundEntityMap = projectSpecialFundEntityList.stream().collect(
                Collectors.toMap(ProjectSpecialFundEntity::getControlDimensionId, item -> item, (k1, k2) -> k1.getTs().compareTo(k2.getTs()) > 0 ? k1 : k2));
        // Example: current 130 and previous 200 for the same dimension give 200, so a revision is
        // checked against the larger of its own amount and the one already approved; on a tie, the
        // later entry (the previous version's) is kept.
        Collection<ProjectSpecialFundEntity> values = projectSpecialFundEntityMap.values();
        // 校验预算是否充足
        BudgetOccupyTsDTO budgetOccupyTsDTO = new BudgetOccupyTsDTO(projectInfo.getProjectCode(), null, null);
        // Each amount is sent both with and without tax at a zero rate, along with the allocation
        // time and budget index copied from the fund row.
        List<BudgetOccupyTsDTO.Detailed> detailedList = values.stream().map(item -> {
            BudgetOccupyTsDTO.Detailed detailed = new BudgetOccupyTsDTO.Detailed();
            detailed.setAllocationTime(item.getAllocationTime());
            detailed.setControlDimensionId(item.getControlDimensionId());
            detailed.setProjectBudgetIndex(item.getIndex());
            detailed.setTsWithoutTax(item.getTs());
            detailed.setTsWithTax(item.getTs());
            detailed.setTaxRate(BigDecimal.ZERO);
            return detailed;
        }).collect(Collectors.toList());
        budgetOccupyTsDTO.setDetailedList(detailedList);

        // Starts as an empty list, so if the budget call fails (the error is only logged) no
        // shortfall is found and the check passes.
        List<BudgetAvailableTsControlVerifyVO> result = Collections.emptyList();
        try {
            getTokenUserWithBuId(projectInfo.getBusinessZoneId());
            result = FeignUtil.data(budgetClient.occupyGetAvailableTs(Arrays.asList(budgetOccupyTsDTO)));
        } catch (Exception e) {
            log.info(String.format("预算校验报错，传参%s", JSON.toJSONString(budgetOccupyTsDTO)));
            log.error(e.getMessage());
        }
        //取出可用预算的强控维度 判断是否超过额度
        List<BudgetAvailableTsControlVerifyVO> strongList = result.stream()
                .filter(item -> item.getIsUsable() && "strong".equals(item.getControlType())).collect(Collectors.toList());
        //取出可用预算的弱控维度 判断是否超过额度
        List<BudgetAvailableTsControlVerifyVO> weakList = result.stream()
                .filter(item -> item.getIsUsable() && "weak".equals(item.getControlType())).collect(Collectors.toList());
        // A strong-control shortfall always throws -202, whatever showMessage is. Weak shortfalls
        // throw -201 when showMessage is true, are saved for warning refresh by control key code
        // when it is false, and are ignored when it is null.
        if (CollUtil.isNotEmpty(strongList)) {
            StringBuilder sb = new StringBuilder();
            for (BudgetAvailableTsControlVerifyVO budgetAvailableTsControlVerifyVO : strongList) {
                // Each message is formatted with the control key and the remaining amount, and the
                // messages are joined with HTML line breaks for display.
                sb.append(MessageFormat.format(I18nUtil.getMessage("{0}预算余额不足,剩余:{1}"), budgetAvailableTsControlVerifyVO.getControlKey(), budgetAvailableTsControlVerifyVO.getAvailableTs()));
                sb.append("<br/>");
            }
            throw new BusinessException("-202", sb.toString());
        } else if (CollUtil.isNotEmpty(weakList) && Boolean.TRUE.equals(showMessage)) {
            StringBuilder sb = new StringBuilder();
            for (BudgetAvailableTsControlVerifyVO budgetAvailableTsControlVerifyVO : weakList) {
                sb.append(MessageFormat.format(I18nUtil.getMessage("{0}预算余额不足,剩余:{1}"), budgetAvailableTsControlVerifyVO.getControlKey(), budgetAvailableTsControlVerifyVO.getAvailableTs()));
                sb.append("<br/>");
            }
            throw new BusinessException("-201", sb.toString());
        } else if (CollUtil.isNotEmpty(weakList) && Boolean.FALSE.equals(showMessage)) {
            //执行预警逻辑
            activityWarnRefreshApiService.saveBudgetWarnRefreshData(weakList
                    .stream().map(BudgetAvailableTsControlVerifyVO::getControlKeyCode).collect(Collectors.toList()));
        }
        log.info("可用预算校验完成---耗时:" + LocalDateTimeUtil.between(start, LocalDateTime.now()).toMillis());
        // Every path that does not throw returns true, so callers depend on the exception, not on
        // the value.
        return true;
    }


    /**
     * 发起流程
     *
     * @param businessId 方案id
     * @param dto        dto
     * @return 是否成功
     */
    @Override
    public Boolean apply(Long businessId, TaskDTO dto) {
        ProjectInfo projectInfo = projectInfoMapper.selectById(businessId);
        // Fails unless the status is OPEN, RE_OPEN or REJECTED, so a project that is pending or
        // approved cannot be submitted again.
        Asserts.fail(!Arrays.asList(ProjectStatusEnum.OPEN.getCode(), ProjectStatusEnum.RE_OPEN.getCode(), ProjectStatusEnum.REJECTED.getCode())
                .contains(projectInfo.getStatus()), I18nUtil.getMessage("方案状态错误, 请刷新页面后进行操作"));

        // A missing key yields null, which makes the budget check skip weak-control handling. The
        // check runs before any write, so a shortfall leaves the project untouched.
        Boolean showMessage = (Boolean) dto.getCustomParams().get("showMessage");

        // 校验预算是否充足
        getAvailableTs(businessId, showMessage);

        // 传递给审批流的参数
        TaskDTO taskDTO = new TaskDTO("project", businessId);
        // Only isSpecialFund is handed to the workflow as a custom parameter.
        Map<String, Object> map = new HashMap<>();
        map.put("isSpecialFund", projectInfo.getIsSpecialFund());
        taskDTO.setCustomParams(map);

        ProjectInfo oldProjectInfo = null;
        // The previous calculated version is read before any status change, because the version
        // comparison below needs it.
        if (projectInfo.getVersion() > 1) {
            oldProjectInfo = projectInfoMapper.selectOne(
                    Wrappers.<ProjectInfo>lambdaQuery()
                            .eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode())
                            .eq(ProjectInfo::getIsCalculate, true));
        }

        //推送专项预算
        projectService.projectSpecialFund(businessId, ProjectStatusEnum.PENDING.getCode());

        // 生成历史数据
        if (projectInfo.getProjectType().equals(ProjectTypeEnum.GENERAL.getCode()) && oldProjectInfo != null) {
            // For general projects that have a calculated previous version, deleteAdjustLog runs
            // before versionCompare on every submission, so each comparison starts from a cleared
            // log.
            projectChangeService.deleteAdjustLog(projectInfo.getId());
            projectChangeService.versionCompare(projectInfo, oldProjectInfo);
        }

        //判断是否直接审批通过
        if (StringUtils.isBlank(projectInfo.getChangeType()) || ChangeTypeEnum.NEED_APPROVE.getCode().equals(projectInfo.getChangeType())) {
            // A blank change type or NEED_APPROVE goes through the workflow, with status set to
            // PENDING before the flow starts; any other change type is approved in place in the
            // else branch.
            projectInfo.setStatus(ProjectStatusEnum.PENDING.getCode());
            projectInfoMapper.updateById(projectInfo);
            // 启动流程
            workflowUtil.start(taskDTO);
            // 更新待办的状态为已办
            if (projectInfo.getVersion() > 1) {
                // For revisions, the project code's to-do entries are marked done for the
                // submitting user.
                sysClient.updateToDoStatus(new SysBusinessToDoListUpdateStatusQueryDto(projectInfo.getProjectCode(), null, getTokenUser().getUserId(), true, null));
            }
        } else {
            // This branch repeats the callback's flag handoff, fund push, to-do split and template
            // flags, but sets no approver, approval time or SAP order. It queries again because
            // oldProjectInfo is loaded above only for revisions.
            oldProjectInfo = projectInfoMapper.selectOne(
                    Wrappers.<ProjectInfo>lambdaQuery()
                            .eq(ProjectInfo::getProjectCode, projectInfo.getProjectCode())
                            .eq(ProjectInfo::getIsCalculate, true));
            // 审批完成后，修改上一个版本是否计算
            if (oldProjectInfo != null) {
                oldProjectInfo.setIsCalculate(false);
                projectInfoMapper.updateById(oldProjectInfo);
            }
            projectInfo.setStatus(ProjectStatusEnum.APPROVED.getCode());
            projectInfo.setIsCalculate(true);
            projectInfoMapper.updateById(projectInfo);
            //推送专项预算
            projectService.projectSpecialFund(businessId, ProjectStatusEnum.APPROVED.getCode());
            //拆分待办
            projectService.toDoSplitBusiness(projectInfo);

            //推送方案协议模板
            try {
                //推送数据
                sendDataToSfa(businessId);
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
        return true;
    }

    /**
     * 撤回
     *
     * @param businessId 方案id
     * @param dto        dto
     * @return 是否成功
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId, TaskDTO dto) {
        ProjectInfo projectInfo = projectInfoMapper.selectById(businessId);
        // Only a PENDING project can be withdrawn, and the workflow is revoked before any status
        // is written.
        Asserts.fail(ObjectUtil.isEmpty(projectInfo), "方案不存在");
        Asserts.fail(!Arrays.asList(ProjectStatusEnum.PENDING.getCode()).contains(projectInfo.getStatus()), "方案状态错误, 请刷新页面后进行操作");
        // 传递给审批流的参数
        TaskDTO taskDTO = new TaskDTO("project", businessId);
        //  打回申请人
        workflowUtil.revoke(taskDTO);
        // 更新状态
        if (projectInfo.getVersion() > 1) {
            // Revisions go back to RE_OPEN and drop their adjustment log, while first versions go
            // back to OPEN; apply accepts both states for a new submission.
            projectInfo.setStatus(ProjectStatusEnum.RE_OPEN.getCode());
            projectChangeService.deleteAdjustLog(businessId);
        } else {
            projectInfo.setStatus(ProjectStatusEnum.OPEN.getCode());
        }
        // This is the only update here that uses the overload taking the token user. Funds are
        // then pushed with the REJECTED code, the same as a workflow rejection.
        projectInfoMapper.updateById(projectInfo, getTokenUser());

        //推送专项预算
        projectService.projectSpecialFund(businessId, ProjectStatusEnum.REJECTED.getCode());
        return true;
    }


    /**
     * 专项活动 转换流程参数对象
     *
     * @param businessId 方案 id
     * @return 流程扩展参数
     */
    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
        FlowInstanceExtDto flowInstanceExtDto = new FlowInstanceExtDto();
        ProjectInfo projectInfo = projectInfoMapper.selectById(businessId);
        // Fails when no project exists for the id.
        Asserts.fail(projectInfo == null, "方案不存在");
        // 按方案状态区分流程来源
        String status = projectInfo.getStatus();
        // The flow source follows the status at call time: RE_OPEN marks an update, and any other
        // status marks an application.
        if (status.equals(ProjectStatusEnum.RE_OPEN.getCode())) {
            //扩展字段一 流程来源
            flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.PROJECT_UPDATE.getCode());
        } else {
            flowInstanceExtDto.setExtStringField1(ApprovalSubTypeEnum.PROJECT_APPLY.getCode());
        }
        //扩展字段二 方案编码
        flowInstanceExtDto.setExtStringField2(projectInfo.getProjectCode());
        // 扩展字段三 方案名称
        flowInstanceExtDto.setExtStringField3(projectInfo.getProjectName());
        // 扩展字段四 活动主题
        flowInstanceExtDto.setExtStringField4(projectInfo.getProjectTheme());
        //扩展字段5 关键字
        String keyword = String.join("", projectInfo.getProjectCode(), projectInfo.getProjectName(), projectInfo.getApplyUserName());
        // The parts are joined with no separator, so code P01, name Promo and applicant U1 give
        // P01PromoU1; String.join writes a null part as the text null.
        flowInstanceExtDto.setExtStringField5(keyword);
        //扩展字段6 项目类型
        flowInstanceExtDto.setExtStringField6(projectInfo.getProjectType());
        //扩展日期字段1 方案开始时间
        flowInstanceExtDto.setExtDateField1(Date.from(projectInfo.getProjectStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        //扩展日期字段2 方案结束时间
        flowInstanceExtDto.setExtDateField2(Date.from(projectInfo.getProjectEndDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        // 扩展数字字段1 地区id
        flowInstanceExtDto.setExtLongField1(projectInfo.getBusinessZoneId());
        // 扩展数字字段2 申请金额
        flowInstanceExtDto.setExtLongField2(projectInfo.getApplyAmount().multiply(BigDecimal.valueOf(10000L)).longValue());
        // 扩展数字字段5 占比0
        flowInstanceExtDto.setExtLongField5(BigDecimal.ZERO.longValue());
        // Dates become the start of day in the server's default zone. The amount is multiplied by
        // 10000 and longValue drops the fraction, so 12.34567 becomes 123456.
        return flowInstanceExtDto;
    }
}
