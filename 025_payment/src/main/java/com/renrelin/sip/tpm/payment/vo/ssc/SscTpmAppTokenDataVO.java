/*
 * Carries the SSC_TPM app_token response in the same shape as the access_token one. The
 * @JsonProperty annotations map snake_case keys, and success binds directly.
 */
package com.renrelin.sip.tpm.payment.vo.ssc;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 用于存储SSC_TPM app_token接口响应数据的VO
 *
 */
@Data
@Schema(title = "SSC_TPM app_token响应数据")
public class SscTpmAppTokenDataVO implements Serializable {

    @Schema(title = "应用token")
    @JsonProperty("app_token")
    private String appToken;
    /**
     * A wrapper type, so null means the field was absent, unlike false.
     */
    @Schema(title = "是否成功")
    private Boolean success;
    @Schema(title = "错误描述")
    @JsonProperty("error_desc")
    private String errorDesc;
    /**
     * Null when expire_time is missing, since Long is not defaulted to 0.
     */
    @Schema(title = "过期时间")
    @JsonProperty("expire_time")
    private Long expireTime;
    @Schema(title = "错误码")
    @JsonProperty("error_code")
    private String errorCode;

}
