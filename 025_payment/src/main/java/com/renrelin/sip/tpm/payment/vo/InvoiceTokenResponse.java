/*
 * Holds an authentication token reply: the access token, a refresh token and the expires_in
 * lifetime, with Lombok accessors.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@Schema(title = "百度API获取认证token")
public class InvoiceTokenResponse {
    @Schema(title = "认证token")
    private String access_token;
    @Schema(title = "刷新token")
    private String refresh_token;
    @Schema(title = "过期时间")
    private Long expires_in;
}
