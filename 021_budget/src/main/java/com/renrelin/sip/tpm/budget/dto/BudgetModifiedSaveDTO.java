/*
 * Request body for saving budget control adjustments: the business fields inherited from
 * BudgetAllBusinessDTO plus a list of detail rows.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Schema(title = "预算管控保存DTO", description = "预算管控保存DTO")
public class BudgetModifiedSaveDTO extends BudgetAllBusinessDTO {

    /**
     * Validation rejects both null and an empty list, so a body that omits the list, keeping this
     * empty default, still fails.
     */
    @Schema(title = "明细信息")
    @NotEmpty(message = "明细信息不能为空")
    private List<BudgetModifiedSaveTsDTO> list = new ArrayList<>();
}
