/*
 * MyBatis mapper for ExecResultSellIn rows that adds a batch save, a four-list filtered read and a
 * sold-to date-range read to MyBaseMapper.
 */
package com.renrelin.sip.tpm.activity.domain.sales.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellIn;
import com.renrelin.sip.tpm.activity.vo.SellInfoVO;

import java.time.LocalDate;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 执行结果进货信息表 Mapper 接口
 *  
 * </p>
 *
 */
public interface ExecResultSellInMapper extends MyBaseMapper<ExecResultSellIn> {


    void saveBatch(@Param("list") List<ExecResultSellIn> execResultSellInList);


    List<ExecResultSellIn> selectListBySoldToCodesAndAccountGroupCodes(@Param("soldToCodes") List<String> soldToCodes,
                                                                       @Param("materialSeriesCodes") List<String> materialSeriesCodes,
                                                                       @Param("materialCodes") List<String> materialCodes,
                                                                       @Param("dateTimes") List<String> dateTimes);

    /**
     * The sold-to codes are bound as list, not soldToCodes, so the mapped SQL must use that key.
     */
    List<SellInfoVO> selectListBySoldToCodes(@Param("list") List<String> soldToCodes,@Param("minDate") LocalDate minDate, @Param("maxDate") LocalDate maxDate);
}
