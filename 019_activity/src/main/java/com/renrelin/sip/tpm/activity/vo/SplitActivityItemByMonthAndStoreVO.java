/*
 * Holds an activity item's estimated amounts for one store and month, along with display price,
 * quantity and mechanism. Instances come from the builder, from the full or empty constructors, or
 * from a shorter constructor that takes amounts only.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 活动费用_月份_门店
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Schema(title="活动费用拆分到返回对象")
public class SplitActivityItemByMonthAndStoreVO {

    @Schema(title="活动明细编码")
    private String activityItemCode;

    @Schema(title="年月")
    private String yearMonth;

    @Schema(title="门店编码")
    private String storeCode;

    @Schema(title="门店名称")
    private String storeName;

    @Schema(title="预估含税金额")
    private BigDecimal amountWithTax;

    @Schema(title="预估未税金额")
    private BigDecimal amountWithoutTax;

    @Schema(title="陈列单价")
    private BigDecimal displayPrice;

    @Schema(title="陈列数量")
    private Integer displayQty;

    @Schema(title="陈列项（活动形式）")
    private String displayActivityMechanism;

    /**
     * Sets only the item code, the store and the amounts. yearMonth and the three display fields
     * stay null until they are set through setters.
     */
    public SplitActivityItemByMonthAndStoreVO(String activityItemCode, String storeCode, String storeName, BigDecimal amountWithTax, BigDecimal amountWithoutTax) {
        this.activityItemCode = activityItemCode;
        this.storeCode = storeCode;
        this.storeName = storeName;
        this.amountWithTax = amountWithTax;
        this.amountWithoutTax = amountWithoutTax;
    }
}
