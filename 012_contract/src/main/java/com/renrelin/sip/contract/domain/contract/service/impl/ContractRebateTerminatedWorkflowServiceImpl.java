/*
 * Handles the approval workflow for terminating a rebate contract, registered as the
 * REBATE_TERMINATED bean of WorkflowService. apply, complete and revoke hand task DTOs to
 * WorkflowUtil. The approve, reject and revoke outcomes all go through updateInfoStatus, which
 * rewrites the contract's status and its isEnable and isCalculate flags, together with those of
 * other contracts sharing its KAC code. On approval it also turns the contract's terms into
 * accrual records through CalcService. getEmailVariableByBusinessId supplies the values for
 * notification emails.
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

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service("REBATE_TERMINATED")
public class ContractRebateTerminatedWorkflowServiceImpl extends BaseApplicationService implements WorkflowService {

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
     * Login address placed under the url key of every email variable map built here.
     */
    @Value("${tpm.login.url}")
    private String tpmUrl;

    @Override
    public Object getEmailVariableByBusinessId(TaskDTO taskDTO) {
        ContractInfo contractInfo = contractInfoMapper.selectById(taskDTO.getBusinessKey());

        BiMap<Long, String> buNameMap = businessZoneProperties.getBuNameMap();
        Map<String, Object> map = new HashMap<>();
        //业务区域名称
        map.put("businessZoneName", buNameMap.getOrDefault(contractInfo.getBusinessZoneId(), ""));
        //KAC编号
        map.put("code", contractInfo.getKacCode());
        //KAC名称
        map.put("name", contractInfo.getKacName());
        //申请类型
        map.put("type", ApprovalSubTypeEnum.DT_REBATE_TERMINATED_APPLY.getMessage());
        //申请人
        map.put("applyUserName", contractInfo.getCommitUser());
        //申请时间
        map.put("applyTime", contractInfo.getCommitDate());
        //审批人
        map.put("approvalUserName", taskDTO.getAssigneeUserName());
        //审批时间
        map.put("approvalTime", taskDTO.getApprovalTime());
        //审批意见
        map.put("remark", taskDTO.getRemark());
        //发送时间
        map.put("sendTime", LocalDate.now());
        //登录地址
        map.put("url", tpmUrl);
        return map;
    }

    /**
     * Applies a workflow outcome to the contract, saves it and returns the entity. Each status is
     * matched case-insensitively against the enum codes, and PENDING, REVOKE, REJECTED and
     * APPROVED each have a branch. Any other value only re-saves the record unchanged.
     */
    private ContractInfo updateInfoStatus(Long businessId,String status) {
        ContractInfo contractInfo = contractInfoMapper.selectById(businessId);
        if (ContractStatusEnum.PENDING.getCode().equalsIgnoreCase(status)) {
            contractInfo.setStatus(ContractStatusEnum.PENDING.getCode());
        }
        // A revoked or rejected termination stores that code and disables this contract. It then
        // enables again every contract with the same KAC code that is still marked for calculation
        // but disabled. If this contract matches that query it is enabled inside the loop, but the
        // save at the end writes this object with isEnable 0 last, so it stays disabled.
        if (ContractStatusEnum.REVOKE.getCode().equalsIgnoreCase(status)||ContractStatusEnum.REJECTED.getCode().equalsIgnoreCase(status)) {
            contractInfo.setStatus(status);
            contractInfo.setIsEnable(0);
            List<ContractInfo> contractInfoList = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery()
                    .eq(ContractInfo::getKacCode,contractInfo.getKacCode())
                    .eq(ContractInfo::getIsCalculate,1).eq(ContractInfo::getIsEnable,0));
            if(ObjectUtil.isNotEmpty(contractInfoList)){
                contractInfoList.forEach(x->{x.setIsEnable(1);contractInfoMapper.saveOrUpdate(x,getTokenUser());});
            }
        }
        // An approved termination stores TERMINATED rather than the approved code. The query has
        // no id filter, so this contract is switched off along with every sibling and then
        // switched back on in memory. Because the final save runs after the loop, three contracts
        // under one KAC code end with only this one at isEnable 1 and isCalculate 1.
        if (ContractStatusEnum.APPROVED.getCode().equalsIgnoreCase(status)) {
            contractInfo.setStatus(ContractStatusEnum.TERMINATED.getCode());

            List<ContractInfo> contractInfoList = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery()
                    .eq(ContractInfo::getKacCode,contractInfo.getKacCode()));
            if(ObjectUtil.isNotEmpty(contractInfoList)){
                contractInfoList.forEach(x->{x.setIsEnable(0);x.setIsCalculate(0);contractInfoMapper.saveOrUpdate(x,getTokenUser());});
            }
            contractInfo.setIsEnable(1);
            contractInfo.setIsCalculate(1);
            //审批回调中找到合同信息生成返利计提
            List<ContractTerms> contractTermsList = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery().eq(ContractTerms::getContractId, contractInfo.getId()));
            // Every term of this contract goes to reverseAccrualWorkflow, and the list it returns
            // is what saveAccrual stores. This happens before the final contract save.
            calcService.saveAccrual(calcService.reverseAccrualWorkflow(contractTermsList,null));
        }
        // This is the single write for the target contract in every branch. It must stay after the
        // sibling updates so that this record's flags override any value the loops wrote to it.
        contractInfoMapper.saveOrUpdate(contractInfo,getTokenUser());
        return contractInfo;
    }
    @Override
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        // Approval passes the APPROVED code, which updateInfoStatus turns into TERMINATED; the
        // task DTO is not used.
        updateInfoStatus(businessId,ContractStatusEnum.APPROVED.getCode());
    }

    @Override
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        // The REJECTED code becomes the stored status and also triggers re-enabling of the
        // disabled siblings; the task DTO is unused.
        updateInfoStatus(businessId,ContractStatusEnum.REJECTED.getCode());
    }

    @Override
    public Boolean apply(Long businessId, TaskDTO dto) {
        // Only starts the flow from the DTO. businessId is not used, and the contract status is
        // not changed here.
        workflowUtil.start(dto);
        return true;
    }

    @Override
    public FlowInstanceExtDto convertFlowInstanceExtDto(Long bId) {
        return contractService.convertFlowInstanceExtDto(bId,ApprovalSubTypeEnum.DT_REBATE_TERMINATED_APPLY);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean revoke(Long businessId, TaskDTO dto) {
        workflowUtil.revoke(dto);
        updateInfoStatus(businessId,ContractStatusEnum.REVOKE.getCode());
        return true;
    }

    @Override
    public Boolean complete(List<TaskDTO> taskDTOList, Boolean isApprove) {
        ImmutablePair<Boolean, String> data;
        if (Boolean.TRUE.equals(isApprove)) {
            data = workflowUtil.batchComplete(taskDTOList);
        } else {
            data = workflowUtil.batchReject(taskDTOList);
        }
        Asserts.fail(!data.getLeft(), data.getRight());
        return true;
    }

}
