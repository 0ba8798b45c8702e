/*
 * Carries one accrual record's id, its total, and its closure amounts with and without tax as
 * BigDecimal values, with Lombok generating accessors and a no-argument constructor.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ContractClosureAmountVO {

    @Schema(title = "计提 info id")
    private String id;

    @Schema(title = "计提总额")
    private BigDecimal totalAmount;

    @Schema(title = "结案金额（含税）")
    private BigDecimal closureWithTaxAmount;

    @Schema(title = "结案金额（未税）")
    private BigDecimal closureWithoutTaxAmount;
}
