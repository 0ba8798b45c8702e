/*
 * Envelope for an SSC sync request; @Valid makes validation of the envelope also check the nested
 * data payload.
 */
package com.renrelin.sip.tpm.payment.dto.ssc;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.io.Serializable;

import lombok.Data;

@Data
@Schema(title = "SSC_TPM对公单同步请求")
public class SscTpmPublicBillSyncDTO implements Serializable {

    @Valid
    @Schema(title = "同步数据")
    private SscTpmPublicBillSyncDataDTO data;
}
