/*
 * Pairs a control dimension ID with its year-to-date available balance as a Lombok data object.
 */
package com.renrelin.sip.tpm.budget.vo.expensecontrol;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
@Schema(title ="YTD可用余额VO")
public class BudgetYtdUsableTsVO {

    /**
     * Per its schema title, this ID is the current quarter given in the request.
     */
    @Schema(title ="控制维度ID（入参的当前季度）")
    private Long controlDimensionId;

    @Schema(title ="YTD可用余额")
    private BigDecimal ytdUsableTs;
}
