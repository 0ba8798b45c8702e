/*
 * Holds three summary figures, with Lombok accessors and both constructors. The two BigDecimal
 * totals are written to JSON through BigDecimalJsonSerializer, while totalCount uses default
 * serialization.
 */
package com.renrelin.sip.closure.vo;

import com.renrelin.sip.config.BigDecimalJsonSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ClosureInfototalVO {
    @JsonSerialize(using = BigDecimalJsonSerializer.class)
    private BigDecimal totalTs;

    private Integer totalCount;

    @JsonSerialize(using = BigDecimalJsonSerializer.class)
    private BigDecimal totalSales;
}
