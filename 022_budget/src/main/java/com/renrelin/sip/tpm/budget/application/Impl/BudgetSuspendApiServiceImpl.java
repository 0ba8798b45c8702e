/*
 * Lets the attachment list of a budget business document be replaced, but only while that document
 * is in the suspend status. The record is loaded by id and its status is compared
 * case-insensitively with the SUSPEND code. The stored file ids are then overwritten with the
 * DTO's value, and the record is written back by id. The method returns the record's id.
 */
package com.renrelin.sip.tpm.budget.application.Impl;

import com.renrelin.sip.enums.BusinessErrorCode;
import com.renrelin.sip.tpm.budget.application.BudgetSuspendApiService;
import com.renrelin.sip.tpm.budget.domain.allBusiness.entity.BudgetAllBusiness;
import com.renrelin.sip.tpm.budget.domain.allBusiness.service.BudgetAllBusinessService;
import com.renrelin.sip.tpm.budget.dto.BudgetAllBusinessDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetStatusEnum;
import com.renrelin.sip.utils.Asserts;

import jakarta.annotation.Resource;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class BudgetSuspendApiServiceImpl implements BudgetSuspendApiService {

    @Resource
    private BudgetAllBusinessService budgetAllBusinessService;

    @Override
    public Long updateAttachmentFile(BudgetAllBusinessDTO budgetAllBusinessDTO) {
        BudgetAllBusiness budgetAllBusiness = budgetAllBusinessService.getById(budgetAllBusinessDTO.getId());
        // 仅允许修改挂起状态单据的附件
        if (Objects.isNull(budgetAllBusiness) || !StringUtils.equalsIgnoreCase(budgetAllBusiness.getStatus(), BudgetStatusEnum.SUSPEND.getCode())) {
            // A missing record and a record in any status other than suspend both report the same
            // ACCESS_ERROR, so callers cannot tell which case occurred.
            Asserts.fail(BusinessErrorCode.ACCESS_ERROR);
        }
        // The DTO's fileIds replace the stored value outright rather than being merged with it.
        budgetAllBusiness.setFileIds(budgetAllBusinessDTO.getFileIds());
        budgetAllBusinessService.updateById(budgetAllBusiness);
        return budgetAllBusiness.getId();
    }
}
