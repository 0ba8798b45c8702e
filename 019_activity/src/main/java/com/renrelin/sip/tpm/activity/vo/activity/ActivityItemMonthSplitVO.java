/*
 * Holds one row of an activity item's monthly split: customer, expense type, product and product
 * level codes with names, a year-month string and the tax-inclusive applied amount.
 */
package com.renrelin.sip.tpm.activity.vo.activity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.ToString;

/**
 * Lombok builds accessors, equals, hashCode and toString from these fields alone, since there is
 * no parent class.
 */
@Data
@ToString
public class ActivityItemMonthSplitVO {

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
    private String materialSeriesCode;

    @Schema(title = "产品层级名称")
    private String materialSeriesName;

    @Schema(title = "年月")
    private String expenseYearMonth;

    @Schema(title = "申请金额（含税）")
    private BigDecimal applyClosureAmountWithTax;

}
