/*
 * Holds one budget amount tagged with an allocation time string and an optional dimension id, with
 * ts written to JSON through BigDecimalFourJsonSerializer.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.config.BigDecimalFourJsonSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "预算报表余额")
public class BudgetReportTsVO {
    @Schema(title = "分配时间")
    private String allocationTime;
    @Schema(title = "分配id")
    private String dimensionId;
    @Schema(title = "余额")
    @JsonSerialize(using = BigDecimalFourJsonSerializer.class)
    private BigDecimal ts;

    /**
     * Leaves dimensionId null; BudgetReportVO.getTsList uses it for computed balance rows.
     */
    public BudgetReportTsVO(String allocationTime, BigDecimal ts) {
        this.allocationTime = allocationTime;
        this.ts = ts;
    }
}
