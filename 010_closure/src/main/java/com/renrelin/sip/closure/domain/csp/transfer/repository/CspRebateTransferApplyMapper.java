/*
 * Mapper for transfer-apply header rows; every operation comes from the shared base mapper.
 */
package com.renrelin.sip.closure.domain.csp.transfer.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.csp.transfer.entity.CspRebateTransferApply;

public interface CspRebateTransferApplyMapper extends MyBaseMapper<CspRebateTransferApply> {

}
