/*
 * One store-level execution row of an activity closure. It holds the store, expense month and
 * store count, the expense and closure amounts with and without tax, a remark and the row's
 * execution images.
 */
package com.renrelin.sip.closure.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class ActivityExecuteSaveDTO {

    /**
     * This expense year-month is a String, while ActivityClosureSplitSaveDTO holds it as an
     * Integer.
     */
    @Schema(title = "费用年月")
    private String expenseYearMonth;

    @Schema(title = "门店编码")
    private String storeCode;

    @Schema(title = "门店名称")
    private String storeName;

    /**
     * storeQty is a BigDecimal, not an integer count.
     */
    @Schema(title = "门店数")
    private BigDecimal storeQty;

    @Schema(title = "费用金额(含税)")
    private BigDecimal amountWithTax;

    @Schema(title = "费用金额(未税)")
    private BigDecimal amountWithoutTax;

    @Schema(title = "本次结案含税金额")
    private BigDecimal closureAmountWithTax;

    @Schema(title = "本次结案未税金额")
    private BigDecimal closureAmountWithoutTax;

    @Schema(title = "备注")
    private String remark;

    @Schema(title = "执行图片")
    private List<ActivityExecuteImageSaveDTO> executeImageList;
}
