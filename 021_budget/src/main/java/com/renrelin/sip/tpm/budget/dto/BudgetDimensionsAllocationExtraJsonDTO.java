/*
 * Carries the commitment item name and code read from a budget dimension's extra JSON; unknown
 * JSON properties are ignored when reading.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Schema(title = "预算维度 extra_json DTO")
public class BudgetDimensionsAllocationExtraJsonDTO {

    @Schema(title = "承诺项目名称")
    private String commitmentItem;

    @Schema(title = "承诺项目编码")
    private String commitmentItemId;

}
