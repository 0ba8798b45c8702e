/*
 * Holds one row of store-level execution data for a closure export: the execution year-month,
 * store code and name, a quantity, and both the applied and the current closure amounts, each with
 * and without tax; Lombok @Data supplies the accessors.
 */
package com.renrelin.sip.closure.vo.excel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ActivityClosureExecuteExcelVO {
    @Schema(title = "执行年月")
    private String expenseYearMonth;

    @Schema(title = "门店编码")
    private String storeCode;

    @Schema(title = "门店名称")
    private String storeName;

    @Schema(title = "数量")
    private BigDecimal storeQty;

    @Schema(title = "申请金额（含税）")
    private BigDecimal amountWithTax;

    @Schema(title = "申请金额（未税）")
    private BigDecimal amountWithoutTax;

    @Schema(title = "本次结案金额（未税）")
    private BigDecimal closureAmountWithoutTax;

    @Schema(title = "本次结案金额（含税）")
    private BigDecimal closureAmountWithTax;


}
