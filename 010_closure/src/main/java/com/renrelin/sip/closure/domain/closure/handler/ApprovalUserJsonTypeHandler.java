/*
 * Passes BaseIdNameVO.class up to JacksonArrayTypeHandler and ignores the type argument the
 * constructor receives.
 */
package com.renrelin.sip.closure.domain.closure.handler;

import com.renrelin.sip.handler.JacksonArrayTypeHandler;
import com.renrelin.sip.model.BaseIdNameVO;

public class ApprovalUserJsonTypeHandler extends JacksonArrayTypeHandler {
    public ApprovalUserJsonTypeHandler(Class<?> type) {
        super(BaseIdNameVO.class);
    }

}
