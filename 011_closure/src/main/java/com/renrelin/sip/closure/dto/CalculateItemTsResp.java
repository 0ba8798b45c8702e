/*
 * Response data for one activity line, pairing actual sales with estimated amounts, each given
 * both with and without tax; Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CalculateItemTsResp {
    @Schema(title = "行编码")
    private String activityItemCode;
    @Schema(title = "实际销售额（含税）")
    private BigDecimal totalSalesWithTax;
    @Schema(title = "实际销售额（未税）")
    private BigDecimal totalSalesWithOutTax;
    @Schema(title = "预估含税金额")
    private BigDecimal amountWithTax;
    @Schema(title = "预估未税金额")
    private BigDecimal amountWithoutTax;
}
