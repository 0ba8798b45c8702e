/*
 * Spring service subclass of the base append service; it overrides only info, which writes a fixed
 * log line and then delegates to the parent.
 */
package com.renrelin.sip.budget.application.bu3307;

import com.renrelin.sip.tpm.budget.application.Impl.BudgetAppendApiServiceImpl;
import com.renrelin.sip.tpm.budget.vo.BudgetAppendInfoVO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class Bu3307BudgetAppendApiServiceImpl extends BudgetAppendApiServiceImpl {

    /**
     * Passes the id to super.info unchanged and returns its result as is, so lookup, null handling
     * and errors all come from the parent.
     */
    @Override
    public BudgetAppendInfoVO info(Long id) {
        log.info("Budget-Bu3007重新定义该接口");
        return super.info(id);
    }
}
