/*
 * One row of a paged list of free giveaway materials, with code, local and English names, type,
 * base unit and pricing. costUnitPrice is labelled as totalPrice divided by priceUnit, so 120 over
 * 10 gives 12, but this class only stores the value.
 */
package com.renrelin.sip.dataCenter.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 免费搭赠物料VO
 */
@Data
public class FreeGoodsPageVO {

    /**
     * Identifier of the record this row shows.
     */
    @Schema(title = "ID")
    private Long id;

    /**
     * 物料编码
     */
    @Schema(title = "物料编码")
    private String materialCode;

    /**
     * 物料名称
     */
    @Schema(title = "物料名称")
    private String materialLocalName;

    /**
     * 物料英文名称
     */
    @Schema(title = "物料英文名称")
    private String  materialEngName;


    /**
     * 物料类型
     */
    @Schema(title = "物料类型")
    private String materialType;

    /**
     * 单位总价  / 价格单位   =  成本单价
     */
    @Schema(title = "单位总价 / 价格单位 = 成本单价")
    private BigDecimal costUnitPrice;

    /**
     * 基本单位
     */
    @Schema(title = "基本单位")
    private String baseUnit;

    /**
     * 价格单位
     */
    @Schema(title = "价格单位")
    private Integer priceUnit;

    /**
     * 单位总价
     */
    @Schema(title = "单位总价")
    private BigDecimal totalPrice;



}
