/*
 * Carries one material's code, local name, cost unit price, type and base unit, with Lombok
 * generating the plain accessors.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class FreeGoodsVO {

    @Schema(title = "物料编码")
    private String materialCode;
    @Schema(title = "物料名称")
    private String materialLocalName;
    @Schema(title = "成本单价")
    private BigDecimal costUnitPrice;
    @Schema(title = "物料类型")
    private String materialType;
    @Schema(title = "基本单位")
    private String baseUnit;

    /**
     * The getters below return the same fields under free-goods names; they hold no state of their
     * own, so a field change shows through both getters.
     */
    public String getFreeGoodsCode(){
        return this.materialCode;
    }
    public String getFreeGoodsName(){
        return this.materialLocalName;
    }
    public BigDecimal getUnitPrice(){
        return this.costUnitPrice;
    }
    public String getFreeGoodsType(){
        return this.materialType;
    }
    public String getUnit(){
        return this.baseUnit;
    }
}
