/*
 * Request body for saving a budget transfer: the inherited business fields plus the list of
 * transfer rows.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算调拨保存DTO")
public class BudgetTransferSaveDTO extends BudgetAllBusinessDTO {
    @Schema(title = "明细信息")
    @NotEmpty(message = "明细信息不能为空")
    private List<BudgetTransferDimensionDTO> dimensionList = new ArrayList<>();
}
