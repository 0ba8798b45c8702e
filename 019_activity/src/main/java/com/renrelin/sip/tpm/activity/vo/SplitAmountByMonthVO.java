/*
 * One financial-month slice of an amount: the year-month key, its column label and the amount for
 * that month.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 金额按财务月拆分
 */
@Data
@Schema(title = "金额按月拆分")
public class SplitAmountByMonthVO {

    @Schema(title = "控制时间(年月)")
    private String controlTime;

    @Schema(title = "列名(财务月)")
    private String column;

    @Schema(title = "金额")
    private BigDecimal amount;
}
