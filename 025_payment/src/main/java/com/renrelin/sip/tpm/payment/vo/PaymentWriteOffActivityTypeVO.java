package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * PaymentWriteOffActivityTypeVO
 *
 */
@Data
@Schema(title = "核销列表活动大类VO")
public class PaymentWriteOffActivityTypeVO {
    /**
     * 核销主表ID
     */
    @Schema(title = "核销主表ID")
    private Long paymentInfoId;

    /**
     * 活动大类编码
     */
    @Schema(title = "活动大类编码")
    private String activityType;
}
