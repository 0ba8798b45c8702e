/*
 * Adds an available budget amount to the inherited dimension fields, and equals and hashCode also
 * compare the parent's fields because of callSuper.
 */
package com.renrelin.sip.tpm.budget.vo.expensecontrol;

import com.renrelin.sip.tpm.budget.dto.expensecontrol.BaseDimensionDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title ="费控系统获取可用预算VO")
public class BudgetUsableTsVO extends BaseDimensionDto {

    /**
     * BigDecimal keeps decimal money amounts exact.
     */
    @Schema(title ="可用预算金额")
    private BigDecimal ts;
}
