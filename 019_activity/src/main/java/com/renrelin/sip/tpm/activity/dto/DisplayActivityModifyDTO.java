/*
 * Modify input for a display activity, keeping all create fields and rules and adding the ID of
 * the activity being changed.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 陈列活动修改入参
 */

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "陈列活动修改入参", description = "陈列活动修改入参")
public class DisplayActivityModifyDTO extends DisplayActivityDTO {

    /**
     * A null ID fails validation with this message.
     */
    @Schema(title = "原活动ID")
    @NotNull(message = "原活动ID不能为空")
    private Long originalActivityId;

    /**
     * Free text with no constraint, so it may be null.
     */
    @Schema(title = "修改原因")
    private String modifyReason;

}
