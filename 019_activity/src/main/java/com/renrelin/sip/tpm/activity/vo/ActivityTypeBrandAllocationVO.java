/*
 * Describes one budget brand's share of an activity type's cost allocation by pairing the brand's
 * ID, code and name with a ratio; @Data supplies the accessors.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 活动类型品牌分摊信息对象 ActivityTypeBrandAllocationVO
 */
@Data
@Schema(title = "活动类型品牌分摊信息")
public class ActivityTypeBrandAllocationVO {
    
    @Schema(title = "预算品牌ID")
    private Long brandId;

    @Schema(title = "预算品牌编码")
    private String brandCode;

    @Schema(title = "预算品牌名称")
    private String brandName;

    /**
     * BigDecimal keeps the ratio exact, but nothing here enforces a range or scale.
     */
    @Schema(title = "分摊比例")
    private BigDecimal allocationRatio;
}
