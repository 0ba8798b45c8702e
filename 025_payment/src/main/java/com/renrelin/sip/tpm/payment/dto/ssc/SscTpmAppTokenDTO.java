/*
 * Request body for obtaining an SSC_TPM app token from an application ID and secret, scoped by
 * tenant, account set and language.
 */
package com.renrelin.sip.tpm.payment.dto.ssc;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

@Data
@Schema(title = "SSC_TPM获取app_token请求")
public class SscTpmAppTokenDTO implements Serializable {

    @Schema(title = "第三方应用ID")
    private String appId;

    /**
     * Lombok derives getAppSecuret and setAppSecuret from this name, so renaming it changes the
     * accessors.
     */
    @Schema(title = "第三方应用密钥")
    private String appSecuret;

    @Schema(title = "租户ID")
    private String tenantid;

    @Schema(title = "账套ID")
    private String accountId;

    @Schema(title = "语言")
    private String language;

}
