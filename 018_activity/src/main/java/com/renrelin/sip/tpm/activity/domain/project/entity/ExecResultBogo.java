/*
 * Table-mapped record for the exec_result_bogo table, with Lombok @Data generating accessors and
 * equality that also covers BaseEntity fields. Each record ties a plan and customer to a material
 * on one order line and its delivery line, with quantities, price and the discount with and
 * without tax.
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
 * description: 实体类
 */
@Data
@TableName("exec_result_bogo")
@EqualsAndHashCode(callSuper = true)
@Schema(title = "随单搭赠执行结果")
public class ExecResultBogo extends BaseEntity {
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
    /**
     * A Boolean wrapper rather than a primitive, so a row may leave it null.
     */
    @Schema(title = "是否赠品")
    private Boolean isGift;
    @Schema(title = "搭赠规则编码")
    private String ruleCode;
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
    @Schema(title = "搭赠费用折扣（含税）")
    private BigDecimal discountWithTax;
    @Schema(title = "搭赠费用折扣（未税）")
    private BigDecimal discount;

    /**
     * Formats orderDate with pattern yyyyMM, so a date in March gives the four-digit year followed
     * by 03. A null orderDate throws NullPointerException.
     */
    public String getOrderDateStr () {
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMM");
        return orderDate.format(dateTimeFormatter);
    }
}
