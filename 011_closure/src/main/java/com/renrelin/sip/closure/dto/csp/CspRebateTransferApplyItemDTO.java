/*
 * Serializable line of a CSP rebate transfer application. It names the TPM closure line and rebate
 * it draws on, the amount transferred this time, the amount already used and the rebate's total.
 */
package com.renrelin.sip.closure.dto.csp;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
@Schema(title = "CSP折扣转货款转现金申请明细DTO")
public class CspRebateTransferApplyItemDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(title = "TPM结案单行ID")
    private String closureItemCode;

    @Schema(title = "TPM结案单号")
    private String closureCode;

    @Schema(title = "折扣单号")
    private String rebateNo;

    @Schema(title = "本次转入金额")
    private BigDecimal transferableAmount;

    @Schema(title = "已使用金额")
    private BigDecimal usedAmount;

    @Schema(title = "折扣单总金额")
    private BigDecimal rebateTotalAmount;

}
