/*
 * Returns a budget brand for an activity type's burst-volume lookup, pairing its code and name
 * with nested product categories, each holding its own material groups.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "活动类型爆量预算品牌、产品品类和产品大类返回结果")
public class ActivityTypeBomBurstBrandCategoryVO {
    /**
     * 预算品牌编码
     */
    @Schema(title = "预算品牌编码")
    private String budgetBrandCode;

    /**
     * 预算品牌名称
     */
    @Schema(title = "预算品牌名称")
    private String budgetBrandName;

    /**
     * 产品品类
     */
    @Schema(title = "产品品类列表")
    private List<ActivityTypeBomBurstCategoryVO> categoryList;
}
