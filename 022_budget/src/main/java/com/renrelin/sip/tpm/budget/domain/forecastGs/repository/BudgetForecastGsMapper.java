/*
 * Adds a batch insert for forecast GS rows to the shared base mapper's single-row operations.
 */
package com.renrelin.sip.tpm.budget.domain.forecastGs.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.forecastGs.entity.BudgetForecastGs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 预估GS
 */
public interface BudgetForecastGsMapper extends MyBaseMapper<BudgetForecastGs> {

    /**
     * The rows are bound under the name "list" for the mapped statement to iterate.
     */
    void batchSaveGs(@Param("list") List<BudgetForecastGs> list);
}
