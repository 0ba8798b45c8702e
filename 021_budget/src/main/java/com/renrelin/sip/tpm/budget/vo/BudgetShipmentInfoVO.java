/*
 * Wraps a single shipment amount excluding tax, held as a BigDecimal that stays null until it is
 * set.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 出货金额
 */
@Data
@Schema(title = "出货金额")
public class BudgetShipmentInfoVO {

    @Schema(title = "出货金额(不含税)")
    private BigDecimal gsvWithoutTax;
}
