/*
 * Reuses the budget-occupation detail DTO as a response type; callSuper = true keeps inherited
 * fields in equals and hashCode.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.tpm.payment.dto.PaymentBudgetOccupyDetailDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
@Schema(description = "核销预算占用明细VO")
public class PaymentBudgetOccupyDetailVO extends PaymentBudgetOccupyDetailDTO {

}
