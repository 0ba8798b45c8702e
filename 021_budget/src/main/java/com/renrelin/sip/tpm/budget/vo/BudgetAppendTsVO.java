/*
 * Describes one dimension row of a budget supplement, adding a row index, a TS amount and before
 * and after snapshot amounts to the inherited allocation dimension fields.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.tpm.budget.dto.BudgetAllocationDimensionDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算调整费用明细VO")
public class BudgetAppendTsVO extends BudgetAllocationDimensionDTO {

    @Schema(title = "行号")
    private Integer rowIndex;

    @Schema(title = "TS")
    private BigDecimal ts;
    
    @Schema(title = "增补前金额(快照)")
    private BigDecimal oldTs;
    
    @Schema(title = "增补后金额(快照)")
    private BigDecimal newTs;
}
