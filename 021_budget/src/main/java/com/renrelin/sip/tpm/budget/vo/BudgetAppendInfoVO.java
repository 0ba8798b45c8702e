/*
 * Extends the budget detail view with the dimension rows of an out-of-budget supplement; equality
 * also compares the inherited detail fields.
 */
package com.renrelin.sip.tpm.budget.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算外增补详情VO")
public class BudgetAppendInfoVO extends BudgetDetailInfoVO {

    @Schema(title = "维度明细")
    private List<BudgetAppendTsVO> voList;

}
