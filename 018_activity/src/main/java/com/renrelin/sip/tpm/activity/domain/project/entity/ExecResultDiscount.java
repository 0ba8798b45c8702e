/*
 * Holds one row of the exec_result_discount table through MyBatis-Plus: a per-SKU unit discount
 * applied to an order line and its delivery line, with the totals that result. Lombok generates
 * the accessors, and equals and hashCode also compare the BaseEntity fields. getOrderDateStr
 * reduces the order date to a year-month key.
 */
package com.renrelin.sip.tpm.activity.domain.project.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 直供变价执行结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "exec_result_discount")
@Schema(title = "直供变价执行结果")
public class ExecResultDiscount extends BaseEntity {
    @Schema(title = "方案code")
    private String projectCode;
    @Schema(title = "售达方编码")
    private String customerCode;
    @Schema(title = "售达方")
    private String customerName;
    @Schema(title = "SKU编号")
    private String materialCode;
    @Schema(title = "SKU名称")
    private String materialName;
    @Schema(title = "标准单价")
    private BigDecimal price;
    @Schema(title = "单位折让")
    private BigDecimal discount;
    /**
     * Stored as given; nothing in this class works it out from price and discount.
     */
    @Schema(title = "折让后单价")
    private BigDecimal discountPrice;
    @Schema(title = "订单号")
    private String orderNo;
    @Schema(title = "订单行号")
    private String orderLineNo;
    @Schema(title = "订单日期")
    private LocalDate orderDate;
    @Schema(title = "订单数量")
    private BigDecimal orderNum;
    @Schema(title = "交货单号")
    private String deliveryNo;
    @Schema(title = "交货单行号")
    private String deliveryLineNo;
    @Schema(title = "交货日期")
    private LocalDate deliveryDate;
    @Schema(title = "交货数量")
    private BigDecimal deliveryNum;
    @Schema(title = "折扣总金额（含税）")
    private BigDecimal discountAmountWithTax;
    @Schema(title = "折扣总金额（未税）")
    private BigDecimal discountAmount;

    /**
     * Formats orderDate with the pattern yyyyMM, so a date in March gives the four-digit year
     * followed by 03. orderDate must be set, since a null value fails on the format call.
     */
    public String getOrderDateStr() {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMM");
        return orderDate.format(formatter);
    }
}
