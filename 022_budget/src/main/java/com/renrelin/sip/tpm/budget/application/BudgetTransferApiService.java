/*
 * Declares save, info and delete for one record type; save returns a Long, while info and delete
 * each take a Long business id.
 */
package com.renrelin.sip.tpm.budget.application;

import com.renrelin.sip.tpm.budget.dto.BudgetTransferSaveDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetTransferInfoVO;

public interface BudgetTransferApiService {
    Long save(BudgetTransferSaveDTO budgetTransferSaveDTO);

    BudgetTransferInfoVO info(Long businessId);

    Boolean delete(Long businessId);
}
