/*
 * Adds the id of the activity being modified and an optional reason to the full create input, so
 * all inherited item fields are kept.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 终端包装活动修改入参
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "\u7ec8\u7aef\u5305\u88c5\u6d3b\u52a8\u4fee\u6539\u5165\u53c2", description = "\u7ec8\u7aef\u5305\u88c5\u6d3b\u52a8\u4fee\u6539\u5165\u53c2")
public class TerminalPackagingActivityModifyDTO extends TerminalPackagingActivityDTO {

    @Schema(title = "\u539f\u6d3b\u52a8ID")
    @NotNull(message = "\u539f\u6d3b\u52a8ID\u4e0d\u80fd\u4e3a\u7a7a")
    private Long originalActivityId;

    /**
     * Has no constraint, so null or empty text passes validation.
     */
    @Schema(title = "\u4fee\u6539\u539f\u56e0")
    private String modifyReason;

}
