/*
 * Holds one column of figures keyed by id, pairing a ts amount with either a sales amount or a
 * formatted ratio string. Each constructor fills a different set of fields and leaves the others
 * null, so callers choose the shape they need.
 */
package com.renrelin.sip.contract.vo.vo;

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
        this.id      = id;
        this.ts      = ts;
        this.sales   = sales;
    }

    /**
     * For example, a ratio of 0.12345 is multiplied to 12.34500, rounded half-up to 12.35, and
     * stored as "12.35%".
     */
    public TsColVO(String id, String dimension, BigDecimal ts, BigDecimal costThan) {
        this.id      = id;
        this.dimension = dimension;
        this.ts      = ObjectUtil.isNotNull(ts) ? ts : null;

        // 比值转为保留两位小数的百分比字符串，为空时显示"-"
        this.costThan = ObjectUtil.isNotNull(costThan)
               ? costThan.multiply(new BigDecimal(100)).divide(BigDecimal.ONE, 2, RoundingMode.HALF_UP) + "%"
               : "-";
    }
}
