/*
 * Declares save, info and delete for one record type; save returns a Long, while info and delete
 * each take a Long business id.
 */
package com.renrelin.sip.tpm.budget.application;

import com.renrelin.sip.tpm.budget.dto.BudgetModifiedSaveDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetModifiedInfoVO;

public interface BudgetModifiedApiService {
    Long save(BudgetModifiedSaveDTO budgetModifiedSaveDTO);

    BudgetModifiedInfoVO info(Long businessId);

    Boolean delete(Long businessId);
}
