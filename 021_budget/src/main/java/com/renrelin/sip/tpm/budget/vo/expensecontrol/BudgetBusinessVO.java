/*
 * Lombok-generated data holder carrying one TPM business code for looking up available budget.
 */
package com.renrelin.sip.tpm.budget.vo.expensecontrol;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title ="费控系统获取可用预算VO")
public class BudgetBusinessVO {


    @Schema(title ="TPM业务码")
    private String businessCode;

}
