/*
 * Carries an activity item's tax rate and its actual sales with and without tax, keyed by activity
 * item code, for calculating that item.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CalculateItemTsDTO {

    @Schema(title = "活动明细编码")
    private String activityItemCode;

    @Schema(title = "活动税率")
    private BigDecimal activityTaxRate;

    @Schema(title = "实际销售额(含税)")
    private BigDecimal totalSalesWithTax;

    @Schema(title = "实际销售额(未税)")
    private BigDecimal totalSalesWithoutTax;
}
