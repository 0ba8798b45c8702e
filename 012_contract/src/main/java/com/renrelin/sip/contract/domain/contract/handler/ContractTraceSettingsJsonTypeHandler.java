/*
 * Passes ContractTraceSettingsDto to JacksonArrayTypeHandler as the element class. The constructor
 * ignores its Class argument.
 */
package com.renrelin.sip.contract.domain.contract.handler;

import com.renrelin.sip.contract.dto.ContractTraceSettingsDto;
import com.renrelin.sip.handler.JacksonArrayTypeHandler;

public class ContractTraceSettingsJsonTypeHandler extends JacksonArrayTypeHandler {
    @SuppressWarnings("unused")
    public ContractTraceSettingsJsonTypeHandler(Class<?> type) {
        super(ContractTraceSettingsDto.class);
    }
}
