/*
 * Describes one store's row awaiting closure for an execution year-month, with applied amounts,
 * closure amounts and the attached execution images. Lombok generates the accessors, a no-arg
 * constructor and a full constructor. The two hand-written constructors fill only the store
 * identity and the applied amounts.
 */
package com.renrelin.sip.closure.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 待结案明细主列表对象
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActivityExecuteApplyVO {

    @Schema(title = "执行年月")
    private String expenseYearMonth;

    @Schema(title = "门店编码")
    private String storeCode;

    @Schema(title = "门店名称")
    private String storeName;

    @Schema(title = "申请金额（含税）")
    private BigDecimal amountWithTax;

    @Schema(title = "申请金额（未税）")
    private BigDecimal amountWithoutTax;

    /**
     * Starts at zero rather than null, so the no-arg and partial constructors give a usable
     * amount. The all-args constructor overwrites it with whatever is passed, including null.
     */
    @Schema(title = "结案金额（含税）")
    private BigDecimal closureAmountWithTax = BigDecimal.ZERO;

    @Schema(title = "结案金额（未税）")
    private BigDecimal closureAmountWithoutTax = BigDecimal.ZERO;

    @Schema(title = "执行明细图片列表")
    private List<ActivityExecuteImageVO> executeImageList;

    public ActivityExecuteApplyVO(String expenseYearMonth, String storeCode, String storeName) {
        this.expenseYearMonth = expenseYearMonth;
        this.storeCode = storeCode;
        this.storeName = storeName;
    }

    public ActivityExecuteApplyVO(String expenseYearMonth, String storeCode, String storeName, BigDecimal amountWithTax, BigDecimal amountWithoutTax) {
        this.expenseYearMonth = expenseYearMonth;
        this.storeCode = storeCode;
        this.storeName = storeName;
        this.amountWithTax = amountWithTax;
        this.amountWithoutTax = amountWithoutTax;
    }
}
