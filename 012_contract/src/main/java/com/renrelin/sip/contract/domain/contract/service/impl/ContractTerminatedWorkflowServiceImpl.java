/*
 * Handles the approval workflow for terminating a contract, called with a business id that is the
 * contract's primary key. apply starts a flow instance, revoke cancels it and reverts the
 * contract, and complete approves or rejects a batch of tasks. The approve and reject callbacks
 * and revoke all route through updateInfoStatus, which rewrites the contract's status and its
 * isEnable and isCalculate flags. It also toggles the flags on other contracts that share its
 * kacCode. On approval it reverse-accrues the contract's terms and saves the resulting accrual
 * records.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractService;
import com.renrelin.sip.contract.domain.contract.service.calc.CalcService;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.enums.ApprovalSubTypeEnum;
import com.renrelin.sip.service.WorkflowService;
import com.renrelin.sip.utils.Asserts;
import com.renrelin.sip.utils.WorkflowUtil;

import jakarta.annotation.Resource;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 合同终止工作流
 */

@Service("CONTRACT_TERMINATED")
@Slf4j
public class ContractTerminatedWorkflowServiceImpl extends BaseApplicationService implements WorkflowService {

    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private ContractInfoMapper contractInfoMapper;
    @Resource
    private ContractTermsMapper contractTermsMapper;
    @Resource
    private CalcService calcService;
    @Resource
    private ContractService contractService;
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Login URL from the tpm.login.url property, sent as the url entry of every notification
     * email.
     */
    @Value("${tpm.login.url}")
    private String tpmUrl;

    /**
     * Builds the variable map for the approval email from the contract row and the task. The
     * contract must exist, since a null from selectById fails on the first getter.
     */
    public Object getEmailVariableByBusinessId(TaskDTO task) {
        ContractInfo contractInfo = contractInfoMapper.selectById(task.getBusinessKey());
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        Map<String, Object> param = new HashMap<>();
        // A zone id missing from the configured BiMap yields an empty name rather than null.
        param.put("businessZoneName", buNameMap.getOrDefault(contractInfo.getBusinessZoneId(), ""));
        param.put("code", contractInfo.getKacCode());
        param.put("name", contractInfo.getKacName());
        param.put("type", ApprovalSubTypeEnum.KA_CONTRACT_TERMINATED_APPLY.getMessage());
        // A blank or null customer group name is sent as "" so the template never sees null.
        param.put("customerGroupName", StringUtils.isNotBlank(contractInfo.getCustomerGroupName())?contractInfo.getCustomerGroupName():"");
        param.put("applyUserName", contractInfo.getCommitUser());
        param.put("applyTime", contractInfo.getCommitDate());
        param.put("approvalUserName", task.getAssigneeUserName());
        param.put("approvalTime", task.getApprovalTime());
        param.put("remark", task.getRemark());
        // The server's current local date, not the approval time.
        param.put("sendTime", LocalDate.now());
        param.put("url", tpmUrl);
        return param;
    }

    /**
     * Loads the contract, applies the changes for the given status, and saves it at the end
     * whatever the status. A status that matches none of the branches is saved unchanged.
     */
    private ContractInfo updateInfoStatus(Long businessId, String status) {
        ContractInfo contractInfo = contractInfoMapper.selectById(businessId);
        if (ContractStatusEnum.PENDING.getCode().equalsIgnoreCase(status)) {
            contractInfo.setStatus(ContractStatusEnum.PENDING.getCode());
        }
        // Revoked and rejected are handled alike: this contract is disabled, and contracts with
        // the same kacCode that are still marked calculating but disabled are re-enabled.
        if (ContractStatusEnum.REVOKE.getCode().equalsIgnoreCase(status)||ContractStatusEnum.REJECTED.getCode().equalsIgnoreCase(status)) {
            contractInfo.setStatus(status);
            contractInfo.setIsEnable(0);
            //修改旧合同为可用状态
            List<ContractInfo> contractInfoList = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery().
                    eq(ContractInfo::getKacCode,contractInfo.getKacCode())
                    .eq(ContractInfo::getIsCalculate,1)
                    .eq(ContractInfo::getIsEnable,0));
            // Each match is saved on its own before the final save of this contract, so if this
            // contract also matched, the later save at the end sets its values.
            if(ObjectUtil.isNotEmpty(contractInfoList)){
                contractInfoList.forEach(x->{
                    x.setIsEnable(1);
                    contractInfoMapper.saveOrUpdate(x,getTokenUser());
                });
            }
        }
        // Approval stores TERMINATED rather than the approved code, and the query below has no id
        // filter. This contract is therefore among the rows disabled here.
        if (ContractStatusEnum.APPROVED.getCode().equalsIgnoreCase(status)) {
            contractInfo.setStatus(ContractStatusEnum.TERMINATED.getCode());
            //修改旧合同为不可用状态
            List<ContractInfo> contractInfoList = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery().
                    eq(ContractInfo::getKacCode,contractInfo.getKacCode()));
            if(ObjectUtil.isNotEmpty(contractInfoList)){
                contractInfoList.forEach(x->{
                    x.setIsEnable(0);
                    x.setIsCalculate(0);
                    contractInfoMapper.saveOrUpdate(x,getTokenUser());
                });
            }
            // Set after the loop so the final save re-enables this contract and marks it for
            // calculation, overriding the zeros just written to its own row.
            contractInfo.setIsEnable(1);
            contractInfo.setIsCalculate(1);
            //反算合同期限的月度凭证记录，并保存
            List<ContractTerms> contractTermsList = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery().eq(ContractTerms::getContractId, contractInfo.getId()));
            // Only this contract's terms are passed in; the second argument is left null.
            var resultDTOList = calcService.reverseAccrualWorkflow(contractTermsList, null);
            calcService.saveAccrual(resultDTOList);
        }
        contractInfoMapper.saveOrUpdate(contractInfo,getTokenUser());
        return contractInfo;
    }

    /**
     * Approval callback; all state changes happen in updateInfoStatus with the approved code.
     */
    public void updateStatusWhenApproved(Long businessId, TaskDTO param) {
        log.info("CONTRACT_TERMINATED PASS {}", param);
        //设置为terminated状态
        //修改旧合同为不可用状态
       updateInfoStatus(businessId, ContractStatusEnum.APPROVED.getCode());
    }

    public void updateStatusWhenRejected(Long businessId, TaskDTO param) {
        log.info(" CONTRACT_TERMINATED REJECTED {}", param);
        //设置为rejected状态
        updateInfoStatus(businessId, ContractStatusEnum.REJECTED.getCode());
    }

    /**
     * apply only starts the flow; the contract status is not changed here.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean apply(Long businessId, TaskDTO param) {
        log.info(" CONTRACT_TERMINATED apply {}", param);
        workflowUtil.start(param);
        return true;
    }

    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
        return contractService.convertFlowInstanceExtDto(businessId, ApprovalSubTypeEnum.KA_CONTRACT_TERMINATED_APPLY);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean revoke(Long businessId, TaskDTO param) {
        log.info(" CONTRACT_TERMINATED REVOKE {}", param);
        workflowUtil.revoke(param);
        // The flow is revoked before the contract is reverted, so a revoke failure leaves the
        // contract untouched.
        updateInfoStatus(businessId, ContractStatusEnum.REVOKE.getCode());
        return true;
    }

    public Boolean complete(List<TaskDTO> taskDTOList, Boolean pass) {
        log.info(" CONTRACT_TERMINATED REVOKE {} {}", taskDTOList, pass);
        ImmutablePair<Boolean, String> data;
        // A null pass counts as a rejection, because only Boolean.TRUE selects batchComplete.
        if (Boolean.TRUE.equals(pass)) {
            data = workflowUtil.batchComplete(taskDTOList);
        } else {
            data = workflowUtil.batchReject(taskDTOList);
        }
        // The left flag of the returned pair is negated before Asserts.fail, and its right value
        // is passed as the message.
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }
}
