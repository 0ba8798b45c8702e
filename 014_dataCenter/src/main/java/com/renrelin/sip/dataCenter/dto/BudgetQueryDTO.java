/*
 * Budget type query by a list of type codes and an optional level.
 */
package com.renrelin.sip.dataCenter.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 预算类型查询DTO
 */
@Data
@NoArgsConstructor
@Schema(title = "预算类型查询DTO")
public class BudgetQueryDTO {

    @Schema(title = "预算类型编码列表")
    private List<String> budgetTypeCodes;

    @Schema(title = "层级")
    private Integer level;

    /**
     * Sets only the code list, so level stays null; Lombok still generates the no-argument
     * constructor alongside this one.
     */
    public BudgetQueryDTO(List<String> budgetTypeCodes) {
        this.budgetTypeCodes = budgetTypeCodes;
    }
}
