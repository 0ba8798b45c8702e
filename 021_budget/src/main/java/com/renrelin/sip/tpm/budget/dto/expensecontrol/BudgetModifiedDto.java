/*
 * One budget adjustment line, made of the six required dimensions plus an amount.
 */
package com.renrelin.sip.tpm.budget.dto.expensecontrol;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Description: 预算调整DTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算调整DTO")
public class BudgetModifiedDto extends BaseDimensionDto {

    @Schema(title = "调整金额")
    @NotNull(message = "调整金额不能为空")
    private BigDecimal modifiedTs;


}
