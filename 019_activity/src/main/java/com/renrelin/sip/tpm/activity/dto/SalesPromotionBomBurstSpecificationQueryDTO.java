/*
 * Carries the filters for a promotion burst-specification query, with Lombok @Data generating
 * accessors, equals and hashCode.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Data;

@Data
@Schema(title = "动销活动爆量规格查询入参", description = "动销活动爆量规格查询入参")
public class SalesPromotionBomBurstSpecificationQueryDTO {

    /**
     * No constraint applies, so a null project ID passes validation.
     */
    @Schema(title = "方案ID，非必填", description = "方案ID，非必填")
    private Long projectId;

    /**
     * When validated, a null or empty brand list is rejected, and so is a null, empty or
     * whitespace-only category code below.
     */
    @Schema(title = "品牌编码列表", description = "品牌编码列表")
    @NotEmpty(message = "品牌编码不能为空")
    private List<String> budgetBrandCodes;

    @Schema(title = "品类编码", description = "品类编码")
    @NotBlank(message = "品类编码不能为空")
    private String categoryCode;
}
