/*
 * Modify input for a direct-application activity: all create fields plus a link to the activity
 * being changed.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 直接申请活动修改入参
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "直接申请活动修改入参", description = "直接申请活动修改入参")
public class DirectApplicationActivityModifyDTO extends DirectApplicationActivityDTO {

    /**
     * A null ID fails validation with this message.
     */
    @Schema(title = "原活动ID")
    @NotNull(message = "原活动ID不能为空")
    private Long originalActivityId;

    /**
     * No constraint applies, so it may be null or blank.
     */
    @Schema(title = "修改原因")
    private String modifyReason;

}
