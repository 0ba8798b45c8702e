/*
 * Holds one display unit-price row of a trade policy, combining display form, store area level,
 * expense city type and retail attribute with a price; Lombok generates accessors and
 * constructors.
 */
package com.renrelin.sip.tpm.guideline.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 商贸政策详情-陈列明细
 */
@Data
@Schema(description = "商贸政策-陈列单价明细")
@AllArgsConstructor
@NoArgsConstructor
public class PromotionGuidelineDetailDisplayDTO {

    /**
     * The all-args constructor follows this field order, so reordering fields changes its
     * signature.
     */
    @Schema(title = "主键id")
    private Long     id;
    @Schema(title = "商贸政策主表id")
    private Long     guidelineId;
    @Schema(title = "行号")
    private String   rowNum;
    @Schema(title = "陈列形式")
    private String   displayType;
    @Schema(title = "门店面积等级")
    private String   areaLevel;
    @Schema(title = "费用城市类型")
    private String   cityLevel;
    @Schema(title = "零售属性")
    private String   retailAttribute;
    /**
     * BigDecimal keeps the price exact.
     */
    @Schema(title = "单价")
    private BigDecimal unitPrice;
    
}
