/*
 * Hands ContractAccrualJsonDto.class to JacksonObjectTypeHandler, whatever class the constructor
 * receives.
 */
package com.renrelin.sip.closure.domain.closure.handler;

import com.renrelin.sip.closure.dto.ContractAccrualJsonDto;

public class ContractAccrualJsonTypeHandler extends JacksonObjectTypeHandler {
    public ContractAccrualJsonTypeHandler(Class<?> type) {
        super(ContractAccrualJsonDto.class);
    }
}
