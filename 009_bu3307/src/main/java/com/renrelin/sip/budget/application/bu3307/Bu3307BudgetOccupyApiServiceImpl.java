/*
 * Spring service subclass of the base occupy service; it overrides only getAvailableTs, which
 * writes a fixed log line and then delegates to the parent.
 */
package com.renrelin.sip.budget.application.bu3307;

import com.renrelin.sip.tpm.budget.application.Impl.BudgetOccupyApiServiceImpl;
import com.renrelin.sip.tpm.budget.dto.BudgetOccupyTsDTO;
import com.renrelin.sip.tpm.budget.vo.BudgetAvailableTsControlVerifyVO;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class Bu3307BudgetOccupyApiServiceImpl extends BudgetOccupyApiServiceImpl {

    /**
     * Hands the DTO list to super.getAvailableTs unchanged, so the returned verify list and the
     * handling of null or empty input are the parent's.
     */
    @Override
    public List<BudgetAvailableTsControlVerifyVO> getAvailableTs(List<BudgetOccupyTsDTO> budgetOccupyTsDTOS) {
        log.info("Budget-Bu3007重新定义该接口");
        return super.getAvailableTs(budgetOccupyTsDTOS);
    }
}
