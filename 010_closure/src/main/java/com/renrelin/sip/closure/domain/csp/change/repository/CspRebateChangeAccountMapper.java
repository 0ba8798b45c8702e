package com.renrelin.sip.closure.domain.csp.change.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.csp.change.entity.CspRebateChangeAccount;

/**
 * <p>
 * CSP折扣改户头通知 Mapper 接口
 * </p>
 */
public interface CspRebateChangeAccountMapper  extends MyBaseMapper<CspRebateChangeAccount> {

}
