/*
 * Drives the approval workflow for a rebate contract, registered as the REBATE bean of
 * WorkflowService. WorkflowUtil starts, batch-completes, batch-rejects and revokes the flow, while
 * updateInfoStatus writes the approval, rejection and revocation results. An approval makes this
 * contract the only enabled and calculated one for its KAC code and generates manual rebate
 * confirmations. It also marks the contract's terms as no longer new and then runs a term change
 * comparison. getEmailVariableByBusinessId supplies the notification email values.
 */
package com.renrelin.sip.contract.domain.contract.service.impl;

import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.renrelin.mp.flow.api.instance.dto.FlowInstanceExtDto;
import com.renrelin.sip.base.entity.EntityImpl;
import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.config.BusinessZoneProperties;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfo;
import com.renrelin.sip.contract.domain.contract.entity.ContractTerms;
import com.renrelin.sip.contract.domain.contract.repository.ContractInfoMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractSalesTargetMapper;
import com.renrelin.sip.contract.domain.contract.repository.ContractTermsMapper;
import com.renrelin.sip.contract.domain.contract.service.BuilderManualConfirmsService;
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

@Slf4j
@Service("REBATE")
public class ContractRebateWorkflowServiceImpl  extends BaseApplicationService implements WorkflowService {

    @Resource
    private  WorkflowUtil workflowUtil;

    @Resource
    private ContractInfoMapper contractInfoMapper;
    @Resource
    private ContractTermsMapper contractTermsMapper;

    @Resource
    private ContractSalesTargetMapper contractSalesTargetMapper;

    @Resource
    private BuilderManualConfirmsService builderManualConfirmsService;

    @Resource
    private ContractCalculationGapService contractCalculationGapService;


    @Resource
    private BusinessZoneProperties businessZoneProperties;

    @Resource
    private ContractService contractService;

    /**
     * Login address put under the url key of each email variable map.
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
        map.put("type", ApprovalSubTypeEnum.DT_REBATE_APPLY.getMessage());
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
     * Loads the contract, sets its status from the outcome, applies the approval side effects and
     * saves it. Only after that save does it run the term change comparison for approvals. Status
     * codes are compared case-insensitively.
     */
    private void updateInfoStatus(Long businessId,String status) {
        ContractInfo contractInfo = contractInfoMapper.selectById(businessId);
        // Revocation never stores the REVOKE code. A contract whose current status is the literal
        // Approved in any letter case, or whose isChanged is true, returns to RE_OPEN. Any other
        // status with isChanged null or false returns to OPEN.
        if (ContractStatusEnum.REVOKE.getCode().equalsIgnoreCase(status)) {
          if(StringUtils.equalsIgnoreCase(contractInfo.getStatus(), "Approved") || (Boolean.TRUE.equals(contractInfo.getIsChanged()))){
              contractInfo.setStatus(ContractStatusEnum.RE_OPEN.getCode());
          }else{
              contractInfo.setStatus(ContractStatusEnum.OPEN.getCode());
          }
        }else{
            // Approved and rejected codes, and any other value, are stored as given.
            contractInfo.setStatus(status);
        }
        if (ContractStatusEnum.APPROVED.getCode().equalsIgnoreCase(status)) {
            // The ne filter leaves this contract out, so only its siblings under the same KAC code
            // are disabled and removed from calculation. With three contracts on one code, two are
            // switched off and this one is set to enabled and calculated.
            List<ContractInfo> contractInfoList = contractInfoMapper.selectList(Wrappers.<ContractInfo>lambdaQuery().eq(ContractInfo::getKacCode, contractInfo.getKacCode())
                    .ne(EntityImpl::getId, contractInfo.getId()));
            if(ObjectUtil.isNotEmpty(contractInfoList)){
                contractInfoList.forEach(x->{x.setIsEnable(0);x.setIsCalculate(0);contractInfoMapper.saveOrUpdate(x,getTokenUser());});
            }
            contractInfo.setIsEnable(1);
            contractInfo.setIsCalculate(1);
            //审批通过之后生成手工返利确认单
            builderManualConfirmsService.generateData(contractInfo);
            //是否新增
            List<ContractTerms> contractTerms = contractTermsMapper.selectList(Wrappers.<ContractTerms>lambdaQuery().eq(ContractTerms::getContractId, contractInfo.getId()));
            // Clears the isNew mark on each term of the contract and saves the terms one by one;
            // an empty term list skips this. The manual confirmation data above is generated from
            // the contract object after its flags are set but before it is saved.
            if (!CollectionUtils.isEmpty(contractTerms)){
                for (ContractTerms contractTerm : contractTerms) {
                    contractTerm.setIsNew(Boolean.FALSE);
                    contractTermsMapper.saveOrUpdate(contractTerm,getTokenUser());
                }
            }
        }
        // This save follows the sibling updates and precedes the comparison below. Revocation and
        // rejection reach this point with only the status changed.
        contractInfoMapper.saveOrUpdate(contractInfo,getTokenUser());

        // termChangeCompare runs for approvals only, after the contract has been written, and
        // receives the same in-memory object.
        if (ContractStatusEnum.APPROVED.getCode().equalsIgnoreCase(status)) {
            contractCalculationGapService.termChangeCompare(contractInfo);
        }
    }


    @Override
    public void updateStatusWhenApproved(Long businessId, TaskDTO dto) {
        // Stores the APPROVED code and triggers every approval side effect; the task DTO is
        // unused.
        updateInfoStatus(businessId,ContractStatusEnum.APPROVED.getCode());
    }

    @Override
    public void updateStatusWhenRejected(Long businessId, TaskDTO dto) {
        // Rejection only stores the REJECTED code, and sibling contracts and terms are left as
        // they are.
        updateInfoStatus(businessId,ContractStatusEnum.REJECTED.getCode());
    }

    @Override
    public Boolean apply(Long businessId, TaskDTO dto) {
        // Starts the flow from the DTO alone. businessId is unused and the contract is not
        // changed.
        workflowUtil.start(dto);
        return true;
    }

    @Override
    public FlowInstanceExtDto convertFlowInstanceExtDto(Long bId) {
        return contractService.convertFlowInstanceExtDto(bId,ApprovalSubTypeEnum.DT_REBATE_APPLY);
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
