/*
 * Pairs a sales amount with a rebate percentage as one threshold setting, with Lombok generating
 * accessors and both constructors.
 */
package com.renrelin.sip.tpm.activity.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Null fields are left out when Jackson serializes this object.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ThresholdLevelSettingDTO {
    @Schema(title = "销量金额")
    private BigDecimal salesAmount;
    @Schema(title = "返利比例")
    private BigDecimal rebatePercentage;
}
