/*
 * Outcome for one bill sent to the finance shared service: whether it succeeded, the bill number
 * it concerns, and a message.
 */
package com.renrelin.sip.tpm.payment.vo.ssc;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * SSC_TPM 单据处理结果
 */
@Data
@Schema(title = "SSC_TPM单据处理结果")
public class SscTpmBillResultVO implements Serializable {

    @Schema(title = "是否成功")
    private Boolean success;

    @Schema(title = "单据编号")
    private String number;

    @Schema(title = "信息")
    private String message;
}
