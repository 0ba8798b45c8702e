/*
 * Submission input for a generic activity, identified by a required id.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.Data;

@Data
@Schema(title = "通用活动提交入参")
public class CommonActivityApplyDTO {

    @Schema(title = "活动ID")
    @NotNull(message = "活动ID不能为空")
    private Long id;

    /**
     * Starts as true, so prompting stays on unless the request sets it.
     */
    @Schema(title = "弱管控是否提示")
    private Boolean showMessage = true;
}
