/*
 * Holds one sales record (date, customer, store, material, quantity and several sales-amount
 * figures) and chooses which amount figure counts as sales for a given volume basis.
 */
package com.renrelin.sip.tpm.activity.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * 销量
 */
@Data
@Schema(title = "销量")
public class SellInfoVO {

    private LocalDate billingDate;

    private String soldToCode;

    /**
     * 分销类型
     */
    private String soldToType;

    /**
     * 客户层级
     */
    private String accountGroupCode;

    private String storeCode;

    private String materialCode;

    /**
     * 物料系列
     */
    private String materialSeriesCode;

    /**
     * 销量
     */
    private BigDecimal quantity;

    /**
     * 单位
     */
    private String unit;

    /**
     * Returned by getSalesForecast for every basis except "Sellin".
     */
    private BigDecimal amount;

    /**
     * Of the four tax and GSV/NIV figures, only gsvWithTax is read here.
     */
    @Schema(title = "不含税销售额GSV")
    private BigDecimal gsvWithoutTax;

    @Schema(title = "含税销售额GSV")
    private BigDecimal gsvWithTax;

    @Schema(title = "不含税销售额NIV")
    private BigDecimal nivWithoutTax;

    @Schema(title = "含税销售额NIV")
    private BigDecimal nivWithTax;

    /**
     * 采用不同销量口径获取销售额
     *
     * @param calcSalesBasis 销量口径（Pos、Sellout 取 amount，Sellin 取含税GSV，其余取 amount）
     * @return 销售额
     */
    public BigDecimal getSalesForecast(String calcSalesBasis) {
        // A null basis becomes an empty string, so it reaches the default branch and yields
        // amount, like any unknown basis.
        if (calcSalesBasis == null) {
            calcSalesBasis = "";
        }
        if ("Pos".equals(calcSalesBasis) || "Sellout".equals(calcSalesBasis)) {
            return this.amount;
        } else if ("Sellin".equals(calcSalesBasis)) {
            return this.gsvWithTax;
        } else {
            return this.amount;
        }
    }
}
