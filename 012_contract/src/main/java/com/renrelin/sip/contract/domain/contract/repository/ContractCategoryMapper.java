/*
 * Exposes ContractCategory through MyBaseMapper alone and adds no statements of its own.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ContractCategory;

public interface ContractCategoryMapper extends MyBaseMapper<ContractCategory> {
}
