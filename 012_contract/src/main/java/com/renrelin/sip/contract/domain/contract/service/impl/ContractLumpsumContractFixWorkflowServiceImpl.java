/*
 * Runs the approval cycle for a lump-sum contract fix record held in ContractLumpsumInfo. apply
 * starts an engine instance and marks the record PENDING, and revoke withdraws the instance and
 * sets the record back to OPEN. The approve and reject callbacks store the final status with the
 * deciding node, the approver ids and names, and the time. Every status change goes through
 * updateInfoStatus, which reloads the record by id and saves it with the current token user. Only
 * approval then runs calcService.lumpSumActual.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.map.BiMap;

import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumInfo;
import com.renrelin.sip.contract.domain.contract.repository.ContractLumpsumInfoMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractLumpsumService;
import com.renrelin.sip.contract.domain.contract.service.ContractService;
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
 * Registered as the Spring bean named CONTRACT_FIX, which sets it apart from the REBATE_FIX and
 * REBATE_ADJUST WorkflowService beans.
 */
@Slf4j
@Service("CONTRACT_FIX")
public class ContractLumpsumContractFixWorkflowServiceImpl extends BaseApplicationService implements WorkflowService {


    /**
     * 审批工具
     */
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
    private ContractService contractService;

    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Goes into notification mails as the url variable. It has no default, so the tpm.login.url
     * property must resolve when the bean is created.
     */
    @Value("${tpm.login.url}")
    private String tpmUrl;

    /**
     * Builds the mail template variables for the record named by the task's business key. The zone
     * name falls back to an empty string when the zone id is missing from the configured map, and
     * so does a blank customer group. The submitter fields come from the record, the approver,
     * time and remark come from the task, and sendTime is today's date.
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
        map.put("type", ApprovalSubTypeEnum.KA_CONTRACT_FIX_APPLY.getMessage());
        // 客户组
        map.put("customerGroupName", StringUtils.isNotBlank(contractLumpsumInfo.getCustomerGroupName()) ? contractLumpsumInfo.getCustomerGroupName() : "");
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

    /**
     * Saves APPROVED and then runs the accrual. Approver names use the assignee name, or, when
     * that is blank, the approval-user names joined by commas, so users A and B give "A,B".
     */
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        this.updateInfoStatus(businessId, ContractLumpSumStatusEnum.APPROVED.getCode(), dto.getNodeName(), String.valueOf(dto.getAssigneeUserId()), StringUtils.isNotBlank(dto.getAssigneeUserName()) ? dto.getAssigneeUserName() : dto.getApprovalUser().stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")), LocalDateTime.now());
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

    /**
     * Follows the approved path with REJECTED and no accrual. An empty approval-user list joins to
     * an empty string, which updateInfoStatus ignores, so the stored names stay unchanged.
     */
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        updateInfoStatus(businessId, ContractLumpSumStatusEnum.REJECTED.getCode(), dto.getNodeName(), String.valueOf(dto.getAssigneeUserId()), StringUtils.isNotBlank(dto.getAssigneeUserName()) ? dto.getAssigneeUserName() : dto.getApprovalUser().stream().map(BaseIdNameVO::getName).collect(Collectors.joining(",")), LocalDateTime.now());
    }

    /**
     * 发起审批
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean apply(Long businessId, TaskDTO dto) {
        // The engine starts before the status write. Any exception rolls back the database changes
        // made in this transaction.
        workflowUtil.start(dto);
        // 更新合同返利总包为审批中
        updateInfoStatus(businessId, ContractLumpSumStatusEnum.PENDING.getCode(), null, null, null, null);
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

    /**
     * 撤销
     *
     * @param businessId
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId, TaskDTO dto) {
        // The engine revoke runs before the record returns to OPEN. The last decision's node,
        // approvers and time are kept because nulls are passed.
        workflowUtil.revoke(dto);
        // 更新合同返利总包为待提交
        updateInfoStatus(businessId, ContractLumpSumStatusEnum.OPEN.getCode(), null, null, null, null);
        return true;
    }

    /**
     * Overwrites the status every time, and each other field only when the value passed is
     * non-blank or non-null.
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

    /**
     * 批量处理任务
     *
     * @param taskDTOList 任务集合
     * @param approved    是否通过, true 同意  false 驳回
     * @return 结果
     */
    public Boolean complete(List<TaskDTO> taskDTOList, Boolean approved) {
        ImmutablePair<Boolean, String> data;
        // Boolean.TRUE.equals treats a null flag as a rejection.
        if (Boolean.TRUE.equals(approved)) {
            data = workflowUtil.batchComplete(taskDTOList);
        } else {
            data = workflowUtil.batchReject(taskDTOList);
        }
        // The pair's left value is negated, so a false success flag goes to Asserts.fail with the
        // right value as its message.
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }
}
