/*
 * Maps the top-level reply of invoice recognition: a log id for tracing, the recognition result,
 * and an error code and message.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @ClassName InvoiceRecognizeResponse
 * @Description 发票识别响应主信息
 */
@Schema(title = "发票识别响应主信息")
@Data
public class InvoiceRecognizeResponse {
    @Schema(title = "唯一的log id，用于问题定位")
    private String log_id;

    @Schema(title = "识别结果")
    private InvoiceRecognizeResultResponse words_result;

    /**
     * Lombok derives accessor names from field names as written, giving getErrror_code here.
     */
    @Schema(title = "error_code")
    private String errror_code;

    @Schema(title = "error_msg")
    private String error_msg;
}
