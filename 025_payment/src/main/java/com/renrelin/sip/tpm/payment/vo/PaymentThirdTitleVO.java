package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 返回前端根据月份的 标题结案金额
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "其余接口查询每月核销金额")
public class PaymentThirdTitleVO {


    /**
     * 标题
     */
    @Schema(title = "标题")
    private String titleKey;

    /**
     * 结案含税金额
     */
    @Schema(title = "结案含税金额")
    private BigDecimal taxAmount;


    /**
     * 结案未税金额
     */
    @Schema(title = "结案未税金额")
    private BigDecimal withOutTaxAmount;

}
