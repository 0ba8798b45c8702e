/*
 * Maps one row of the invoice_recognition table, holding the outcome of one call to a third-party
 * recognition API.
 */
package com.renrelin.sip.tpm.payment.domain.invoicePool.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 发票识别
 */
@Data
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
@TableName("invoice_recognition")
@Schema(title = "发票识别")
public class InvoiceRecognition extends BaseEntity {
    @Schema(title="第三方发票识别api平台")
    private String apiPlatform;

    @Schema(title="接口调用追踪id(一般由第三方接口提供)")
    private String logId;
    @Schema(title="发票文件附件id")
    private Long fileId;
    @Schema(title="发票识别状态")
    private String status;

    @Schema(title="发票号码")
    private String invoiceNum;

    /**
     * Declared as Object with no type handler on the field, so this class fixes no shape for the
     * stored response.
     */
    @Schema(title="响应数据")
    private Object responseData;
}
