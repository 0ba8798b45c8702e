/*
 * Passes RebateThresholdLevelSettingDto to JacksonArrayTypeHandler as the element class. The
 * constructor never uses its Class argument, and its warning is suppressed.
 */
package com.renrelin.sip.contract.domain.contract.handler;

import com.renrelin.sip.contract.dto.RebateThresholdLevelSettingDto;
import com.renrelin.sip.handler.JacksonArrayTypeHandler;

public class RebateThresholdLevelListJsonTypeHandler extends JacksonArrayTypeHandler {
    @SuppressWarnings("unused")
    public RebateThresholdLevelListJsonTypeHandler(Class<?> type) {
        super(RebateThresholdLevelSettingDto.class);
    }
}
