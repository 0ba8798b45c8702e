/*
 * Carries the document number of a public bill to revoke in SSC_TPM; @NotBlank rejects null, empty
 * or whitespace-only numbers when validated.
 */
package com.renrelin.sip.tpm.payment.dto.ssc;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.Data;

@Data
@Schema(title = "SSC_TPM对公单回撤数据")
public class SscTpmPublicBillRevokeDataDTO implements Serializable {

    @NotBlank(message = "单据编号不能为空")
    @Schema(title = "单据编号")
    private String number;

}
