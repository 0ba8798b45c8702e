/*
 * Holds one receipt record for a payment document, passed between layers and described in the API
 * schema: who received it and when, who uploaded it, the sender, the tracking number and an
 * attachment reference. Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;

@Schema(title = "收单VO")
@Data
public class PaymentAccountReceiveVO {

    @Schema(title = "ID")
    private Long id;

    @Schema(title = "付款单号")
    private String paymentCode;

    @Schema(title = "收单人工号或编码")
    private String receiveUserCode;

    @Schema(title = "收单人姓名")
    private String receiveUser;

    @Schema(title = "收单人电话")
    private String receiveUserPhone;

    @Schema(title = "收单日期")
    private LocalDate receiveDate;

    @Schema(title = "上传人工号或编码")
    private String uploadUserCode;

    @Schema(title = "上传人姓名")
    private String uploadUser;

    /**
     * Typed as LocalDate, so only the calendar day of the upload is kept, with no time of day.
     */
    @Schema(title = "上传时间")
    private LocalDate uploadDate;

    @Schema(title = "寄件人")
    private String sender;

    @Schema(title = "快递单号")
    private String trackingId;

    @Schema(title = "附件")
    private String attachFile;

}
