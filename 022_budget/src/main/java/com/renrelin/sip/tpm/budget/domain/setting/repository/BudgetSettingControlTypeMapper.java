/*
 * Mapper for control-type rows that adds a delete keyed by setting year, budget owner code and
 * business-zone bitmap alongside the inherited generic methods.
 */
package com.renrelin.sip.tpm.budget.domain.setting.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.setting.entity.BudgetSettingControlType;

import org.apache.ibatis.annotations.Param;

/**
 * The added delete returns the affected row count.
 */
public interface BudgetSettingControlTypeMapper extends MyBaseMapper<BudgetSettingControlType> {

    /**
     * 按年份、预算归属和业务单元删除数据
     * @param settingYear
     * @param budgetOwnerCode
     * @param businessZoneBitmap
     * @return
     */
    int delete(@Param("settingYear") String settingYear, @Param("budgetOwnerCode") String budgetOwnerCode,@Param("businessZoneBitmap") Long businessZoneBitmap);

}
