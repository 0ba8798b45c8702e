/*
 * Spring service subclass of the base client service; its only change is that controlLevel writes
 * a log line before delegating.
 */
package com.renrelin.sip.budget.application.bu3307;

import com.renrelin.sip.tpm.budget.application.Impl.BudgetClientApiServiceImpl;
import com.renrelin.sip.tpm.budget.vo.SelectVO;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class Bu3307BudgetClientApiServiceImpl extends BudgetClientApiServiceImpl {

    /**
     * Returns the parent's list unchanged, so empty or failing lookups behave exactly as the
     * parent's do.
     */
    @Override
    public List<SelectVO> controlLevel() {
        log.info("Budget-Bu3007重新定义该接口");
        return super.controlLevel();
    }
}
