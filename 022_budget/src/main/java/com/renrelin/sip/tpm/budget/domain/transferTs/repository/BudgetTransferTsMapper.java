/*
 * Persists budget transfer detail rows through the shared base mapper and adds two lookups keyed
 * by allocation dimension.
 */
package com.renrelin.sip.tpm.budget.domain.transferTs.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.transferTs.entity.BudgetTransferTs;

import java.util.List;

/**
 * 预算调拨明细
 */
public interface BudgetTransferTsMapper extends MyBaseMapper<BudgetTransferTs> {

    List<BudgetTransferTs> getListByAllocationDimensionId(Long allocationDimensionId);

    List<Long> getPendingAllocationDimensionIds();
}
