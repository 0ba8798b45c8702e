/*
 * MyBatis mapper for ExecResultSellOut rows that adds a five-list filtered read, a batch save and
 * a sold-to, store and date-range read to MyBaseMapper.
 */
package com.renrelin.sip.tpm.activity.domain.sales.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultSellOut;
import com.renrelin.sip.tpm.activity.vo.SellInfoVO;

import java.time.LocalDate;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 执行结果销售信息表 Mapper 接口
 *  
 * </p>
 *
 */
public interface ExecResultSellOutMapper extends MyBaseMapper<ExecResultSellOut> {

    /**
     * Adds dtCodes and storeCodes to the material and dateTimes lists that the ExecResultSellIn
     * read takes.
     */
    List<ExecResultSellOut> selectListByDtCodesAndMaterialCodes(@Param("dtCodes") List<String> dtCodes,
                                                                @Param("storeCodes") List<String> storeCodes, @Param("materialSeriesCodes") List<String> materialSeriesCodes,
                                                                @Param("materialCodes") List<String> materialCodes, @Param("dateTimes") List<String> dateTimes);

    void saveBatch(@Param("list") List<ExecResultSellOut> execResultSellOutList);

    /**
     * Unlike the other SellInfoVO reads, this one filters on a single soldToCode string plus a
     * list of stores.
     */
    List<SellInfoVO> selectListBySoldToCodeAndStoreCodes(@Param("soldToCode") String soldToCode,@Param("stores") List<String> stores,@Param("minDate") LocalDate minDate, @Param("maxDate") LocalDate maxDate);
}
