/*
 * Query input for finding allocation dimensions by expense subject: one budget year plus lists of
 * expense-type codes and budget-brand codes.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "按费用科目查询分配维度")
public class BudgetAllocationByExpenseTypeQueryDTO {

    @Schema(title = "预算年")
    private String budgetYear;

    @Schema(title = "费用科目编码列表")
    private List<String> expenseTypeCodes;

    @Schema(title = "预算品牌编码列表")
    private List<String> budgetBrandCodes;

}
