/*
 * Declares the invalidation operation, which takes a raw JSON request and returns a Boolean
 * result.
 */
package com.renrelin.sip.closure.domain.csp.invalidate.service;

import com.alibaba.fastjson.JSONObject;

public interface CspRebateInvalidateService {


    /***
     * 作废操作
     * @param request
     * @return
     */
    Boolean create(JSONObject request);
}
