/*
 * Carries one store's share of an activity item's cost split for a year-month: estimated amounts
 * with and without tax, plus the display unit price and quantity. Lombok generates the accessors.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 门店费用分摊计算结果分摊明细对象
 */
@Data
public class ActivityClosureStoreSplitVO {

    @Schema(title = "活动明细编码")
    private String activityItemCode;

    @Schema(title = "年月")
    private String yearMonth;

    @Schema(title = "门店编码")
    private String storeCode;

    @Schema(title = "门店名称")
    private String storeName;

    @Schema(title = "预估含税金额")
    private BigDecimal amountWithTax;

    @Schema(title = "预估未税金额")
    private BigDecimal amountWithoutTax;

    @Schema(title = "陈列单价")
    private BigDecimal displayPrice;

    @Schema(title = "陈列数量")
    private Integer displayQty;
}
