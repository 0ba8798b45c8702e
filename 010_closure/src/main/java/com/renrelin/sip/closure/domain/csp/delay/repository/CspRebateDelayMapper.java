/*
 * Data access for delay notices; the interface declares nothing, so every method comes from
 * MyBaseMapper.
 */
package com.renrelin.sip.closure.domain.csp.delay.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.csp.delay.entity.CspRebateDelay;

public interface CspRebateDelayMapper extends MyBaseMapper<CspRebateDelay> {
}
