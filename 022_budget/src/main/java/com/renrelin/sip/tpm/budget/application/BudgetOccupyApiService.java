/*
 * Declares two batch calls over one List of BudgetOccupyTsDTO: occupy answers Boolean, and
 * getAvailableTs returns control-verify VOs.
 */
package com.renrelin.sip.tpm.budget.application;

import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsControlVerifyVO;

import java.util.List;

public interface BudgetOccupyApiService {

    Boolean occupy(List<BudgetOccupyTsDTO> dataList);

    List<BudgetAvailableTsControlVerifyVO> getAvailableTs(List<BudgetOccupyTsDTO> dataList);
}
