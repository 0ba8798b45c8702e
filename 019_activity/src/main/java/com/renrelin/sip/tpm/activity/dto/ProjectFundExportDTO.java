/*
 * Holds the parameters for exporting the special allocation template. Lombok generates the
 * accessors, and Bean Validation rejects missing values.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDate;

import lombok.Data;

/**
 * 专项分配导出模板
 *
 */
@Data
@Schema(title = "专项分配模板导出")
public class ProjectFundExportDTO {

    @Schema(title = "开始时间")
    @NotNull(message = "项目开始时间不能为空")
    private LocalDate projectStartDate;

    @Schema(title = "结束时间")
    @NotNull(message = "项目结束时间不能为空")
    private LocalDate projectEndDate;

    /**
     * NotBlank also rejects empty or whitespace-only text, while the two dates only reject null.
     */
    @Schema(title = "专项预算控制层级")
    @NotBlank(message = "专项预算控制层级不能为空")
    private String level;

}
