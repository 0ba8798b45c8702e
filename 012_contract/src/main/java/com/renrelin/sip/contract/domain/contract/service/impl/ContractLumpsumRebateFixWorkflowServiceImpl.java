/*
 * Runs the approval cycle for a lump-sum rebate fix record, on the same ContractLumpsumInfo table
 * and with the same status codes as the contract-fix bean. Each status change reloads the record
 * by id in updateInfoStatus and saves it with the current token user. After an approval is saved,
 * calcService.lumpSumActual runs for that record. apply writes PENDING before it starts the
 * engine, and revoke withdraws the instance in the engine before it restores OPEN. The mail
 * variables carry the rebate-fix approval type and have no customer group.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.map.BiMap;

import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumInfo;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumInfoMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractLumpsumService;
import com.renrelin.sip.contract.domain.contract.service.calc.LumpSumCalcService;
import com.renrelin.sip.contract.enums.ContractLumpSumStatusEnum;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.model.BaseIdNameVO;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean name REBATE_FIX sets this WorkflowService apart from the contract-fix and rebate-adjust
 * beans.
 */
@Slf4j
@Service("REBATE_FIX")
public class ContractLumpsumRebateFixWorkflowServiceImpl extends BaseApplicationService implements WorkflowService {
    @Resource
    private WorkflowUtil workflowUtil;

    @Resource
    private ContractLumpsumInfoMapper contractsumInfoMapper;

    @Resource
    private LumpSumCalcService calcService;

    /**
     * 工作流实例查询转化
     */
    @Resource
    private ContractLumpsumService lumpSumService;

    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Comes from the tpm.login.url property, which has no default, and is sent as the url mail
     * variable.
     */
    @Value("${tpm.login.url}")
    private String tpmUrl;

    /**
     * The zone name falls back to an empty string when the zone id is not in the configured map.
     * The submitter comes from the record, the approver, time and remark come from the task, and
     * sendTime is today's date.
     */
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        ContractLumpsumInfo contractLumpsumInfo = contractsumInfoMapper.selectById(taskDTO.getBusinessKey());
        Map<String, Object> map = new HashMap<>();
        // 业务域
        map.put("businessZoneName", buNameMap.getOrDefault(contractLumpsumInfo.getBusinessZoneId(), ""));
        // 单据名称
        map.put("code", contractLumpsumInfo.getLumpsumCode());
        map.put("name", contractLumpsumInfo.getLumpsumName());
        // 审批单据类型
        map.put("type", ApprovalSubTypeEnum.DT_REBATE_FIX_APPLY.getMessage());
        // 提单人
        map.put("applyUserName", contractLumpsumInfo.getCommitUser());
        // 提单时间
        map.put("applyTime", contractLumpsumInfo.getCommitDate());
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

    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        // Approver names use the assignee name when it is non-blank, otherwise the approval-user
        // names joined by commas, so A and B become "A,B".
        this.updateInfoStatus(businessId, ContractLumpSumStatusEnum.APPROVED.getCode(), dto.getNodeName(), String.valueOf(dto.getAssigneeUserId()), StringUtils.isNotBlank(dto.getAssigneeUserName()) ? dto.getAssigneeUserName() : dto.getApprovalUser().stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")), LocalDateTime.now());
        // The accrual starts only after the APPROVED save returns. This method declares no
        // transaction of its own.
        this.reverseAccrual(businessId);
    }

    /**
     * 审批通过后计提逻辑
     *
     * @param businessId
     */
    private void reverseAccrual(Long businessId) {
        calcService.lumpSumActual(businessId);
    }

    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        // Stores REJECTED with the same node and approver details but runs no accrual. An empty
        // approval-user list joins to an empty string, which leaves the stored names as they were.
        this.updateInfoStatus(businessId, ContractLumpSumStatusEnum.REJECTED.getCode(), dto.getNodeName(), String.valueOf(dto.getAssigneeUserId()), StringUtils.isNotBlank(dto.getAssigneeUserName()) ? dto.getAssigneeUserName() : dto.getApprovalUser().stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")), LocalDateTime.now());
    }

    /**
     * This apply runs in one transaction. The record is set to PENDING before the engine
     * starts, so a start failure rolls the status write back.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean apply(Long businessId, TaskDTO dto) {
        // The null arguments leave the node, approver and time columns as they were.
        this.updateInfoStatus(businessId, ContractLumpSumStatusEnum.PENDING.getCode(), null, null, null, null);
        workflowUtil.start(dto);
        return true;
    }

    /**
     * 工作流实例查询转化
     * @param businessId
     * @return
     */
    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
        return lumpSumService.convertFlowInstanceExtDto(businessId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId, TaskDTO dto) {
        // The engine revoke runs first, then the record goes back to OPEN and keeps the details of
        // its last decision.
        workflowUtil.revoke(dto);
        // 更新合同返利总包为待提交
        updateInfoStatus(businessId, ContractLumpSumStatusEnum.OPEN.getCode(), null, null, null, null);
        return true;
    }

    /**
     * Reloads the record by id and always sets the status. The node, ids, names and time change
     * only when the values passed are non-blank or non-null. The record is saved with
     * getTokenUser().
     */
    private void updateInfoStatus(Long businessId, String status, String approvalNode, String approvalUserIds,
                                  String approvalUserNames, LocalDateTime lastApprovalTime) {
        ContractLumpsumInfo contractLumpsum = contractsumInfoMapper.selectById(businessId);
        contractLumpsum.setStatus(status);
        if (StringUtils.isNotBlank(approvalNode)) {
            contractLumpsum.setApprovalNode(approvalNode);
        }
        if (StringUtils.isNotBlank(approvalUserIds)) {
            contractLumpsum.setApprovalUserIds(approvalUserIds);
        }
        if (StringUtils.isNotBlank((approvalUserNames))) {
            contractLumpsum.setApprovalUserNames(approvalUserNames);
        }
        if (lastApprovalTime != null) {
            contractLumpsum.setLastApprovalTime(lastApprovalTime);
        }
        contractsumInfoMapper.saveOrUpdate(contractLumpsum, getTokenUser());
    }

    public Boolean complete(List<TaskDTO> taskDTOList, Boolean approved) {
        ImmutablePair<Boolean, String> data;
        // A null approved flag goes to batchReject, because only Boolean.TRUE counts as approval.
        if (Boolean.TRUE.equals(approved)) {
            data = workflowUtil.batchComplete(taskDTOList);
        } else {
            data = workflowUtil.batchReject(taskDTOList);

        }
        // The left success flag is negated, so a failed batch reaches Asserts.fail with the right
        // value as its message.
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }
}
