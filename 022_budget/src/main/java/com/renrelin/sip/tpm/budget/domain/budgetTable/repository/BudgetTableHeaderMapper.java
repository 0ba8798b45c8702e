package com.renrelin.sip.tpm.budget.domain.budgetTable.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.budgetTable.entity.BudgetTableHeader;

/**
 * Mapper 接口
 *
 */
public interface BudgetTableHeaderMapper extends MyBaseMapper<BudgetTableHeader> {

}
