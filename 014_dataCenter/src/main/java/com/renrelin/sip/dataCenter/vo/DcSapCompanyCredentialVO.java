/*
 * Serializable holder pairing a company's code, name and tax number with its external-interface
 * credentials; Lombok @Data generates the accessors.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * SAP公司外部接口凭证VO
 *
 */
@Data
@Schema(title = "SAP公司外部接口凭证VO")
public class DcSapCompanyCredentialVO implements Serializable {
    @Schema(title = "公司编码")
    private String companyCode;

    @Schema(title = "公司名称")
    private String companyName;

    @Schema(title = "企业税号")
    private String enterpriseTaxNumber;

    /**
     * This field and the next two carry snake_case Schema titles rather than their Java field
     * names.
     */
    @Schema(title = "client_id")
    private String clientId;

    @Schema(title = "client_secret")
    private String clientSecret;

    @Schema(title = "encrypt_key")
    private String encryptKey;
}
