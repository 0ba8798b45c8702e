/*
 * Holds one row of an activity closure split, with the month or product it covers and the with-tax
 * and without-tax amounts closed this time.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ActivityClosureSplitSaveDTO {

    /**
     * Carries the code of an ActivityClosureSplitTypeEnum value, MONTH or MATERIAL, as a plain
     * string, and nothing here checks it.
     */
    @Schema(title = "拆分类型 MONTH/MATERIAL")
    private String splitType;

    @Schema(title = "费用年月")
    private Integer expenseYearMonth;

    @Schema(title = "产品编码")
    private String materialCode;

    @Schema(title = "产品范围类型")
    private String materialSeriesType;

    @Schema(title = "本次结案含税金额")
    private BigDecimal closureAmountWithTax;

    @Schema(title = "本次结案未税金额")
    private BigDecimal closureAmountWithoutTax;
}
