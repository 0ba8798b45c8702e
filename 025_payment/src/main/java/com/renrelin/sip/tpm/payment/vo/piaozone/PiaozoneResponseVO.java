/*
 * Generic envelope for replies from the invoice platform: an error code, its description, a trace
 * id for follow-up, and a payload whose type the caller chooses.
 */
package com.renrelin.sip.tpm.payment.vo.piaozone;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 票通发票云接口通用响应；errcode 为 "0000" 表示成功
 */
@Data
@Schema(title = "票通发票云响应")
public class PiaozoneResponseVO<T> implements Serializable {

    @Schema(title = "错误码")
    private String errcode;

    @Schema(title = "描述")
    private String description;

    @Schema(title = "追踪id")
    private String traceId;

    @Schema(title = "数据")
    private T data;
}
