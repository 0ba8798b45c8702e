/*
 * Holds the values used to check a promotion against a guideline: the activity item code, sold-to
 * party, expense month and the amounts with and without tax. Lombok generates the accessors, a
 * no-arg constructor and an all-args constructor that takes the fields in declaration order.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description guideline用于校验计算的vo类
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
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
    @Schema(title = "未税金额")
    private String amountWithoutTax;
}
