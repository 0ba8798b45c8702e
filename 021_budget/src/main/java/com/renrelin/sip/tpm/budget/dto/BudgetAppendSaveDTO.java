/*
 * Save request for an out-of-budget supplement: it reuses every budget header field of
 * BudgetAllBusinessDTO and adds the detail lines.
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
@Schema(title = "预算外增补保存DTO")
public class BudgetAppendSaveDTO extends BudgetAllBusinessDTO {

    @Schema(title = "明细信息")
    @NotEmpty(message = "明细信息不能为空")
    private List<BudgetAppendSaveTsDTO> list = new ArrayList<>();
}
