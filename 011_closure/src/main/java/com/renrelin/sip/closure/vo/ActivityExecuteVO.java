/*
 * Holds one store's activity execution figures for a year-month (quantities, sales, fees, and
 * applied and closure amounts with and without tax), plus a remark and detail images.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString over every field, so new fields join
 * equality.
 */
@Data
public class ActivityExecuteVO {

    /**
     * Kept as a plain String; no format is enforced here.
     */
    @Schema(title = "执行年月")
    private String expenseYearMonth;

    @Schema(title = "门店编码")
    private String storeCode;

    @Schema(title = "门店名称")
    private String storeName;

    @Schema(title = "数量")
    private BigDecimal storeQty;

    @Schema(title = "销售金额")
    private BigDecimal salesAmount;

    @Schema(title = "费用")
    private BigDecimal closureAmount;

    @Schema(title = "申请金额（含税）")
    private BigDecimal amountWithTax;

    @Schema(title = "申请金额（未税）")
    private BigDecimal amountWithoutTax;

    @Schema(title = "本次结案金额（未税）")
    private BigDecimal closureAmountWithoutTax;

	/**
	 * Nothing here keeps this consistent with the untaxed closure amount.
	 */
	@Schema(title = "本次结案金额（含税）")
    private BigDecimal closureAmountWithTax;

    @Schema(title = "备注")
    private String remark;

    /**
     * Null until set; no default list is created.
     */
    @Schema(title = "执行明细图片列表")
    private List<ActivityExecuteImageVO> executeImageList;

}
