/*
 * Carries only a project id.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 方案id入参
 */
@Data
@Schema(title = "方案id入参")
public class ProjectIdDTO {

    @Schema(title = "方案id")
    private Long id;
}
