/*
 * Binds JacksonObjectTypeHandler to ContractSalesReachRulesDto. The constructor never uses its
 * Class argument, and the annotation suppresses the warning about it.
 */
package com.renrelin.sip.contract.domain.contract.handler;

import com.renrelin.sip.closure.domain.closure.handler.JacksonObjectTypeHandler;
import com.renrelin.sip.contract.dto.ContractSalesReachRulesDto;

public class ContractSalesReachRulesJsonTypeHandler extends JacksonObjectTypeHandler {
    @SuppressWarnings("unused")
    public ContractSalesReachRulesJsonTypeHandler(Class<?> type) {
        super(ContractSalesReachRulesDto.class);
    }
}
