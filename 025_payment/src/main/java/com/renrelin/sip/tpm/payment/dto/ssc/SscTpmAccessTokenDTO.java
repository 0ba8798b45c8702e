/*
 * Request body for obtaining an SSC_TPM access token; Lombok @Data generates getters, setters,
 * equals, hashCode and toString for its five fields.
 */
package com.renrelin.sip.tpm.payment.dto.ssc;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

@Data
@Schema(title = "SSC_TPM获取access_token请求")
public class SscTpmAccessTokenDTO implements Serializable {

    @Schema(title = "登录用户")
    private String user;

    /**
     * Application token sent along with the user, tenant and account set to obtain the access
     * token.
     */
    @Schema(title = "应用token")
    private String apptoken;

    @Schema(title = "租户ID")
    private String tenantid;

    @Schema(title = "账套ID")
    private String accountId;

    @Schema(title = "用户类型")
    private String usertype;
}
