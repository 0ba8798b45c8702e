/*
 * Report response that pairs one page of accrual rows with totals for TS and sales.
 */
package com.renrelin.sip.contract.vo;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.renrelin.sip.config.BigDecimalJsonSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ContractAccrualReportVO {

    /**
     * Both totals are serialized through BigDecimalJsonSerializer rather than Jackson's default
     * BigDecimal output.
     */
    @JsonSerialize(using = BigDecimalJsonSerializer.class)
    private BigDecimal totalTs;
    @JsonSerialize(using = BigDecimalJsonSerializer.class)
    private BigDecimal totalSales;
    /**
     * This field is package-private, but Lombok still generates its public accessors.
     */
    IPage<ContractAccrualReportListVO> pageResult;
}
