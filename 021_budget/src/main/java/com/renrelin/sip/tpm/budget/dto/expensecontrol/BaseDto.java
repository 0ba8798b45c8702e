/*
 * Holds the third-party business number that the expense-control DTOs inherit; it has no
 * constraint.
 */
package com.renrelin.sip.tpm.budget.dto.expensecontrol;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * Description: 费控系统基础DTO
 */
@Data
@Schema(title = "费控系统基础DTO")
public class BaseDto {

    @Schema(title = "第三方业务单号")
    private String businessNo;


}
