/*
 * Spring service of callback hooks that do nothing: amountCalculation always returns null and both
 * send methods have empty bodies.
 */
package com.renrelin.sip.contract.domain.contract.service;

import com.renrelin.sip.closure.dto.ContractClosureAmountDto;
import com.renrelin.sip.contract.domain.contract.entity.ContractSalesTarget;
import com.renrelin.sip.contract.dto.ContractRebateManualConfirmExcelDTO;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CallbackService {

    /**
     * 已废弃，始终返回 null
     * @param closureAmountDto
     */
    @Deprecated
    public BigDecimal amountCalculation(ContractClosureAmountDto closureAmountDto) {
        // Callers get no amount and must handle null.
        return null;
    }

    /**
     * Accepts a sales target and performs no action.
     */
    public void sendRebateSalesTarget(ContractSalesTarget contractSalesTarget) {
        // 预留
    }

    public void sendManualConfirm(List<ContractRebateManualConfirmExcelDTO> confirmList) {
        // 预留
    }
}
