/*
 * Result of pricing one production material for a terminal packaging activity: whether a price
 * rule matched, that rule's id, the unit price and the pre-tax apply amount.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 终端包装活动申请金额计算结果
 */
@Data
@Schema(title = "终端包装活动申请金额计算结果")
public class TerminalPackagingApplyAmountCalculateVO {

    @Schema(title = "生产物料")
    private String productionMaterial;

    @Schema(title = "生产物料规则id")
    private Long productionMaterialRuleId;

    /**
     * A Boolean wrapper, so the flag can be null as well as true or false.
     */
    @Schema(title = "是否匹配到价格规则")
    private Boolean matched;

    @Schema(title = "单价")
    private BigDecimal unitPrice;

    @Schema(title = "申请金额(不含税)")
    private BigDecimal amountWithoutTax;
}
