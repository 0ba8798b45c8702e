/*
 * One material's unit price line inside a display price rule, carried in
 * ActivityDisplayPriceRuleVO.detailList. Material and unit each appear as a code and a name beside
 * it.
 */
package com.renrelin.sip.tpm.guideline.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 陈列物料单价明细
 */
@Data
@Schema(title = "陈列物料单价明细")
public class ActivityDisplayPriceRuleDetailVO {

    @Schema(title = "id")
    private Long id;

    @Schema(title = "物料编码")
    private String materialCode;

    @Schema(title = "物料名称")
    private String materialName;

    @Schema(title = "单位编码")
    private String unitCode;

    @Schema(title = "单位名称")
    private String unitName;

    /**
     * BigDecimal keeps a price such as 12.5 exact, where a floating-point value would not.
     */
    @Schema(title = "单价")
    private BigDecimal unitPrice;
}
