/*
 * Mapper for budget setting hierarchy rows that adds a list insert returning a count and a
 * max-year lookup for a given year string.
 */
package com.renrelin.sip.tpm.budget.domain.setting.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingHierarchy;

import java.util.List;

public interface BudgetSettingHierarchyMapper extends MyBaseMapper<BudgetSettingHierarchy> {
    int saveBatch(List<BudgetSettingHierarchy> budgetSettingHierarchies);

    String getMaxYear(String year);
}
