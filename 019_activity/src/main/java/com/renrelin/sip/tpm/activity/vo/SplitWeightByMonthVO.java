/*
 * Holds one financial month's day count within a period and derives its weight from it. The weight
 * is computed once in the constructor; the no-argument constructor leaves it null.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 按财务月天数计算的拆分权重：当月天数 / 区间总天数
 */
@Data
@NoArgsConstructor
@Schema(title = "按月拆分权重")
public class SplitWeightByMonthVO {

    @Schema(title = "控制时间(年月)")
    private String controlTime;

    @Schema(title = "列名(财务月)")
    private String column;

    @Schema(title = "当月天数")
    private Integer days;

    @Schema(title = "总天数")
    private Integer totalDays;

    @Schema(title = "权重")
    private BigDecimal weight;

    public SplitWeightByMonthVO(String controlTime, String column, Integer days, Integer totalDays) {
        this.controlTime = controlTime;
        this.column = column;
        this.days = days;
        this.totalDays = totalDays;
        // A missing or zero total gives a weight of zero instead of an exception. Otherwise days
        // divided by totalDays is rounded half-up to 4 places, so 10 of 31 days gives 0.3226. A
        // later setDays or setTotalDays does not recompute weight.
        this.weight = days == null || totalDays == null || totalDays == 0 ? BigDecimal.ZERO
                : new BigDecimal(days).divide(new BigDecimal(totalDays), 4, RoundingMode.HALF_UP);
    }
}
