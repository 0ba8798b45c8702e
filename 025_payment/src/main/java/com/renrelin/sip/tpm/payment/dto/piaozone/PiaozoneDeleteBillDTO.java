/*
 * Carries the company code and bill key for a bill deletion; both fields must be non-blank, so
 * validation rejects null, empty or whitespace-only values.
 */
package com.renrelin.sip.tpm.payment.dto.piaozone;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.Data;

/**
 * @Description 删除单据参数
 */
@Schema(title = "票通发票云删除单据入参")
@Data
public class PiaozoneDeleteBillDTO implements Serializable {

    @NotBlank(message = "公司编码不能为空")
    @Schema(title = "公司编码")
    private String companyCode;

    @NotBlank(message = "单据ID不能为空")
    @Schema(title = "单据ID")
    private String bxdKey;
}
