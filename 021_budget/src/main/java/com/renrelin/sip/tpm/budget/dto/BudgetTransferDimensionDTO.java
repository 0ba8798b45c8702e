/*
 * One row of a budget transfer request, built on the inherited dimension fields. It adds the row
 * number, the source balance, the target dimension id and snapshot values of the source and
 * control dimensions.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * equals and hashCode also compare the inherited dimension fields, so two rows that differ only in
 * a parent field are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算维度 DTO")
public class BudgetTransferDimensionDTO extends BudgetDimensionsDataDTO {
    @Schema(title = "行号")
    private Integer rowIndex;

    @Schema(title = "调拨金额(元)")
    private BigDecimal ts;

    @Schema(title = "调出维度余额(元)")
    private BigDecimal outBalance;

    @Schema(title = "调入维度id")
    private Long inDimensionId;

    @Schema(title = "调出维度金额（快照））")
    private BigDecimal outMinTs;

    @Schema(title = "调出控制维度可用金额（快照）")
    private BigDecimal controlTs;

    @Schema(title = "调出控制维度占用金额（快照）")
    private BigDecimal controlOccupyTs;
}
