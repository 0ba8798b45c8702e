/*
 * Loads the header rows of one budget template sheet through the MyBatis-Plus mapper, with a
 * single query that filters by sheet name and sorts by sort id.
 */
package com.renrelin.sip.tpm.budget.domain.budgetTable.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.renrelin.sip.base.service.MyBaseService;
import com.renrelin.sip.tpm.budget.domain.budgetTable.entity.BudgetTableHeader;
import com.renrelin.sip.tpm.budget.domain.budgetTable.repository.BudgetTableHeaderMapper;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 表头服务类
 *
 */
@Service
@Slf4j
public class BudgetTableHeaderServiceImpl extends MyBaseService<BudgetTableHeaderMapper, BudgetTableHeader> implements BudgetTableHeaderService{
    /**
     * 获取表头列表
     * @param templateSheetName 模板Sheet名称
     * @return 表头列表
     */
    @Override
    public List<BudgetTableHeader> getBudgetTableHeaderList(String templateSheetName) {
        // Matches the sheet name exactly and sorts rows by sortId in ascending order, so callers
        // get columns in display order; rows with equal sortId have no defined relative order, and
        // a name with no rows yields an empty list.
        return getBaseMapper().selectList(new LambdaQueryWrapper<BudgetTableHeader>()
                .eq(BudgetTableHeader::getTemplateSheetName, templateSheetName)
                .orderByAsc(BudgetTableHeader::getSortId));
    }
}
