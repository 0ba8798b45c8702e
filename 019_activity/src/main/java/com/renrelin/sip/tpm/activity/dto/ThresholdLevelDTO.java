/*
 * Holds one tier of a threshold setup as BigDecimal fields: a sales range with lower and upper
 * bounds, plus points, quantity, unit price and cost.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ThresholdLevelDTO{

    @Schema(title = "下限")
    private BigDecimal salesLowest;
    @Schema(title = "上限")
    private BigDecimal salesTop;
    @Schema(title = "点数")
    private BigDecimal ratio;
    @Schema(title = "数量")
    private BigDecimal quantity;
    @Schema(title = "单位价格")
    private BigDecimal unitPrice;
    @Schema(title = "费用")
    private BigDecimal ts; // 费用

}
