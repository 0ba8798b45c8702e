/*
 * Input bean for looking up burst-product categories and material groups of an activity type,
 * filtered by budget brands, category, material group and project ID; it extends no query base
 * class.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * 活动类型爆量产品品类和产品大类查询入参
 **/
@Data
@Schema(title = "活动类型爆量产品品类和产品大类查询入参")
public class ActivityTypeBomBurstCategoryQueryDTO {

    @Schema(title = "预算品牌编码列表")
    private List<String> budgetBrandCodes;

    @Schema(title = "产品品类编码")
    private String categoryName;

    @Schema(title = "产品大类编码")
    private String materialGroup;

    @Schema(title = "方案ID")
    private Long projectId;
}
