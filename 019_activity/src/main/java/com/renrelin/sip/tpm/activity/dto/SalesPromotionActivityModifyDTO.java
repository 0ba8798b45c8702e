/*
 * Adds to the sales promotion create request the id of the activity being modified, which
 * validation requires, and an optional modify reason.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 动销活动修改入参 DTO
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "动销活动修改入参", description = "动销活动修改入参")
public class SalesPromotionActivityModifyDTO extends SalesPromotionActivityDTO {

    @NotNull(message = "原活动ID不能为空")
    @Schema(title = "原活动ID")
    private Long originalActivityId;

    @Schema(title = "修改原因")
    private String modifyReason;
}
