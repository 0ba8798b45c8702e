/*
 * Passes ContractThresholdLevelSettingDto to JacksonArrayTypeHandler as the element class. The
 * constructor never uses its Class argument, and its warning is suppressed.
 */
package com.renrelin.sip.contract.domain.contract.handler;

import com.renrelin.sip.contract.dto.ContractThresholdLevelSettingDto;
import com.renrelin.sip.handler.JacksonArrayTypeHandler;

public class ContractThresholdLevelListJsonTypeHandler extends JacksonArrayTypeHandler {
    @SuppressWarnings("unused")
    public ContractThresholdLevelListJsonTypeHandler(Class<?> type) {
        super(ContractThresholdLevelSettingDto.class);
    }
}
