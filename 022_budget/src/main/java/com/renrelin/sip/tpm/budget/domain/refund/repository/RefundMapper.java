package com.renrelin.sip.tpm.budget.domain.refund.repository;

import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetGs;
import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetOccupyTs;
import com.renrelin.sip.tpm.budget.domain.refund.entity.RefundBudgetTs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RefundMapper {

    /**
     * 获取所有年份
     */
    List<String> getBudgetYearList();

    /**
     * getTsList
     *
     * @param year                   年份
     * @param materialSeriesCodeList 物料系列
     * @param channelCodeList        渠道
     * @param hierarchyCodeList      客户标志
     */
    List<RefundBudgetTs> getTsList(@Param("year") String year, @Param("materialSeriesCodeList") List<String> materialSeriesCodeList, @Param("channelCodeList") List<String> channelCodeList, @Param("hierarchyCodeList") List<String> hierarchyCodeList);

    /**
     * getForecastActualGsList
     *
     * @param year                   年份
     * @param materialSeriesCodeList 物料系列
     * @param channelCodeList        渠道
     * @param hierarchyCodeList      客户标志
     */
    List<RefundBudgetGs> getForecastActualGsList(@Param("year") String year, @Param("materialSeriesCodeList") List<String> materialSeriesCodeList, @Param("channelCodeList") List<String> channelCodeList, @Param("hierarchyCodeList") List<String> hierarchyCodeList);

    /**
     * getImportGsList
     *
     * @param year                   年份
     * @param materialSeriesCodeList 物料系列
     * @param channelCodeList        渠道
     * @param hierarchyCodeList      客户标志
     */
    List<RefundBudgetGs> getImportGsList(@Param("year") String year, @Param("materialSeriesCodeList") List<String> materialSeriesCodeList, @Param("channelCodeList") List<String> channelCodeList, @Param("hierarchyCodeList") List<String> hierarchyCodeList);

    /**
     * getBudgetOccupyTsList
     *
     * @param year                   年份
     * @param materialSeriesCodeList 物料系列
     * @param channelCodeList        渠道
     * @param hierarchyCodeList      客户标志
     */
    List<RefundBudgetOccupyTs> getBudgetOccupyTsList(@Param("year") String year, @Param("materialSeriesCodeList") List<String> materialSeriesCodeList, @Param("channelCodeList") List<String> channelCodeList, @Param("hierarchyCodeList") List<String> hierarchyCodeList);

    /**
     * 获取控制方式
     * @param year 年份
     * @param budgetTypeCode 费用科目类别code
     */
    String getControlType(@Param("year") String year, @Param("budgetTypeCode") String budgetTypeCode);
}
