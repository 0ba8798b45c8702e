/*
 * Mapper for adjustment-document detail rows: on top of the base mapper it adds a delete by
 * document id, a batch insert, a pending dimension-id query, a by-dimension row query and a
 * pending count over a dimension-id list.
 */
package com.renrelin.sip.tpm.budget.domain.modifiedTs.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.modifiedTs.entity.BudgetModifiedTs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 预算调整单行数据
 */
public interface BudgetModifiedTsMapper extends MyBaseMapper<BudgetModifiedTs> {

    int deleteByBudgetModifiedId(Long budgetModifiedId);

    int insertBatch(List<BudgetModifiedTs> budgetModifiedTsList);

    List<Long> getPendingAllocationDimensionIds();

    List<BudgetModifiedTs> getListByAllocationDimensionId(Long allocationDimensionId);

    Integer countPendingByDimensionIds(@Param("dimensionIds") List<Long> dimensionIds);
}
