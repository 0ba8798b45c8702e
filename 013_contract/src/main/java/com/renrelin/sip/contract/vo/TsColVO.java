/*
 * Carries one column of ts and sales amounts, or of ts with a cost ratio shown as percentage text;
 * both BigDecimal amounts are written to JSON through the project's custom serializer.
 */
package com.renrelin.sip.contract.vo;

import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.config.BigDecimalJsonSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TsColVO {

    private String id;

    private String dimension;

    @JsonSerialize(using = BigDecimalJsonSerializer.class)
    private BigDecimal ts;

    @JsonSerialize(using = BigDecimalJsonSerializer.class)
    private BigDecimal sales;

    private String costThan;

    /**
     * Leaves dimension and costThan null.
     */
    public TsColVO(String id, BigDecimal ts, BigDecimal sales) {
        this.id = id;
        this.ts = ts;
        this.sales = sales;
    }

    public TsColVO(String id, String dimension, BigDecimal ts, BigDecimal costThan) {
        this.id = id;
        this.dimension = dimension;
        this.ts = ObjectUtil.isNotNull(ts) ? ts : null;
        // Turns the ratio into percentage text at two decimals, half-up: 0.12345 becomes 12.345,
        // then "12.35%"; a null ratio shows "-".
        this.costThan = ObjectUtil.isNotNull(costThan) ? costThan.multiply(new BigDecimal(100)).divide(BigDecimal.ONE,2, RoundingMode.HALF_UP) + "%" : "-";
    }
}
