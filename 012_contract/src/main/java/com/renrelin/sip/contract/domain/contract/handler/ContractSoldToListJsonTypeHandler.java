/*
 * Passes ContractSoldToListDTO to JacksonArrayTypeHandler as the element class. The constructor's
 * Class argument is ignored.
 */
package com.renrelin.sip.contract.domain.contract.handler;

import com.renrelin.sip.contract.dto.ContractSoldToListDTO;
import com.renrelin.sip.handler.JacksonArrayTypeHandler;

/**
 * 销售机构范围列表dto
 */
public class ContractSoldToListJsonTypeHandler extends JacksonArrayTypeHandler {
    @SuppressWarnings("unused")
    public ContractSoldToListJsonTypeHandler(Class<?> type) {
        super(ContractSoldToListDTO.class);
    }
}
