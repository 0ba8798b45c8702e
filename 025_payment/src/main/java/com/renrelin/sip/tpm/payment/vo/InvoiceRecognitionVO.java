/*
 * Result of recognizing one uploaded invoice file, pairing an outcome type, a numeric code and a
 * message with the file id and the recognized invoice body.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @ClassName InvoiceRecognitionVO
 * @Description 发票识别返回信息
 */
@Schema(title = "发票识别返回信息")
@Data
public class InvoiceRecognitionVO {
    @Schema(title = "识别type[ERROR:失败、WARNING:重复、DONE：正常]")
    private String recognitionType;

    /**
     * This is an Integer, not an int, so it stays null until it is set.
     */
    @Schema(title = "响应code[500:失败 300：重复  200:成功 ]")
    private Integer recognitionCode;

    @Schema(title = "识别响应信息")
    private String recognitionMsg;

    @Schema(title = "文件id")
    private Long fileId;

    @Schema(title = "识别发票主体")
    private InvoiceInfoVO infoVO;

}
