package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 通用活动修改入参
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "通用活动修改入参")
public class CommonActivityModifyDTO extends CommonActivityDTO {

    /**
     * 原活动ID
     */
    @Schema(title = "原活动ID")
    @NotNull(message = "原活动ID不能为空")
    private Long originalActivityId;

    /**
     * 修改原因
     */
    @Schema(title = "修改原因")
    private String modifyReason;
}
