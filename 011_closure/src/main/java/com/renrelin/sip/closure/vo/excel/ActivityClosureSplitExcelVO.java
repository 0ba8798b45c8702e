/*
 * Holds one row of closure figures for a year-month and a product or product tier, with each
 * amount held twice as BigDecimal: with tax and without tax. The Schema titles give the Chinese
 * column labels.
 */
package com.renrelin.sip.closure.vo.excel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ActivityClosureSplitExcelVO {

    @Schema(title = "年月")
    private Integer expenseYearMonth;

    @Schema(title = "产品编码")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialName;

    /**
     * Code of the product tier. Its display name sits in materialSeriesTypeName below.
     */
    @Schema(title = "产品层级编码")
    private String materialSeriesType;

    @Schema(title = "产品层级名称")
    private String materialSeriesTypeName;

    /**
     * 结案金额（含税）
     */
    @Schema(title = "结案金额（含税）")
    private BigDecimal closureAmountWithTax;

    /**
     * 结案金额（未税）
     */
    @Schema(title = "结案金额（未税）")
    private BigDecimal closureAmountWithoutTax;

    /**
     * 申请金额（含税）
     */
    @Schema(title = "申请金额（含税）")
    private BigDecimal applyClosureAmountWithTax;

    /**
     * 申请金额（未税）
     */
    @Schema(title = "申请金额（未税）")
    private BigDecimal applyClosureAmountWithoutTax;

    /**
     * 已结案金额（含税）
     */
    @Schema(title = "已结案金额（含税）")
    private BigDecimal doneClosureAmountWithTax;

    /**
     * 已结案金额（未税）
     */
    @Schema(title = "已结案金额（未税）")
    private BigDecimal doneClosureAmountWithoutTax;

    /**
     * 待结案金额（含税）
     */
    @Schema(title = "待结案金额（含税）")
    private BigDecimal waitClosureAmountWithTax;

    /**
     * 待结案金额（未税）
     */
    @Schema(title = "待结案金额（未税）")
    private BigDecimal waitClosureAmountWithoutTax;

}
