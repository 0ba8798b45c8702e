/*
 * Carries one split line of an activity closure, keyed by customer, expense type, product and
 * year-month, with applied, already-closed, pending and closure amounts each held with and without
 * tax. Lombok supplies the accessors, except the two pending-amount getters, which compute their
 * values from the applied and closed amounts.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Lombok skips any getter written by hand, so only the setters of the two pending fields come from
 * here, and values set through them are never returned.
 */
@Data
public class ActivityClosureSplitVO {


    @Schema(title = "客户编码")
    private String soldToCode;

    @Schema(title = "客户名称")
    private String soldToName;

    @Schema(title = "方案类型编码", description = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "方案类型名称", description = "费用科目名称")
    private String expenseTypeName;

    @Schema(title = "产品编码")
    private String materialCode;

    @Schema(title = "产品名称")
    private String materialName;

    @Schema(title = "产品层级编码")
    private String materialSeriesType;

    @Schema(title = "产品层级名称")
    private String materialSeriesTypeName;

    @Schema(title = "年月")
    private Integer expenseYearMonth;

    @Schema(title = "申请金额（含税）")
    private BigDecimal applyClosureAmountWithTax;

    @Schema(title = "申请金额（未税）")
    private BigDecimal applyClosureAmountWithoutTax;

    @Schema(title = "已结案金额（含税）")
    private BigDecimal doneClosureAmountWithTax;

    @Schema(title = "已结案金额（未税）")
    private BigDecimal doneClosureAmountWithoutTax;

    @Schema(title = "已结案含税金额--动态")
    private BigDecimal isUsedClosureWithTaxAmount;

    @Schema(title = "已结案未税金额--动态")
    private BigDecimal isUsedClosureWithoutTaxAmount;

    @Schema(title = "待结案金额（含税）")
    private BigDecimal waitClosureAmountWithTax;

    @Schema(title = "待结案金额（未税）")
    private BigDecimal waitClosureAmountWithoutTax;

    @Schema(title = "结案金额（含税）")
    private BigDecimal closureAmountWithTax;

    @Schema(title = "结案金额（未税）")
    private BigDecimal closureAmountWithoutTax;

    // Derived from the applied and already-closed amounts; the stored field is not read.
    public BigDecimal getWaitClosureAmountWithTax() {
        // A null on either side counts as zero, so applied 100 with closed null gives 100, while
        // applied 80 with closed 100 gives -20, since nothing clamps the result.
        return (applyClosureAmountWithTax == null ? BigDecimal.ZERO : applyClosureAmountWithTax)
                .subtract(doneClosureAmountWithTax == null ? BigDecimal.ZERO : doneClosureAmountWithTax);
    }

    /**
     * The same rule as the tax-inclusive pending amount, applied to the untaxed pair.
     */
    public BigDecimal getWaitClosureAmountWithoutTax() {
        return (applyClosureAmountWithoutTax == null ? BigDecimal.ZERO : applyClosureAmountWithoutTax)
                .subtract(doneClosureAmountWithoutTax == null ? BigDecimal.ZERO : doneClosureAmountWithoutTax);
    }
}
