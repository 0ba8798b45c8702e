/*
 * Mapper that reads sell-in and sell-out rows as ExecResultSellData for calculation. Both queries
 * take the same month range, sold-to list, calculated SKU list and excluded SKU list.
 */
package com.renrelin.sip.contract.domain.contract.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.contract.domain.contract.entity.ExecResultSellIn;
import com.renrelin.sip.contract.domain.contract.service.calc.ExecResultSellData;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 进销存信息
 */
public interface ExecResultSellInMapper extends MyBaseMapper<ExecResultSellIn> {

    List<ExecResultSellData> selectSellInInfo(@Param("minMonth") Integer minMonth, @Param("maxMonth") Integer maxMonth,
                                              @Param("soldToList")List<String> calcSoldToList,
                                              @Param("calcSkuList")List<String> calcSkuCodeList,
                                              @Param("eliminateSkuList")List<String> eliminateSkuCodeList);

    /**
     * Takes its arguments under the same names as selectSellInInfo.
     */
    List<ExecResultSellData> selectSellOutInfo(@Param("minMonth") Integer minMonth, @Param("maxMonth") Integer maxMonth,
                                               @Param("soldToList")List<String> calcSoldToList,
                                               @Param("calcSkuList")List<String> calcSkuCodeList,
                                               @Param("eliminateSkuList")List<String> eliminateSkuCodeList);
}
