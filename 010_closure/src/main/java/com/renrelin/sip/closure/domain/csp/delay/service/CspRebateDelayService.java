/*
 * Contract for recording a CSP rebate delay notice from a JSON payload.
 */
package com.renrelin.sip.closure.domain.csp.delay.service;

import com.alibaba.fastjson.JSONObject;

public interface CspRebateDelayService {

    /**
     * 新增CSP折扣延迟通知
     */
    Boolean create(JSONObject data);


}
