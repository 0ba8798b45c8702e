/*
 * Carries the request for a user key, where only the company code is required. The link ID and
 * compliance setting get defaults when the object is created.
 */
package com.renrelin.sip.tpm.payment.dto.piaozone;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.Data;

/**
 * @Description 获取userKey参数
 */
@Schema(title = "票通发票云获取userKey入参")
@Data
public class PiaozoneGetUserKeyDTO implements Serializable {

    @NotBlank(message = "公司编码不能为空")
    @Schema(title = "公司编码")
    private String companyCode;

    @Schema(title = "单据编号")
    private String billNumber;

    @Schema(title = "单据ID")
    private String bxdKey;

    @Schema(title = "链接ID")
    private String random= "" + (Math.floor(Math.random() * 900000) + 100000);

    @Schema(title = "合规性校验设置")
    private String ticketParam = "00001";
}
