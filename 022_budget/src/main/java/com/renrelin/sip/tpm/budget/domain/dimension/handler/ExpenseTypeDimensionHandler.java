/*
 * Provides the expense-type dimension through the remote expense client: lookups by code, children
 * of a code at a level, parents of a code, and ancestor codes at given levels. Entries carry code,
 * name, level, parent code and business-zone bitmap, except in getDataByCode, which leaves level
 * and parent null. The tree variant is assembled locally by BudgetDimensionService.toTree only
 * when no level filter applies. Allocation and control mapping is inherited and resolves ancestors
 * through getParentByLevel.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.handler;

import cn.hutool.core.collection.CollUtil;

import com.renrelin.sip.base.entity.RecursiveQueryVO;
import com.renrelin.sip.dataCenter.client.ExpenseRelatedClient;
import com.renrelin.sip.dataCenter.vo.ExpenseVO;
import com.renrelin.sip.tpm.budget.domain.dimension.service.BudgetDimensionService;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionListDTO;
import com.renrelin.sip.tpm.budget.enums.BudgetTemplateEnum;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionCommonVO;
import com.renrelin.sip.utils.FeignUtil;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Bean name used as the lookup key by DimensionHandlerStrategy.
 */
@Component(value = "expenseType")
public class ExpenseTypeDimensionHandler extends DimensionHandler {

    @Resource
    BudgetDimensionService budgetDimensionService;

    @Resource
    ExpenseRelatedClient expenseRelatedClient;

    @Override
    public String getDimensionCode() {
        return BudgetTemplateEnum.EXPENSE_TYPE.getDimensionCode();
    }

    /**
     * 根据code查询数据
     */
    @Override
    public List<BudgetDimensionListDTO> getDataByCode(List<String> codes) {
        // Codes are passed on unchanged, null or empty included; level and parent are left null in
        // the result.
        List<ExpenseVO> data = FeignUtil.data(expenseRelatedClient.getExpenseTypeByCodes(codes));
        return data.stream()
                .map(vo -> new BudgetDimensionListDTO(vo.getExpenseCode(), vo.getExpenseName(), null, null,vo.getBusinessZoneBitmap()))
                .collect(Collectors.toList());
    }

    /**
     * 根据code, level查询下一级数据
     */
    @Override
    public List<BudgetDimensionListDTO> getChildDataByCodeAndLevel(String code, Integer level) {
        // A null or negative level sends no level filter, and an empty code sends no code filter.
        // For example, level -1 gives null and level 2 gives [2].
        boolean checkLevel = Objects.isNull(level) || level < 0;
        List<ExpenseVO> list = FeignUtil.data(
            expenseRelatedClient.getExpenseTypeChildByCodeAndLevel(StringUtils.isEmpty(code) ? null : Collections.singletonList(code),
                checkLevel ?  null : Collections.singletonList(level)));
        return list.stream().map(vo -> new BudgetDimensionListDTO(vo.getExpenseCode(), vo.getExpenseName(), vo.getLevel(), vo.getParentCode(),vo.getBusinessZoneBitmap())).collect(Collectors.toList());
    }

    /**
     * 根据code, level查询下一级树形数据
     */
    @Override
    public List<BudgetDimensionListDTO> getChildDataTreeByCodeAndLevel(String code, Integer level){
        List<BudgetDimensionListDTO> childDataByCodeAndLevel = getChildDataByCodeAndLevel(code, level);
        // Same check as the child lookup: only an unfiltered result is assembled into a tree,
        // while a level-filtered one comes back flat.
        if (Objects.isNull(level) || level < 0) {
            return budgetDimensionService.toTree(childDataByCodeAndLevel, null);
        }
        return childDataByCodeAndLevel;
    }

    /**
     * 根据code, level查询上一级数据
     */
    @Override
    public List<BudgetDimensionListDTO> getParentDataByCodeAndLevel(String code, Integer level) {
        // Unlike the child lookup, the code is passed as-is even when empty; only the level
        // follows the null-or-negative rule.
        List<ExpenseVO> data = FeignUtil.data(expenseRelatedClient.getExpenseTypeParentByCodeAndLevel(code, Objects.isNull(level) || level < 0 ? null : Collections.singletonList(level)));
        return data.stream()
                .map(vo -> new BudgetDimensionListDTO(vo.getExpenseCode(), vo.getExpenseName(), vo.getLevel(), vo.getParentCode(),vo.getBusinessZoneBitmap()))
                .collect(Collectors.toList());
    }

    @Override
    public List<RecursiveQueryVO> getParentByLevel(List<String> codes, List<Integer> levels) {
        // Skips the remote call when either list is empty, as happens in the inherited mapping
        // when no granularity is configured.
        if (CollUtil.isEmpty(codes) || CollUtil.isEmpty(levels)) {
            return Collections.emptyList();
        }
        return FeignUtil.data(expenseRelatedClient.getExpenseTypeParentCodeByLevel(codes, levels));
    }

    @Override
    public BudgetDimensionCommonVO getByLevel(String code, String level) {
        return null;
    }
}
