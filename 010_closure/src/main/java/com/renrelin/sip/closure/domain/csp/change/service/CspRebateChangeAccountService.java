/*
 * Stores a notice taken from a raw JSON request.
 */
package com.renrelin.sip.closure.domain.csp.change.service;

import com.alibaba.fastjson.JSONObject;

public interface CspRebateChangeAccountService {
    Boolean create(JSONObject dto);
}
