/*
 * Fixes the element class of JacksonArrayTypeHandler to String and ignores the Class argument the
 * constructor receives.
 */
package com.renrelin.sip.contract.domain.contract.handler;

import com.renrelin.sip.handler.JacksonArrayTypeHandler;

/**
 * KA类型范围列表dto
 */
public class ContractKASoldToListJsonTypeHandler extends JacksonArrayTypeHandler {
    @SuppressWarnings("unused")
    public ContractKASoldToListJsonTypeHandler(Class<?> type) {
        super(String.class);
    }
}
