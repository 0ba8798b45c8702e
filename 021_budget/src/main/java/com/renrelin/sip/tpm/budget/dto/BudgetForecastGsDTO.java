/*
 * Carries the filters for a rolling sales query: channel, product series, organization code and
 * time, all as plain strings, on top of the query fields inherited from BaseQueryDTO.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.model.BaseQueryDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hashCode include the inherited query fields, while the all-args constructor sets
 * only the four fields declared here, in declaration order.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Schema(title = "滚动销量")
public class BudgetForecastGsDTO extends BaseQueryDTO {

    /**
     * 渠道
     */
    @Schema(title = "渠道")
    private String allocationChannel;

    /**
     * 产品系列
     */
    @Schema(title = "产品系列")
    private String allocationSeries;

    /**
     * 组织
     */
    @Schema(title = "组织")
    private String hierarchyCode;

    /**
     * 时间
     */
    @Schema(title = "时间")
    private String allocationTime;
}
