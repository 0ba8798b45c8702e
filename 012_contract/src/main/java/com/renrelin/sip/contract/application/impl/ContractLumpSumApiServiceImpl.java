/*
 * Application-layer operations for lump-sum contract records, mostly handed to
 * ContractLumpsumService, with logic of its own in three places. save totals the term amounts into
 * the header before persisting. apply and revoke check the record's status, pick a workflow
 * business type from its KAC type, and call a strategy chosen by that type and the tenant prefix.
 * updateAttachmentFile changes attachments only on suspended records. apply saves the submitter
 * and new status to the record before it starts the workflow call.
 */
package com.renrelin.sip.contract.application.impl;

import com.renrelin.sip.base.service.BaseApplicationService;
import com.renrelin.sip.contract.application.ContractLumpSumApiService;
import com.renrelin.sip.contract.domain.contract.entity.ContractLumpsumInfo;
import com.renrelin.sip.contract.domain.contract.service.ContractLumpsumService;
import com.renrelin.sip.contract.dto.ContractLumpsumDto;
import com.renrelin.sip.contract.dto.ContractLumpsumTermsDto;
import com.renrelin.sip.contract.dto.ContractLumpsumTermsExportDTO;
import com.renrelin.sip.contract.dto.query.ContractLumpsumQueryDTO;
import com.renrelin.sip.contract.enums.ContractLumpSumStatusEnum;
import com.renrelin.sip.contract.enums.ContractStatusEnum;
import com.renrelin.sip.contract.enums.KacTypeEnum;
import com.renrelin.sip.contract.vo.vo.ContractLumpsumInfoVO;
import com.renrelin.sip.contract.vo.ContractLumpsumTermsVo;
import com.renrelin.sip.contract.vo.ContractLumpsumVo;
import com.renrelin.sip.dto.TaskDTO;
import com.renrelin.sip.model.TokenUser;
import com.renrelin.sip.strategy.WorkflowContextStrategy;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ContractLumpSumApiServiceImpl extends BaseApplicationService implements ContractLumpSumApiService {

    @Resource
    private ContractLumpsumService contractLumpsumService;
    @Resource
    private WorkflowContextStrategy workflowContextStrategy;



    @Override
    public List<ContractLumpsumVo> pageList(ContractLumpsumQueryDTO query) {
        return contractLumpsumService.pageList(query);
    }

    @Override
    public ContractLumpsumInfoVO queryInfoById(Long id) {
        return contractLumpsumService.queryInfoById(id);
    }

    @Override
    public ContractLumpsumInfo save(ContractLumpsumDto contractLumpsumDto) {
        // Validation runs on the DTO as received, before the header's applyAmount is replaced by
        // the computed total below.
        contractLumpsumService.checkData(contractLumpsumDto);
        // The header amount is the sum of the term amounts, with null amounts skipped: terms of
        // 100, null and 50.5 give 150.5, and an empty term list gives 0.
        BigDecimal totalAmount = contractLumpsumDto.getContractLumpsumTerms().stream()
                .map(ContractLumpsumTermsDto::getApplyAmount)
                .filter(Objects::nonNull)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        contractLumpsumDto.getContractLumpsumInfo().setApplyAmount(totalAmount);
        return contractLumpsumService.save(contractLumpsumDto);
    }

    @Override
    public Boolean deleteInfo(Long id) {

        // Reports success only when the service's delete count is above zero.
        return contractLumpsumService.deleteInfo(id) > 0;
    }

    @Override
    public Boolean apply(Long id) {
        ContractLumpsumInfo contractLumpsumInfo = contractLumpsumService.getById(id);
        Asserts.fail(contractLumpsumInfo == null, "提交记录不存在");
        // Only OPEN or REJECTED records may be submitted, so a rejected record can be submitted
        // again.
        Asserts.fail(!Arrays.asList(ContractLumpSumStatusEnum.OPEN.getCode(), ContractLumpSumStatusEnum.REJECTED.getCode()).contains(contractLumpsumInfo.getStatus()), "单据状态不能提交");
        String businessType;
        // KA_CONTRACT records go through the CONTRACT_FIX workflow; every other KAC type,
        // including a null one, goes through REBATE_FIX.
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(contractLumpsumInfo.getKacType())) {
            businessType = "CONTRACT_FIX";
        }else {
            businessType = "REBATE_FIX";
        }
        // The record is stamped with the current user and time, marked WAITING, and saved before
        // the workflow call, so the workflow starts from the updated record.
        TokenUser tokenUser =getTokenUser();
        contractLumpsumInfo.setCommitBy(tokenUser.getUserId());
        contractLumpsumInfo.setCommitUser(tokenUser.getUserName());
        contractLumpsumInfo.setCommitDate(LocalDateTime.now());
        contractLumpsumInfo.setStatus(ContractStatusEnum.WAITING.getCode());
        contractLumpsumService.updateById(contractLumpsumInfo);
        TaskDTO taskDTO = new TaskDTO(businessType, id);
        // The strategy is looked up by business type and tenant prefix, and its result becomes
        // this method's return value.
        return workflowContextStrategy.workflowStrategy(taskDTO.getBusinessType(), getTenantPrefix()).apply(id, taskDTO);
    }

    @Override
    public Boolean revoke(Long id) {
        ContractLumpsumInfo contractLumpsumInfo = contractLumpsumService.getById(id);
        Asserts.fail(contractLumpsumInfo == null, "提交记录不存在");
        // Only a PENDING record can be revoked; unlike apply, revoke makes no change to the record
        // itself before calling the workflow.
        Asserts.fail(!Arrays.asList(ContractLumpSumStatusEnum.PENDING.getCode()).contains(contractLumpsumInfo.getStatus()), "单据状态不能撤销");
        String businessType;
        if (KacTypeEnum.KA_CONTRACT.getCode().equals(contractLumpsumInfo.getKacType())) {
            businessType = "CONTRACT_FIX";
        }else {
            businessType = "REBATE_FIX";
        }
        TaskDTO taskDTO = new TaskDTO(businessType, id);
        return workflowContextStrategy.workflowStrategy(taskDTO.getBusinessType(), getTenantPrefix()).revoke(id, taskDTO);
    }

    @Override
    public void exportTemplate(ContractLumpsumTermsExportDTO dto, HttpServletResponse response) {
        contractLumpsumService.exportTemplate(dto,response);
    }

    @Override
    public List<ContractLumpsumTermsVo> importData(ContractLumpsumTermsExportDTO dto) {

        return contractLumpsumService.importData(dto);
    }

    @Override
    public List<ContractLumpsumInfoVO> canApplyContractLumpsumInfo(ContractLumpsumTermsExportDTO dto) {

        return contractLumpsumService.canApplyContractLumpsumInfo(dto);
    }

    @Override
    public ContractLumpsumInfo updateAttachmentFile(ContractLumpsumDto contractLumpsumDto) {

        ContractLumpsumInfo entity = contractLumpsumService.getById(contractLumpsumDto.getContractLumpsumInfo().getId());
        // Attachments may change only on a SUSPEND record; a missing record or any other status
        // goes to Asserts.fail. Only attachmentFileIds is copied from the DTO, so every other
        // stored field keeps its value.
        if (entity==null||!entity.getStatus().equals(ContractLumpSumStatusEnum.SUSPEND.getCode())){
            Asserts.fail("权限异常");
        }
        entity.setAttachmentFileIds(contractLumpsumDto.getContractLumpsumInfo().getAttachmentFileIds());
        contractLumpsumService.updateById(entity);
        return entity;
    }
}
