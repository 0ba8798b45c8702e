/*
 * Request body for updating a project's summary, identified by id, with the actual increment,
 * actual base sales and the written conclusion.
 */
package com.renrelin.sip.tpm.activity.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;

import lombok.Data;

/**
 * All four fields are required, but the constraints only reject null numbers or a blank summary
 * when a validator checks the object, and they set no numeric range.
 */
@Data
@Schema(title = "项目总结")
public class ProjectConclusionUpdateDTO {
    /**
     * id
     */
    @NotNull(message = "id不能为空")
    private Long id;
    /**
     * 实际活动增量
     */
    @NotNull(message = "实际活动增量不能为空")
    private BigDecimal actualSalesIncrement;
    /**
     * 实际基础销量
     */
    @NotNull(message = "实际基础销量不能为空")
    private BigDecimal actualBaseSales;
    /**
     * 项目小结
     */
    @NotBlank(message = "项目小结不能为空")
    private String projectConclusion;
}
