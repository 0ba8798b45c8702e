/*
 * Request body for releasing several items of one project. Its constraints apply only when the
 * object is validated, for example through @Valid.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProjectReleaseV2DTO {

    @Schema(title = "方案id")
    @NotNull(message = "方案id不能为空")
    private Long projectId;

    @Schema(title = "条款id列表")
    @NotEmpty(message = "条款id列表不能为空")
    private List<Long> projectItemIdList;
}
