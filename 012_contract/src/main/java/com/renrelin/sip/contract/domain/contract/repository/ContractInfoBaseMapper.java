/*
 * Exposes ContractInfoBase through MyBaseMapper alone and declares no statements of its own.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractInfoBase;

public interface ContractInfoBaseMapper extends MyBaseMapper<ContractInfoBase> {

}
