/*
 * Carries the inputs for an amount calculation, which are a rule id, a material code, an integer
 * quantity and a decimal area. No field has a validation constraint, so each may arrive null.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 终端包装申请金额计算入参
 */
@Data
@Schema(title = "\u7ec8\u7aef\u5305\u88c5\u7533\u8bf7\u91d1\u989d\u8ba1\u7b97\u5165\u53c2", description = "\u7ec8\u7aef\u5305\u88c5\u7533\u8bf7\u91d1\u989d\u8ba1\u7b97\u5165\u53c2")
public class TerminalPackagingApplyAmountCalculateDTO {

    /**
     * Nothing here ties this id to productionMaterial, so the two may disagree.
     */
    @Schema(title = "\u5236\u4f5c\u6750\u8d28\u89c4\u5219ID", description = "\u5236\u4f5c\u6750\u8d28\u89c4\u5219ID")
    private Long productionMaterialRuleId;

    @Schema(title = "\u5236\u4f5c\u6750\u8d28\u7f16\u7801", description = "\u5236\u4f5c\u6750\u8d28\u7f16\u7801")
    private String productionMaterial;

    /**
     * Integer rather than int, so an absent quantity stays null instead of becoming 0.
     */
    @Schema(title = "\u5236\u4f5c\u6570\u91cf", description = "\u5236\u4f5c\u6570\u91cf")
    private Integer productionQuantity;

    /**
     * BigDecimal keeps the area exact at its given scale.
     */
    @Schema(title = "\u5236\u4f5c\u9762\u79ef", description = "\u5236\u4f5c\u9762\u79ef")
    private BigDecimal productionArea;

}
