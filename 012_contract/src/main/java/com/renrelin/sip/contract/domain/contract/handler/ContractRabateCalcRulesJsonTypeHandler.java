/*
 * Binds JacksonObjectTypeHandler to ContractRabateCalcRulesDto. The constructor never uses its
 * Class argument, and the annotation suppresses the warning about it.
 */
package com.renrelin.sip.contract.domain.contract.handler;

import com.renrelin.sip.closure.domain.closure.handler.JacksonObjectTypeHandler;
import com.renrelin.sip.contract.dto.ContractRabateCalcRulesDto;

public class ContractRabateCalcRulesJsonTypeHandler extends JacksonObjectTypeHandler {
    @SuppressWarnings("unused")
    public ContractRabateCalcRulesJsonTypeHandler(Class<?> type) {
        super(ContractRabateCalcRulesDto.class);
    }
}
