/*
 * Carries a date range and an estimated amount, with and without tax, as input for a cost split;
 * Lombok @Data generates its accessors.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * @ClassName ActivityAmountDTO
 * @Description 费用拆分dto
 */
@Data
@Schema(title = "费用拆分传参")
public class ActivityAmountDTO {

    @Schema(title = "开始时间")
    private LocalDate startDate;

    @Schema(title = "结束时间")
    private LocalDate endDate;

    /**
     * BigDecimal keeps the amounts exact in decimal.
     */
    @Schema(title = "预估含税金额")
    private BigDecimal amountWithTax;

    @Schema(title = "预估未税金额")
    private BigDecimal amountWithoutTax;
}
