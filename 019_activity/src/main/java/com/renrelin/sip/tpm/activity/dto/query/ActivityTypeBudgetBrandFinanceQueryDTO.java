/*
 * Query input for the budget brands and finance budget items of one activity type, with an
 * optional linked project ID and payment method.
 */
package com.renrelin.sip.tpm.activity.dto.query;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.Data;

/**
 * @description: 活动类型预算品牌和财务预算项目查询入参
 **/
@Data
@Schema(title = "活动类型预算品牌和财务预算项目查询入参")
public class ActivityTypeBudgetBrandFinanceQueryDTO {

    /**
     * Bean Validation rejects a null activity type ID when this DTO is validated; the two other
     * fields carry no constraint.
     */
    @NotNull(message = "活动类型ID不能为空")
    @Schema(title = "活动类型ID")
    private Long activityTypeId;

    @Schema(title = "关联方案ID")
    private Long projectId;

    @Schema(title = "核销方式")
    private String paymentMethod;
}
