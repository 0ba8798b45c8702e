/*
 * MyBatis mapper for append detail rows. On top of the base CRUD it adds a lookup of rows by
 * allocation dimension and a query for one allocation dimension id still used by an effective
 * append for a given template, owner and year.
 */
package com.renrelin.sip.tpm.budget.domain.appendTs.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.appendTs.entity.BudgetAppendTs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 预算外增补明细
 */
public interface BudgetAppendTsMapper extends MyBaseMapper<BudgetAppendTs> {

    List<BudgetAppendTs> getListByAllocationDimensionId(Long allocationDimensionId);

    /**
     * 获取生效的增补所用的分配维度(任意一个), 为空表示没有
     */
    Long queryEffectiveImportAllocationTs(@Param("budgetTemplate") String budgetTemplate, @Param("budgetOwnerCode") String budgetOwnerCode, @Param("settingYear") String settingYear);
}
