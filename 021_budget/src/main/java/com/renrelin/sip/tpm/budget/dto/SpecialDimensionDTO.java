/*
 * Describes a dimension query for a menu: which dimension code to use and the period it covers,
 * given as start and end years or as start and end dates, with accessors from Lombok's @Data.
 */
package com.renrelin.sip.tpm.budget.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

import lombok.Data;

/**
 * @title: SpecialDimensionDTO
 * @Description: 维度DTO
 */
@Schema(title = "维度DTO")
@Data
public class SpecialDimensionDTO {

    @Schema(title = "菜单code")
    private String funCode;

    @Schema(title = "DimensionConstant 中的值 time budget_subject material_series channel")
    private String dimensionCode;

    @Schema(title = "开始年")
    private String startYear;

    @Schema(title = "结束年")
    private String endYear;

    @Schema(title = "开始时间")
    private LocalDate startDate;

    @Schema(title = "结束时间")
    private LocalDate endDate;
}
