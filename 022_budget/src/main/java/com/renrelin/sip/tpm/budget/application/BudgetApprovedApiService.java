/*
 * Declares approval operations that each take a String type selector first. apply and revoke work
 * on a business id, apply also taking a reason, while pass and reject take an approval DTO; all
 * four answer Boolean. budgetType returns CommonVO options, and approvePage pages results for a
 * query DTO.
 */
package com.renrelin.sip.tpm.budget.application;

import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.tpm.budget.dto.BudgetApprovalDTO;
import com.renrelin.sip.tpm.budget.dto.query.BudgetApprovedQueryDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAllBusinessApprovalVO;
import com.renrelin.sip.vo.PageResult;

import java.util.List;

public interface BudgetApprovedApiService {

    /**
     * The reason travels as a plain String next to the business id.
     */
    Boolean apply(String type, Long businessId, String reason);

    Boolean revoke(String type, Long businessId);

    Boolean pass(String type, BudgetApprovalDTO budgetApprovalDTO);

    Boolean reject(String type, BudgetApprovalDTO budgetApprovalDTO);

    List<CommonVO> budgetType();

    PageResult<BudgetAllBusinessApprovalVO> approvePage(BudgetApprovedQueryDTO queryDTO);
}
