/*
 * MyBatis mapper for ShipmentInfo rows that adds a four-list filtered read, a batch save and a
 * sold-to date-range read returning SellInfoVO rows to MyBaseMapper.
 */
package com.renrelin.sip.tpm.activity.domain.sales.repository;

import com.renrelin.sip.base.mapper.MyBaseMapper;
import com.renrelin.sip.tpm.activity.domain.sales.entity.ShipmentInfo;
import com.renrelin.sip.tpm.activity.vo.SellInfoVO;

import java.time.LocalDate;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 出货信息表 Mapper 接口
 *  
 * </p>
 *
 */
public interface ShipmentInfoMapper extends MyBaseMapper<ShipmentInfo> {


    List<ShipmentInfo> selectListBySoldToCodesAndAccountGroupCodes(@Param("soldToCodes") List<String> soldToCodes,
                                                                   @Param("materialSeriesCodes") List<String> materialSeriesCodes,
                                                                   @Param("materialCodes") List<String> materialCodes,
                                                                   @Param("dateTimes") List<String> dateTimes);

    void saveBatch(@Param("list") List<ShipmentInfo> shipmentInfoList);

    /**
     * Binds the sold-to codes under list, as ExecResultSellInMapper does, while the dates keep
     * their minDate and maxDate keys.
     */
    List<SellInfoVO> selectListBySoldToCodes(@Param("list") List<String> soldToCodes,@Param("minDate") LocalDate minDate,@Param("maxDate") LocalDate maxDate);
}
