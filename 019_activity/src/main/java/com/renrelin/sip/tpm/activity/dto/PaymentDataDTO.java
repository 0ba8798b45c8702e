/*
 * Write-off document type as a code and name pair.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 核销资料：资料编码与名称
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "核销资料")
public class PaymentDataDTO {

    @Schema(title = "核销资料编码")
    private String code;

    @Schema(title = "核销资料名称")
    private String name;
}
