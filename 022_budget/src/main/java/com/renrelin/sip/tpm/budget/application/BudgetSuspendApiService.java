/*
 * Declares one attachment update that takes a BudgetAllBusinessDTO and returns a Long.
 */
package com.renrelin.sip.tpm.budget.application;

import com.renrelin.sip.tpm.budget.dto.BudgetAllBusinessDTO;

public interface BudgetSuspendApiService {
    Long updateAttachmentFile(BudgetAllBusinessDTO budgetAllBusinessDTO);
}
