/*
 * Carries one split row of a closure request, keyed by customer, expense type, product, product
 * level and year-month, with applied, already closed, pending and current closure amounts, each
 * kept with and without tax. Lombok adds accessors, toString, equals and hashCode over every
 * field; BigDecimal.equals compares scale, so amounts of 1.0 and 1.00 make two otherwise equal
 * rows unequal.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ActivityClosureSplitApplyVO {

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
    private String expenseYearMonth;
    /**
     * All eight amounts start at BigDecimal.ZERO, so a new row can be summed without null checks
     * unless a setter stores null.
     */
    @Schema(title = "申请金额（含税）")
    private BigDecimal applyClosureAmountWithTax = BigDecimal.ZERO;
    @Schema(title = "已结案金额（含税）")
    private BigDecimal doneClosureAmountWithTax = BigDecimal.ZERO;
    @Schema(title = "待结案金额（含税）")
    private BigDecimal waitClosureAmountWithTax = BigDecimal.ZERO;
    @Schema(title = "结案金额（含税）")
    private BigDecimal closureAmountWithTax = BigDecimal.ZERO;
    @Schema(title = "申请金额（未税）")
    private BigDecimal applyClosureAmountWithoutTax = BigDecimal.ZERO;
    @Schema(title = "已结案金额（未税）")
    private BigDecimal doneClosureAmountWithoutTax = BigDecimal.ZERO;
    @Schema(title = "待结案金额（未税）")
    private BigDecimal waitClosureAmountWithoutTax = BigDecimal.ZERO;
    @Schema(title = "结案金额（未税）")
    private BigDecimal closureAmountWithoutTax = BigDecimal.ZERO;
}
