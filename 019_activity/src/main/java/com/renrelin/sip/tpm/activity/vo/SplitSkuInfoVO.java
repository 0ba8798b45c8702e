/*
 * One SKU's share of an activity item: its series, sales base, quantity and allocated ts with and
 * without tax.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 活动明细按 sku 拆分：销售基数(gs)、数量及分摊的 ts
 */
@Data
@NoArgsConstructor
@Schema(title = "sku拆分信息")
public class SplitSkuInfoVO {

    @Schema(title = "产品编码")
    private String materialCode;

    @Schema(title = "产品系列编码")
    private String materialSeriesCode;

    /**
     * gs, quantity and both ts values are BigDecimal, so allocation arithmetic stays in exact
     * decimals.
     */
    @Schema(title = "销售基数")
    private BigDecimal gs;

    @Schema(title = "数量")
    private BigDecimal quantity;

    @Schema(title = "ts(含税)")
    private BigDecimal ts;

    @Schema(title = "ts(不含税)")
    private BigDecimal tsWithoutTax;

    /**
     * Sets every field except tsWithoutTax, which stays null until its setter is called.
     */
    public SplitSkuInfoVO(String materialCode, String materialSeriesCode, BigDecimal gs, BigDecimal quantity, BigDecimal ts) {
        this.materialCode = materialCode;
        this.materialSeriesCode = materialSeriesCode;
        this.gs = gs;
        this.quantity = quantity;
        this.ts = ts;
    }
}
