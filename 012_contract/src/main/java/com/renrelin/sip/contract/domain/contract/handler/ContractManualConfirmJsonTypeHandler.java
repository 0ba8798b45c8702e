/*
 * Passes ContractManualConfirmRulesDto to JacksonArrayTypeHandler as the element class. The Class
 * argument given to the constructor is discarded.
 */
package com.renrelin.sip.contract.domain.contract.handler;

import com.renrelin.sip.contract.dto.ContractManualConfirmRulesDto;
import com.renrelin.sip.handler.JacksonArrayTypeHandler;

public class ContractManualConfirmJsonTypeHandler extends JacksonArrayTypeHandler {
    @SuppressWarnings("unused")
    public ContractManualConfirmJsonTypeHandler(Class<?> type) {
        super(ContractManualConfirmRulesDto.class);
    }
}
