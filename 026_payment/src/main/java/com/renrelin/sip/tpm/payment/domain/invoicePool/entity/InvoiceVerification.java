package com.renrelin.sip.tpm.payment.domain.invoicePool.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 发票验证
 */
@EqualsAndHashCode(callSuper = true)
@Data
@TableName("invoice_verification")
@Schema(title = "发票验证")
public class InvoiceVerification extends OtherFieldBaseEntity {

    /**
     * 第三方发票识别api平台
     */
    @Schema(title = "第三方发票识别api平台")
    private String apiPlatform;

    /**
     * 接口调用追踪id(一般由第三方接口提供)
     */
    @Schema(title = "接口调用追踪id(一般由第三方接口提供)")
    private String logId;

    /**
     * 发票验真状态
     */
    @Schema(title = "发票验真状态")
    private String status;

    /**
     * 发票号码
     */
    @Schema(title = "发票号码")
    private String invoiceNum;

    /**
     * 请求参数
     */
    @Schema(title = "请求参数")
    private String requestParams;

    /**
     * 响应数据
     */
    @Schema(title = "响应数据")
    private String responseData;
}
