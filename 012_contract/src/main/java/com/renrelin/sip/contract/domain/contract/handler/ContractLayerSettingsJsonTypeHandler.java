/*
 * Binds JacksonObjectTypeHandler to ContractLayerSettingsDto. The constructor's Class argument is
 * never used, and the unused-parameter warning is suppressed.
 */
package com.renrelin.sip.contract.domain.contract.handler;

import com.renrelin.sip.closure.domain.closure.handler.JacksonObjectTypeHandler;
import com.renrelin.sip.contract.dto.ContractLayerSettingsDto;

public class ContractLayerSettingsJsonTypeHandler extends JacksonObjectTypeHandler
{
    @SuppressWarnings("unused")
    public ContractLayerSettingsJsonTypeHandler(Class<?> type) {
        super(ContractLayerSettingsDto.class);
    }
}
