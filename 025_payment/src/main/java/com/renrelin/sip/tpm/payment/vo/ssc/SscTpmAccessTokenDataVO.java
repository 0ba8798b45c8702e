/*
 * Carries the SSC_TPM access_token response. Jackson binds the snake_case JSON keys to these
 * camelCase fields through @JsonProperty, while success binds by its own name.
 */
package com.renrelin.sip.tpm.payment.vo.ssc;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 用于存储SSC_TPM access_token接口响应数据的VO
 *
 */
@Data
@Schema(title = "SSC_TPM access_token响应数据")
public class SscTpmAccessTokenDataVO implements Serializable {

    @Schema(title = "访问token")
    @JsonProperty("access_token")
    private String accessToken;
    /**
     * A Boolean wrapper, so a missing flag stays null instead of becoming false.
     */
    @Schema(title = "是否成功")
    private Boolean success;
    @Schema(title = "错误描述")
    @JsonProperty("error_desc")
    private String errorDesc;
    /**
     * A Long wrapper, so an absent expire_time stays null rather than 0.
     */
    @Schema(title = "过期时间")
    @JsonProperty("expire_time")
    private Long expireTime;
    @Schema(title = "错误码")
    @JsonProperty("error_code")
    private String errorCode;

}
