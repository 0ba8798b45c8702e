/*
 * Spring service subclass of the base modified-budget service; it overrides only info, which logs
 * a fixed line and then delegates.
 */
package com.renrelin.sip.budget.application.bu3307;

import com.renrelin.sip.tpm.budget.application.Impl.BudgetModifiedApiServiceImpl;
import com.renrelin.sip.tpm.budget.vo.BudgetModifiedInfoVO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class Bu3307BudgetModifiedApiServiceImpl extends BudgetModifiedApiServiceImpl {

    /**
     * Hands the id to super.info unchanged and returns its result as is, so missing ids and errors
     * are handled by the parent.
     */
    @Override
    public BudgetModifiedInfoVO info(Long id) {
        log.info("Budget-Bu3007重新定义该接口");
        return super.info(id);
    }
}
