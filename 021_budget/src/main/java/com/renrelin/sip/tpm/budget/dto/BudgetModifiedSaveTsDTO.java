/*
 * One detail row of a budget control adjustment: the allocation dimension inherited from
 * BudgetAllocationDimensionDTO, the adjustment amount, and before, after and control-dimension
 * amounts kept as snapshots.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality includes the inherited dimension fields, so rows with equal amounts but different
 * dimensions are not equal.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Schema(title = "预算管控TS DTO")
public class BudgetModifiedSaveTsDTO extends BudgetAllocationDimensionDTO {

    @Schema(title = "行号")
    private Integer rowIndex;

    @Schema(title = "调整金额(元)")
    private BigDecimal ts;

    @Schema(title = "调整前金额(快照)")
    private BigDecimal oldTs;

    @Schema(title = "调整后金额(快照)")
    private BigDecimal newTs;

    @Schema(title = "调整前金额（快照）")
    private BigDecimal oldMinTs;

    @Schema(title = "调整后金额（快照）")
    private BigDecimal newMinTs;

    @Schema(title = "控制维度可用金额（快照）")
    private BigDecimal controlTs;

    @Schema(title = "控制维度占用金额（快照）")
    private BigDecimal controlOccupyTs;
}
