/*
 * Report response with two summed amounts beside a MyBatis-Plus page of report rows; both amounts
 * are written to JSON through BigDecimalJsonSerializer.
 */
package com.renrelin.sip.contract.vo.vo;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.config.BigDecimalJsonSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ContractAccrualReportVO {

    @JsonSerialize(using = BigDecimalJsonSerializer.class)
    private BigDecimal totalTs;

    @JsonSerialize(using = BigDecimalJsonSerializer.class)
    private BigDecimal totalSales;

    IPage<ContractAccrualReportListVO> pageResult;
}
