package com.renrelin.sip.tpm.budget.domain.budgetTable.service;

import com.renrelin.sip.tpm.budget.domain.budgetTable.entity.BudgetTableHeader;

import java.util.List;

/**
 * 表头服务类
 *
 */
public interface BudgetTableHeaderService {
    /**
     * 获取表头列表
     * @param templateSheetName 模板Sheet名称
     * @return 表头列表
     */
    List<BudgetTableHeader> getBudgetTableHeaderList(String templateSheetName);
}
