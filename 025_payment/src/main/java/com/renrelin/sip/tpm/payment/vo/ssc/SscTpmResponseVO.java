/*
 * Generic envelope for the finance shared service's business calls: a success flag, an error code,
 * a message and a payload typed by the caller.
 */
package com.renrelin.sip.tpm.payment.vo.ssc;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * SSC_TPM 业务接口通用响应
 */
@Data
@Schema(title = "SSC_TPM响应")
public class SscTpmResponseVO<T> implements Serializable {

    @Schema(title = "是否成功")
    private Boolean status;

    @Schema(title = "错误码")
    private String errorCode;

    @Schema(title = "信息")
    private String message;

    @Schema(title = "数据")
    private T data;
}
