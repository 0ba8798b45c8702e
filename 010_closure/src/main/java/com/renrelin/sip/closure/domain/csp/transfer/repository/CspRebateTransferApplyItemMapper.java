/*
 * Mapper for transfer-apply item rows; all its data access is inherited from the shared base
 * mapper.
 */
package com.renrelin.sip.closure.domain.csp.transfer.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.closure.domain.csp.transfer.entity.CspRebateTransferApplyItem;

public interface CspRebateTransferApplyItemMapper extends MyBaseMapper<CspRebateTransferApplyItem> {

}
