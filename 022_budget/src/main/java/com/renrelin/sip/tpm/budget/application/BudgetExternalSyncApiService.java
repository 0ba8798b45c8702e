/*
 * Declares one sync call mapping an ExternalBudgetSyncDTO to an ExternalBudgetSyncVO; its argument
 * carries Jakarta @Valid.
 */
package com.renrelin.sip.tpm.budget.application;

import com.renrelin.sip.tpm.budget.dto.ExternalBudgetSyncDTO;
import com.renrelin.sip.tpm.budget.vo.ExternalBudgetSyncVO;

import jakarta.validation.Valid;

public interface BudgetExternalSyncApiService {

    ExternalBudgetSyncVO sync(@Valid ExternalBudgetSyncDTO dto);
}
