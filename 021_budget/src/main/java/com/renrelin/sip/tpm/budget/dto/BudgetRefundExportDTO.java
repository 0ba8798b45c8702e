/*
 * Carries five string keys (year, budget category, organisation, channel and material series) for
 * a budget refund export. Lombok generates accessors, equality and both constructors.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BudgetRefundExportDTO {

    @Schema(title = "年")
    private String year;

    @Schema(title = "预算大类")
    private String budgetTypeCode;

    @Schema(title = "组织")
    private String hierarchyCode;

    @Schema(title = "渠道")
    private String channelCode;

    @Schema(title = "渠道")
    private String materialSeriesCode;
}
