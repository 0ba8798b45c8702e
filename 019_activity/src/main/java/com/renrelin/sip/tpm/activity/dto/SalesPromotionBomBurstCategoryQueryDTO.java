/*
 * Query input for burst categories of sales promotion activities: validation rejects a missing or
 * empty brand code list, and the project id is optional.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Data;

/**
 * 动销活动爆量品类查询入参
 */
@Data
@Schema(title = "动销活动爆量品类查询入参", description = "动销活动爆量品类查询入参")
public class SalesPromotionBomBurstCategoryQueryDTO {

    @Schema(title = "方案ID，非必填", description = "方案ID，非必填")
    private Long projectId;

    @NotEmpty(message = "品牌编码不能为空")
    @Schema(title = "品牌编码列表", description = "品牌编码列表")
    private List<String> budgetBrandCodes;

}
