/*
 * Reuses the prepayment-clearing DTO unchanged as a response type; equals and hashCode include
 * inherited fields.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.tpm.payment.dto.PaymentClearPrepaymentDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class PaymentClearPrepaymentVO extends PaymentClearPrepaymentDTO {
}
