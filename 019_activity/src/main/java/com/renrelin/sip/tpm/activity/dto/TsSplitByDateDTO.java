/*
 * Holds one month's share of an activity amount, with and without tax. Lombok adds accessors and
 * an all-field constructor taking yearMonth, tsWithTax and tsWithoutTax in that order.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description 活动金额按月拆分对象
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "活动金额按月拆分对象")
public class TsSplitByDateDTO {

    @Schema(title = "月份")
    private String yearMonth;

    @Schema(title = "含税金额")
    private BigDecimal tsWithTax;

    @Schema(title = "未税金额")
    private BigDecimal tsWithoutTax;
}
