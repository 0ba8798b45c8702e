/*
 * Declares save, info and delete for one record type; save returns a Long, while info and delete
 * each take a Long business id.
 */
package com.renrelin.sip.tpm.budget.application;

import com.renrelin.sip.tpm.budget.dto.BudgetAppendSaveDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAppendInfoVO;

public interface BudgetAppendApiService {
    Long save(BudgetAppendSaveDTO budgetAppendSaveDTO);

    BudgetAppendInfoVO info(Long businessId);

    Boolean delete(Long businessId);
}
