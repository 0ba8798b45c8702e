/*
 * Carries one row of an out-of-budget supplement: the inherited allocation dimensions plus the
 * adjustment amount in yuan and snapshots of the amount before and after it.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @Description: 预算外增补TS数据
 */
@Data
@Schema(title = "预算外增补TS DTO")
@EqualsAndHashCode(callSuper = true)
public class BudgetAppendSaveTsDTO extends BudgetAllocationDimensionDTO {

    @Schema(title = "行号")
    private Integer rowIndex;

    @Schema(title = "调整金额(元)")
    private BigDecimal ts;

    @Schema(title = "调整前金额(快照)")
    private BigDecimal oldTs;

    @Schema(title = "调整后金额(快照)")
    private BigDecimal newTs;

}
