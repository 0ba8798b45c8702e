package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.tpm.payment.dto.PaymentReceiveDetailDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * PaymentReceiveDetailVO
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description = "核销收款信息明细VO")
public class PaymentReceiveDetailVO extends PaymentReceiveDetailDTO {
}
