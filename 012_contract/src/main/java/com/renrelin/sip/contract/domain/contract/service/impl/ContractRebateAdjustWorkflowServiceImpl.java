/*
 * Drives approval for a manual rebate adjustment (RebateAdjustInfo) and its term rows
 * (RebateAdjustTerms). apply only starts the engine. revoke withdraws the instance and stores
 * OPEN, because updateInfoStatus maps the REVOKE code to OPEN. Approval saves APPROVED, runs
 * calcService.manualAdjust when the status matches ContractStatusEnum's APPROVED code, and then
 * stamps each term row of the adjustment with the current year-month. Rejection only saves
 * REJECTED.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.map.BiMap;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustInfo;
import com.renrelin.sip.contract.domain.contract.entity.RebateAdjustTerms;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.RebateAdjustTermsMapper;
import com.renrelin.sip.contract.domain.contract.service.RebateAdjustService;
import com.renrelin.sip.contract.domain.contract.service.calc.CalcService;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.RebateAdjustEnum;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean name REBATE_ADJUST sets this WorkflowService apart from the two lump-sum fix beans.
 */
@Slf4j
@Service("REBATE_ADJUST")
public class ContractRebateAdjustWorkflowServiceImpl extends BaseApplicationService implements WorkflowService {
    @Resource
    private WorkflowUtil workflowUtil;

    /**
     * 人工调整
     */
    @Resource
    private RebateAdjustInfoMapper rebateAdjustInfoMapper;

    @Resource
    private RebateAdjustService rebateAdjustService;

    /**
     * 人工调整
     */
    @Resource
    private RebateAdjustTermsMapper rebateAdjustTermsMapper;

    @Resource
    private CalcService calcService;

    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Value("${tpm.login.url}")
    private String tpmUrl;

    /**
     * The name variable is always empty for adjustments, and only the adjustment code identifies
     * the document. The zone name falls back to an empty string when the zone id is not in the
     * configured map.
     */
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        RebateAdjustInfo rebateAdjustInfo = rebateAdjustInfoMapper.selectById(taskDTO.getBusinessKey());
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        Map<String, Object> map = new HashMap<>();
        // 业务域
        map.put("businessZoneName", buNameMap.getOrDefault(rebateAdjustInfo.getBusinessZoneId(), ""));
        // 单据名称
        map.put("code", rebateAdjustInfo.getAdjustCode());
        map.put("name", "");
        // 审批单据类型
        map.put("type", ApprovalSubTypeEnum.REBATE_ADJUST_APPLY.getMessage());
        // 提单人
        map.put("applyUserName", rebateAdjustInfo.getCommitUser());
        // 提单时间
        map.put("applyTime", rebateAdjustInfo.getCommitDate());
        // 审批人
        map.put("approvalUserName", taskDTO.getAssigneeUserName());
        // 审批时间
        map.put("approvalTime", taskDTO.getApprovalTime());
        // 备注
        map.put("remark", taskDTO.getRemark());
        // 发送时间
        map.put("sendTime", LocalDate.now());
        // url
        map.put("url", tpmUrl);
        return map;
    }

    /**
     * A REVOKE code, compared ignoring case, is stored as OPEN, and any other code is stored as
     * given. The backflush runs only after the save and only when the status equals
     * ContractStatusEnum's APPROVED code, ignoring case.
     */
    private void updateInfoStatus(Long businessId, String status) {
        // 群组人工调整info表
        RebateAdjustInfo rebateAdjustInfo = rebateAdjustInfoMapper.selectById(businessId);
        if (RebateAdjustEnum.REVOKE.getCode().equalsIgnoreCase(status)) {
            rebateAdjustInfo.setStatus(RebateAdjustEnum.OPEN.getCode());
        } else {
            rebateAdjustInfo.setStatus(status);
        }
        rebateAdjustInfoMapper.saveOrUpdate(rebateAdjustInfo, getTokenUser());

        // 生成反冲
        if (ContractStatusEnum.APPROVED.getCode().equalsIgnoreCase(status)) {
            calcService.manualAdjust(rebateAdjustInfo.getAdjustCode(), rebateAdjustInfo.getId());
        }
    }

    /**
     * Terms are loaded where rebateAdjustId equals businessId, and each is saved on its own. An
     * empty list skips the loop and leaves only the status change.
     */
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        updateInfoStatus(businessId, RebateAdjustEnum.APPROVED.getCode());
        // 群组人工调整条款表
        List<RebateAdjustTerms> rebateAdjustTermsDtoList = rebateAdjustTermsMapper.selectList(Wrappers.<RebateAdjustTerms>lambdaQuery().eq(RebateAdjustTerms::getRebateAdjustId, businessId));
        // Gives year times 100 plus month, a six-digit number for four-digit years. It is computed
        // once, so every term gets the same month.
        Integer yyyyMM = Integer.valueOf(LocalDateTimeUtil.format(LocalDateTime.now(), "yyyyMM"));
        if (CollUtil.isNotEmpty(rebateAdjustTermsDtoList)) {
            for (RebateAdjustTerms rebateAdjustTerms : rebateAdjustTermsDtoList) {
                rebateAdjustTerms.setFinancialMonth(yyyyMM);
                rebateAdjustTermsMapper.saveOrUpdate(rebateAdjustTerms, getTokenUser());
            }
        }
    }

    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        updateInfoStatus(businessId, RebateAdjustEnum.REJECTED.getCode());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean apply(Long businessId, TaskDTO dto) {
        // Starts the engine only and writes nothing to the adjustment record, unlike revoke and
        // the decision callbacks.
        workflowUtil.start(dto);
        return true;
    }

    /**
     * 工作流实例查询转化
     * @param businessId
     * @return
     */
    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
        return rebateAdjustService.convertFlowInstanceExtDto(businessId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId, TaskDTO dto) {
        // The engine revoke runs first. The REVOKE code passed next is stored as OPEN.
        workflowUtil.revoke(dto);

        updateInfoStatus(businessId, RebateAdjustEnum.REVOKE.getCode());
        return true;
    }

    public Boolean complete(List<TaskDTO> taskDTOList, Boolean approved) {
        ImmutablePair<Boolean, String> data;
        // Only Boolean.TRUE approves, and null or false sends the batch to batchReject.
        if (Boolean.TRUE.equals(approved)) {
            data = workflowUtil.batchComplete(taskDTOList);
        } else {
            data = workflowUtil.batchReject(taskDTOList);

        }
        // Negating the left flag sends a failed batch to Asserts.fail with the right value as its
        // message.
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }
}
