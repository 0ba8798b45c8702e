/*
 * One priced line of a display material price rule, identified by material code and unit code.
 */
package com.renrelin.sip.tpm.guideline.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 陈列物料单价明细入参
 */
@Data
@Schema(title = "陈列物料单价明细入参")
public class ActivityDisplayPriceRuleDetailDTO {

    @Schema(title = "物料编码")
    private String materialCode;

    @Schema(title = "单位编码")
    private String unitCode;

    @Schema(title = "单价")
    private BigDecimal unitPrice;
}
