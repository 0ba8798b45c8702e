/*
 * Spring service subclass of the base refund service; it overrides only year, which writes a log
 * line before calling the parent.
 */
package com.renrelin.sip.budget.application.bu3307;

import com.renrelin.sip.dataCenter.vo.CommonVO;
import com.renrelin.sip.tpm.budget.application.Impl.BudgetRefundApiServiceImpl;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class Bu3307BudgetRefundApiServiceImpl extends BudgetRefundApiServiceImpl {

    /**
     * Returns the parent's year list unchanged, with no filtering or copying here.
     */
    @Override
    public List<CommonVO> year() {
        log.info("Budget-Bu3007重新定义该接口");
        return super.year();
    }
}
