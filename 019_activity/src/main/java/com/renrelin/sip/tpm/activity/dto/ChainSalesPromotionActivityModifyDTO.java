/*
 * Modification input that reuses every creation field of the chain sales promotion activity and
 * adds the id of the activity being modified.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 连锁动销活动修改入参
 */
@EqualsAndHashCode(callSuper = true)
@Data
@Schema(title = "连锁动销活动修改入参", description = "连锁动销活动修改入参")
public class ChainSalesPromotionActivityModifyDTO extends ChainSalesPromotionActivityDTO {

    /**
     * Validation rejects the request when this id is null; modifyReason has no constraint.
     */
    @Schema(title = "原活动ID")
    @NotNull(message = "原活动ID不能为空")
    private Long originalActivityId;

    @Schema(title = "修改原因")
    private String modifyReason;
}
