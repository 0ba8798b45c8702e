/*
 * Contract for recording a rebate transfer application from a raw JSON body.
 */
package com.renrelin.sip.closure.domain.csp.transfer.service;

import com.alibaba.fastjson.JSONObject;

public interface CspRebateTransferApplyService {
    Boolean create(JSONObject data);
}
