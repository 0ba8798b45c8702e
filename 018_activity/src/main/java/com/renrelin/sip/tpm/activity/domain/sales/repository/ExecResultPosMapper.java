/*
 * MyBatis mapper for ExecResultPos rows that adds a store-code and date-range read and a batch
 * save to MyBaseMapper.
 */
package com.renrelin.sip.tpm.activity.domain.sales.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ExecResultPos;
import com.renrelin.sip.tpm.activity.vo.SellInfoVO;

import java.time.LocalDate;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * pos执行结果表 Mapper 接口
 *  
 * </p>
 *
 */
public interface ExecResultPosMapper extends MyBaseMapper<ExecResultPos> {

    List<SellInfoVO> selectListByStoreCodes(@Param("stores") List<String> stores,@Param("minDate")LocalDate minDate, @Param("maxDate") LocalDate maxDate);

    int saveBatch(List<ExecResultPos> execResultPosList);


}
