/*
 * MyBatis mapper for budget versions, with only the operations it inherits from MyBaseMapper.
 */
package com.renrelin.sip.tpm.budget.domain.version.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.version.entity.BudgetVersion;

public interface BudgetVersionMapper extends MyBaseMapper<BudgetVersion> {
}
