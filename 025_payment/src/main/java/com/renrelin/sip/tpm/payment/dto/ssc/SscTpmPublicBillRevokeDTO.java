/*
 * Envelope for an SSC revoke request; @Valid on data cascades bean validation into the nested
 * payload.
 */
package com.renrelin.sip.tpm.payment.dto.ssc;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.io.Serializable;

import lombok.Data;

@Data
@Schema(title = "SSC_TPM对公单撤回请求")
public class SscTpmPublicBillRevokeDTO implements Serializable {

    @Valid
    @Schema(title = "撤回数据")
    private SscTpmPublicBillRevokeDataDTO data;
}
