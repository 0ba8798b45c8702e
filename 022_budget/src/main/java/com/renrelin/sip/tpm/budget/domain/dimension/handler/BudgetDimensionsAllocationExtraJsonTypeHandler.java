/*
 * Jackson-based type handler that always hands BudgetDimensionsAllocationExtraJsonDTO to its
 * parent, whatever class it is constructed with; any other requested type is replaced by that DTO.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import com.renrelin.sip.tpm.budget.dto.BudgetDimensionsAllocationExtraJsonDTO;
import com.renrelin.sip.tpm.budget.infrastructure.handle.JacksonObjectTypeHandler;

public class BudgetDimensionsAllocationExtraJsonTypeHandler extends JacksonObjectTypeHandler {

    public BudgetDimensionsAllocationExtraJsonTypeHandler(Class<?> type) {
        super(BudgetDimensionsAllocationExtraJsonDTO.class.equals(type) ? type : BudgetDimensionsAllocationExtraJsonDTO.class);
    }
}
