package com.renrelin.sip.closure.domain.csp.invalidate.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.csp.invalidate.entity.CspRebateInvalidate;

/**
 * <p>
 * Mapper 接口
 * </p>
 *
 */
public interface CspRebateInvalidateMapper extends MyBaseMapper<CspRebateInvalidate> {

}
