/*
 * Closes a project by id with a reason in remark.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 方案关闭入参
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "方案关闭入参")
public class ProjectClosedDTO {

    @Schema(title = "方案id")
    private Long id;

    @Schema(title = "关闭原因")
    private String remark;
}
