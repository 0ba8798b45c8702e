/*
 * Passes ContractTermRangeDTO to JacksonArrayTypeHandler as the element class. The constructor's
 * Class argument is ignored.
 */
package com.renrelin.sip.contract.domain.contract.handler;

import com.renrelin.sip.contract.dto.ContractTermRangeDTO;
import com.renrelin.sip.handler.JacksonArrayTypeHandler;

/**
 * 账期名称列表dto
 */
public class ContractTermRangeListJsonTypeHandler extends JacksonArrayTypeHandler {
    @SuppressWarnings("unused")
    public ContractTermRangeListJsonTypeHandler(Class<?> type) {
        super(ContractTermRangeDTO.class);
    }
}
