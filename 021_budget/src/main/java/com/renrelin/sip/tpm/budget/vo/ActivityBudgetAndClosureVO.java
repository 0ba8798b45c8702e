/*
 * Holds one activity term's budget and closure amounts, plus the detail line codes that share that
 * budget; Lombok generates the accessors, equals/hashCode and both constructors.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Schema(title = "活动预算与结案金额")
@AllArgsConstructor
@NoArgsConstructor
@Data
public class ActivityBudgetAndClosureVO {
    @Schema(title = "活动条款code")
    private String activityItemCode;

    @Schema(title = "预算金额")
    private BigDecimal budgetTs;

    @Schema(title = "结案金额")
    private BigDecimal closureTs;

    @Schema(title = "同一个预算下的活动明细行号")
    private List<String> activityItemCodeList;
}
