/*
 * Ties JacksonArrayTypeHandler to BaseIdNameVO as its element class. The constructor ignores its
 * Class argument, and @SuppressWarnings hides the warning about that unused parameter.
 */
package com.renrelin.sip.contract.domain.contract.handler;

import com.renrelin.sip.handler.JacksonArrayTypeHandler;
import com.renrelin.sip.model.BaseIdNameVO;

/**
 * 合同审批人JSON类型处理器
 */
public class ContractApprovalUserJsonTypeHandler extends JacksonArrayTypeHandler {
    @SuppressWarnings("unused")
    public ContractApprovalUserJsonTypeHandler(Class<?> type) {
        super(BaseIdNameVO.class);
    }
}
