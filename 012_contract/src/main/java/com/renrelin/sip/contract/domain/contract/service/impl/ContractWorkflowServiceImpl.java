/*
 * Runs the approval workflow for a contract application or change, called with the contract's
 * primary key. apply starts the flow, revoke cancels it and reopens the contract, and complete
 * approves or rejects tasks in batch. Approve, reject and revoke all go through updateInfoStatus.
 * On approval that method makes this contract the only enabled, calculating one for its kacCode
 * and clears the isNew flags on its sales targets and terms. After saving, it runs the term change
 * comparison.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractSalesTargetMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.service.ContractCalculationGapService;
import com.renrelin.sip.contract.domain.contract.service.ContractService;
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
import org.springframework.util.CollectionUtils;

/**
 * 合同工作流
 */
@Slf4j
@Service("CONTRACT")
public class ContractWorkflowServiceImpl extends BaseApplicationService implements WorkflowService {

    @Resource
    private WorkflowUtil workflowUtil;
    @Resource
    private ContractInfoMapper contractInfoMapper;
    @Resource
    private ContractSalesTargetMapper contractSalesTargetMapper;
    @Resource
    private ContractTermsMapper contractTermsMapper;
    @Resource
    private ContractCalculationGapService contractCalculationGapService;
    @Resource
    private ContractService contractService;
    @Resource
    private BusinessZoneProperties businessZoneProperties;

    /**
     * Login URL from the tpm.login.url property, sent as the url entry in each notification email.
     */
    @Value("${tpm.login.url}")
    private String tpmUrl;

    /**
     * Builds the approval email variables from the contract row and the task. It fails on the
     * first getter if the business key finds no contract.
     */
    public Object getEmailVariableByBusinessId(TaskDTO task) {
        ContractInfo contractInfo = contractInfoMapper.selectById(task.getBusinessKey());
        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        Map<String, Object> param = new HashMap<>();
        // A zone id with no entry in the BiMap becomes an empty name.
        param.put("businessZoneName", buNameMap.getOrDefault(contractInfo.getBusinessZoneId(), ""));
        param.put("code", contractInfo.getKacCode());
        param.put("name", contractInfo.getKacName());
        param.put("type", ApprovalSubTypeEnum.KA_CONTRACT_APPLY.getMessage());
        // Null or blank group names are normalised to "".
        param.put("customerGroupName", StringUtils.isNotBlank(contractInfo.getCustomerGroupName())?contractInfo.getCustomerGroupName():"");
        param.put("applyUserName", contractInfo.getCommitUser());
        param.put("applyTime", contractInfo.getCommitDate());
        param.put("approvalUserName",task.getAssigneeUserName());
        param.put("approvalTime",task.getApprovalTime());
        param.put("remark",task.getRemark());
        param.put("sendTime", LocalDate.now());
        param.put("url", tpmUrl);
        return param;
    }

    /**
     * Moves the contract to the state for the given workflow status and saves it. Every status
     * except revoke is stored exactly as passed.
     */
    private void updateInfoStatus(Long businessId, String status) {
        ContractInfo contractInfo=contractInfoMapper.selectById(businessId);
        if (ContractStatusEnum.REVOKE.getCode().equalsIgnoreCase(status)) {
            // Revoking a contract whose current status is "Approved" (any case), or whose
            // isChanged is true, reopens it as RE_OPEN. A null isChanged counts as false. Example:
            // a draft with isChanged null goes to OPEN, and an approved contract under change goes
            // to RE_OPEN.
            if (StringUtils.equalsIgnoreCase(contractInfo.getStatus(),"Approved") || (contractInfo.getIsChanged()!=null && contractInfo.getIsChanged())) {
                contractInfo.setStatus(ContractStatusEnum.RE_OPEN.getCode());
          }else{
                contractInfo.setStatus(ContractStatusEnum.OPEN.getCode());
          }
        }else {
            contractInfo.setStatus(status);
        }
        // The query excludes this contract's id, so only its siblings with the same kacCode are
        // disabled and taken out of calculation.
        if (ContractStatusEnum.APPROVED.getCode().equalsIgnoreCase(status)) {
            //修改旧合同为不可用状态
            List<ContractInfo> contractInfoList = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery().
                    eq(ContractInfo::getKacCode,contractInfo.getKacCode()).ne(ContractInfo::getId,contractInfo.getId()));
            // Each sibling is saved separately, under the current token user.
            if(ObjectUtil.isNotEmpty(contractInfoList)){
                contractInfoList.forEach(x->{
                    x.setIsEnable(0);
                    x.setIsCalculate(0);
                    contractInfoMapper.saveOrUpdate(x,getTokenUser());
                });
            }
            // Only the approved contract stays enabled and calculating for this kacCode.
            contractInfo.setIsEnable(1);
            contractInfo.setIsCalculate(1);
            //更新合同下sales target及合同期限的isNew=0
            updateIsNew(contractInfo);
        }
        // Saved before termChangeCompare so the comparison runs after the approved status and
        // flags are written.
        contractInfoMapper.saveOrUpdate(contractInfo,getTokenUser());
        //计算变更对比
        if (ContractStatusEnum.APPROVED.getCode().equalsIgnoreCase(status)) {
            // Runs only for approval and receives the in-memory contract that was just saved.
            contractCalculationGapService.termChangeCompare(contractInfo);
        }
    }

    /**
     * Clears isNew on every sales target and term linked to the contract, saving each row one at a
     * time. Empty lists are skipped.
     */
    private void updateIsNew(ContractInfo contractInfo) {
        List<ContractSalesTarget> contractSalesTargets = contractSalesTargetMapper.selectList(Wrappers.<ContractSalesTarget>lambdaQuery()
                .eq(ContractSalesTarget::getContractId, contractInfo.getId()));
        if(!CollectionUtils.isEmpty(contractSalesTargets)){
            for(ContractSalesTarget salesTarget:contractSalesTargets){
                salesTarget.setIsNew(Boolean.FALSE);
                contractSalesTargetMapper.saveOrUpdate(salesTarget, getTokenUser());
            }
        }
        List<ContractTerms> contractTerms = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery()
                .eq(ContractTerms::getContractId, contractInfo.getId()));
        if(!CollectionUtils.isEmpty(contractTerms)){
            for(ContractTerms contractTerm:contractTerms){
                contractTerm.setIsNew(Boolean.FALSE);
                contractTermsMapper.saveOrUpdate(contractTerm, getTokenUser());
            }
        }
    }

    /**
     * Approval callback; the whole status and flag change happens in updateInfoStatus.
     */
    public void updateStatusWhenApproved(Long businessId, TaskDTO param) {
        //设置状态approved
        updateInfoStatus(businessId, ContractStatusEnum.APPROVED.getCode());
    }

    /**
     * Rejection callback; the rejected code is stored as the status with no flag changes.
     */
    public void updateStatusWhenRejected(Long businessId, TaskDTO param) {
        //设置为rejected状态
        updateInfoStatus(businessId, ContractStatusEnum.REJECTED.getCode());
    }

    @Override
    public Boolean apply(Long businessId, TaskDTO param) {
        workflowUtil.start(param);
        return true;
    }

    public FlowInstanceExtDto convertFlowInstanceExtDto(Long businessId) {
        // Builds the flow instance payload through ContractService with the contract-apply
        // subtype.
        return contractService.convertFlowInstanceExtDto(businessId, ApprovalSubTypeEnum.KA_CONTRACT_APPLY);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean revoke(Long businessId, TaskDTO param) {
        workflowUtil.revoke(param);
        // Called after the flow is revoked, so a revoke failure leaves the contract in its current
        // status.
        updateInfoStatus(businessId, ContractStatusEnum.REVOKE.getCode());
        return true;
    }

    public Boolean complete(List<TaskDTO> taskDTOList, Boolean pass) {
        ImmutablePair<Boolean, String> data;
        // Only Boolean.TRUE completes the tasks; false or null rejects them.
        if (Boolean.TRUE.equals(pass)) {
            data = workflowUtil.batchComplete(taskDTOList);
        } else {
            data = workflowUtil.batchReject(taskDTOList);
        }
        // Asserts.fail receives the negated left flag of the batch result, with its right value as
        // the message.
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }
}
