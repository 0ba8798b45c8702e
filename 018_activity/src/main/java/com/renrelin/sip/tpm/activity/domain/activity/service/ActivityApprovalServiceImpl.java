/*
 * Workflow callbacks for activities, registered under the bean name activity, the same business
 * type that its TaskDTOs carry. apply accepts a draft, re-opened or rejected activity, logs
 * changes against the version currently flagged for calculation, marks it pending and starts the
 * flow; revoke undoes this. The approval and rejection callbacks record the outcome in the
 * extension data and stamp approval details. Approval also moves the is-calculate flag from the
 * previous version to this one. convertFlowInstanceExtDto builds the searchable fields stored on
 * the flow instance.
 */
package com.renrelin.sip.tpm.activity.domain.activity.service;

import com.renrelin.mp.bc.common.context.ServiceContext;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.i18n.I18nUtil;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.tpm.activity.domain.activity.entity.ActivityInfo;
import com.renrelin.sip.tpm.activity.domain.activity.repository.ActivityInfoMapper;
import com.renrelin.sip.tpm.activity.enums.ActivityStatusEnum;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 活动审批流程（业务类型 activity）：提交、撤回与审批回调
 */
@Service("activity")
@Slf4j
public class ActivityApprovalServiceImpl extends MyBaseService<ActivityInfoMapper, ActivityInfo> implements WorkflowService {

    /**
     * Starts and revokes flow instances.
     */
    @Resource
    private WorkflowUtil workflowUtil;
    /**
     * Concrete activity service, used for the calculated-version lookup, extension updates and
     * email variables.
     */
    @Resource
    private ActivityServiceImpl activityService;
    /**
     * Writes and deletes the adjustment log of changed activities.
     */
    @Resource
    private ActivityChangeService activityChangeService;

    /**
     * Email template variables come entirely from the activity service.
     */
    @Override
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        return activityService.getEmailVariableByBusinessId(taskDTO);
    }

    /**
     * 提交审批：生成变更记录，活动状态改为审批中并启动流程
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean apply(Long businessId, TaskDTO dto) {
        // Loaded by id and asserted non-null, so later steps never see a missing activity.
        ActivityInfo activityInfo = baseMapper.selectById(businessId);
        Asserts.fail(activityInfo == null, "活动不存在");
        // Only OPEN, RE_OPEN or REJECTED activities may be submitted; PENDING or APPROVED ones
        // fail with a refresh message.
        Asserts.fail(!Arrays.asList(ActivityStatusEnum.OPEN.getCode(), ActivityStatusEnum.RE_OPEN.getCode(), ActivityStatusEnum.REJECTED.getCode())
                .contains(activityInfo.getStatus()), I18nUtil.getMessage("活动状态错误, 请刷新页面后进行操作"));

        // 修改的活动：与上一个生效（已计算）版本比较，生成变更记录
        if (activityInfo.activityIsChanged()) {
            // Version currently flagged for calculation under the same activity code; when none
            // exists, no change log is written.
            ActivityInfo oldActivityInfo = activityService.getCalculateData(activityInfo.getActivityCode());
            if (oldActivityInfo != null) {
                // The log from any earlier submission is cleared first, so a resubmission does not
                // stack duplicate change entries.
                activityChangeService.deleteAdjustLog(businessId);
                activityChangeService.compareInfo(activityInfo, oldActivityInfo);
            }
        }

        // 再次上报审批次数
        activityService.saveOrUpdateActivityInfoExtend(businessId, ActivityStatusEnum.WAITING.getCode(), null);
        // Status is set after the extension update; everything here shares one transaction.
        activityInfo.setStatus(ActivityStatusEnum.PENDING.getCode());
        // Updates with the token user, whereas the approval callbacks below update without it.
        baseMapper.updateById(activityInfo, getTokenUser());

        // 启动流程
        TaskDTO taskDTO = new TaskDTO("activity", businessId);
        // The caller's custom flow parameters pass through unchanged.
        taskDTO.setCustomParams(dto.getCustomParams());
        // 保存后直接提交时活动尚未提交事务，操作日志（新事务）取不到，故直接带上编号与年份
        taskDTO.setBusinessCode(activityInfo.getActivityCode());
        // The year comes from the creation time, not from the activity dates, so createdTime must
        // be set.
        taskDTO.setBusinessYear(activityInfo.getCreatedTime().getYear());
        // Started after all writes; if start throws, the transaction rolls back the status, the
        // extension update and the change log.
        workflowUtil.start(taskDTO);
        return true;
    }

    /**
     * 撤回：撤回流程，活动回到草稿（修改的活动回到修改待提交）
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId, TaskDTO dto) {
        // Revoke loads and checks the activity the same way as apply.
        ActivityInfo activityInfo = baseMapper.selectById(businessId);
        Asserts.fail(activityInfo == null, "活动不存在");
        // Only a PENDING activity can be revoked.
        Asserts.fail(!ActivityStatusEnum.PENDING.getCode().equals(activityInfo.getStatus()), I18nUtil.getMessage("活动状态错误, 请刷新页面后进行操作"));
        // The flow is revoked before the status reset; if revoke throws, the activity stays
        // PENDING through the rollback.
        workflowUtil.revoke(new TaskDTO("activity", businessId));
        // A changed activity returns to RE_OPEN and loses its change log, which the next apply
        // regenerates; a new activity returns to OPEN.
        if (activityInfo.activityIsChanged()) {
            activityInfo.setStatus(ActivityStatusEnum.RE_OPEN.getCode());
            activityChangeService.deleteAdjustLog(businessId);
        } else {
            activityInfo.setStatus(ActivityStatusEnum.OPEN.getCode());
        }
        baseMapper.updateById(activityInfo, getTokenUser());
        return true;
    }

    /**
     * 流程完结：活动审批通过，成为计算版本（上一个计算版本不再计算）
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        log.info("活动(完整通过)审批流回调" + dto);
        ActivityInfo activityInfo = baseMapper.selectById(businessId);
        // Scopes business-zone reads and writes to the activity's zone and drops the ignore flag,
        // so the following lookups and updates run within that zone.
        ServiceContext.getContext().set("readBusinessZoneIds", activityInfo.getBusinessZoneId());
        ServiceContext.getContext().set("writeBusinessZoneId", activityInfo.getBusinessZoneId());
        ServiceContext.getContext().remove("ignoreBusinessZone");

        // 上一个计算版本不再参与计算
        ActivityInfo oldActivityInfo = activityService.getCalculateData(activityInfo.getActivityCode());
        // Skipped when the flagged version is this same row, so the flag is not cleared and then
        // set again.
        if (oldActivityInfo != null && !oldActivityInfo.getId().equals(businessId)) {
            oldActivityInfo.setIsCalculate(false);
            // Unflags the old version. Example: with old id 10 and this id 12, row 10 becomes
            // false here and row 12 becomes true below.
            baseMapper.updateById(oldActivityInfo);
        }

        // 审批次数、首次审批金额（回调带有审批人）
        activityService.saveOrUpdateActivityInfoExtend(businessId, ActivityStatusEnum.APPROVED.getCode(), dto);
        // Status becomes APPROVED before approveActivity stamps approval details from the callback
        // DTO.
        activityInfo.setStatus(ActivityStatusEnum.APPROVED.getCode());
        ActivityInfo.approveActivity(activityInfo, dto);
        // The calculation flag now moves to this version.
        activityInfo.setIsCalculate(true);
        baseMapper.updateById(activityInfo);
    }

    /**
     * 流程驳回：活动审批拒绝
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        // The rejection callback writes the extension record before reading the activity.
        log.info("活动(被拒绝)审批流回调" + dto);
        activityService.saveOrUpdateActivityInfoExtend(businessId, ActivityStatusEnum.REJECTED.getCode(), dto);
        ActivityInfo activityInfo = baseMapper.selectById(businessId);
        activityInfo.setStatus(ActivityStatusEnum.REJECTED.getCode());
        // Only status and approval details change, and isCalculate is left alone, so any
        // previously approved version stays in force.
        ActivityInfo.approveActivity(activityInfo, dto);
        baseMapper.updateById(activityInfo);
    }

    /**
     * 流程扩展字段（审批列表按此筛选、排序）
     */
    @Override
    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
        // The activity must exist, since every extension field is read from it.
        ActivityInfo activityInfo = baseMapper.selectById(businessId);
        Asserts.fail(activityInfo == null, "活动不存在");
        FlowInstanceExtDto flowInstanceExtDto = new FlowInstanceExtDto();
        // 扩展字段一 流程来源
        flowInstanceExtDto.setExtStringField1(activityInfo.activityIsChanged() ? ApprovalSubTypeEnum.ACTIVITY_UPDATE.getCode() : ApprovalSubTypeEnum.ACTIVITY_APPLY.getCode());
        // 扩展字段二至五 活动编码、活动名称、方案编码、方案名称
        flowInstanceExtDto.setExtStringField2(activityInfo.getActivityCode());
        flowInstanceExtDto.setExtStringField3(activityInfo.getActivityName());
        flowInstanceExtDto.setExtStringField4(activityInfo.getProjectCode());
        flowInstanceExtDto.setExtStringField5(activityInfo.getProjectName());
        // 扩展字段七 关键字
        flowInstanceExtDto.setExtStringField7(String.join("", activityInfo.getActivityCode(), activityInfo.getActivityName(),
                StringUtils.defaultString(activityInfo.getApplyUserName())));
        // 扩展日期字段一、二 活动开始、结束时间
        if (activityInfo.getActivityStartDate() != null) {
            // Start date converted to midnight in the server's default time zone.
            flowInstanceExtDto.setExtDateField1(Date.from(activityInfo.getActivityStartDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }
        if (activityInfo.getActivityEndDate() != null) {
            // End date converted to midnight in the server's default time zone.
            flowInstanceExtDto.setExtDateField2(Date.from(activityInfo.getActivityEndDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }
        // 扩展数字字段一 地区id
        flowInstanceExtDto.setExtLongField1(activityInfo.getBusinessZoneId());
        // 扩展数字字段二 申请金额（含税，万分之一）
        BigDecimal applyAmount = activityInfo.getApplyAmountWithTax() == null ? BigDecimal.ZERO : activityInfo.getApplyAmountWithTax();
        // Scaled by 10000 and truncated to a long, keeping four decimals: 1234.56789 becomes
        // 12345678. A null amount becomes 0.
        flowInstanceExtDto.setExtLongField2(applyAmount.multiply(BigDecimal.valueOf(10000L)).longValue());
        // 扩展数字字段五 是否驳回过
        flowInstanceExtDto.setExtLongField5(BigDecimal.ZERO.longValue());
        return flowInstanceExtDto;
    }
}
