/*
 * Category code and name pair for sales-promotion hot-item categories, with Lombok @Data
 * accessors.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 动销活动爆品品类
 */
@Data
@Schema(title = "动销活动爆品品类")
public class SalesPromotionBomBurstCategoryVO {

    @Schema(title = "品类编码")
    private String categoryCode;

    @Schema(title = "品类名称")
    private String categoryName;
}
