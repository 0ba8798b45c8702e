/*
 * Generic envelope for the finance shared service's token replies: a success flag, a state text
 * and a payload typed by the caller.
 */
package com.renrelin.sip.tpm.payment.vo.ssc;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * SSC_TPM 鉴权接口(app_token/access_token)通用响应
 */
@Data
@Schema(title = "SSC_TPM鉴权响应")
public class SscTpmAuthResponseVO<T> implements Serializable {

    @Schema(title = "是否成功")
    private Boolean status;

    @Schema(title = "状态")
    private String state;

    @Schema(title = "数据")
    private T data;
}
