/*
 * Holds the item-level figures a guideline check works with: sold-to party, expense month, and
 * amounts with and without tax.
 */
package com.renrelin.sip.tpm.guideline.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 计算校验的VO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(title = "guideline用于校验计算的vo类")
public class PromotionGuidelineCheckVO {

    @Schema(title = "活动条款编码")
    private String activityItemCode;

    @Schema(title = "售达方")
    private String soldToCode;

    @Schema(title = "费用月")
    private Integer expenseYearMonth;

    @Schema(title = "含税金额")
    private BigDecimal amountWithTax;

    /**
     * Unlike amountWithTax, this amount is a String, so it must be parsed before any arithmetic.
     */
    @Schema(title = "未税金额")
    private String amountWithoutTax;
}
