/*
 * Carries the company code and invoice serial number for an invoice detail query. Both fields must
 * be non-blank.
 */
package com.renrelin.sip.tpm.payment.dto.piaozone;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.Data;

/**
 * @Description 发票详情查询参数
 */
@Schema(title = "票通发票云发票详情查询入参")
@Data
public class PiaozoneInvoiceDetailQueryDTO implements Serializable {

    @NotBlank(message = "公司编码不能为空")
    @Schema(title = "公司编码")
    @JsonProperty("company_code")
    private String companyCode;

    @NotBlank(message = "发票流水号不能为空")
    @Schema(title = "发票流水号集合")
    private String fid;
}
