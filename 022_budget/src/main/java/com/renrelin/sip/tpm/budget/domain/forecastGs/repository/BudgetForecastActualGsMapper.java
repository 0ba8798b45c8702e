/*
 * Declares the GS operations beyond the base mapper: a batch insert, a sell-in total whose select
 * and group-by columns arrive as SQL text built by the caller so the grouping can vary, and a
 * check for rows in a given year-month.
 */
package com.renrelin.sip.tpm.budget.domain.forecastGs.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.budget.domain.forecastGs.entity.BudgetForecastActualGs;
import com.renrelin.sip.tpm.budget.vo.ExecResultSellInVO;

import java.time.LocalDate;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 预估/实际GS
 */
public interface BudgetForecastActualGsMapper extends MyBaseMapper<BudgetForecastActualGs> {

    /**
     * savePlanGs calls this only with non-empty batches of up to 2000 rows.
     */
    void batchSave(@Param("list") List<BudgetForecastActualGs> list);

    /**
     * 按GS维度汇总期间内的实际销售(sell in)
     *
     * @param selectSql  查询列(代码拼接)
     * @param groupBySql 分组列(代码拼接), 与查询列一一对应
     */
    List<ExecResultSellInVO> queryExecSellInData(@Param("selectSql") String selectSql, @Param("groupBySql") String groupBySql,
                                                 @Param("startDate") LocalDate startDate, @Param("endDate") LocalDate endDate,
                                                 @Param("buBitmap") Long buBitmap);

    Boolean queryExistByYearMonth(@Param("yearMonth") int yearMonth);
}
