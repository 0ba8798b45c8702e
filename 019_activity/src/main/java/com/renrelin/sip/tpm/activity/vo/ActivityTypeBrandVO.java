/*
 * Identifies a budget brand by ID, code and name, the same fields as the allocation VO but without
 * a ratio.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 活动类型预算品牌信息对象 ActivityTypeBrandVO
 */
@Data
@Schema(title = "活动类型预算品牌信息")
public class ActivityTypeBrandVO {
    
    @Schema(title = "预算品牌ID")
    private Long brandId;

    @Schema(title = "预算品牌编码")
    private String brandCode;

    @Schema(title = "预算品牌名称")
    private String brandName;
}
