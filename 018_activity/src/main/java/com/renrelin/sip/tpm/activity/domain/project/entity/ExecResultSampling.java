/*
 * Maps one row of exec_result_sampling: a sample-fee result linking a plan to a sold-to customer,
 * an SKU with its standard price and gift flag, and the source order and delivery lines with their
 * dates, quantities and amounts. Lombok supplies the accessors, and the one hand-written getter
 * turns the order date into a year-month key.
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
* @描述：样品费执行结果
*/
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "exec_result_sampling")
@Schema(title = "样品费执行结果")
public class ExecResultSampling extends BaseEntity {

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

    @Schema(title = "订单金额（含税）")
    private BigDecimal orderAmountWithTax;

    @Schema(title = "订单金额（未税）")
    private BigDecimal orderAmount;

    /**
     * Formats orderDate with the pattern yyyyMM, so a date in the fifth month gives the four-digit
     * year followed by 05. orderDate must be set first, because calling format on a null date
     * throws a NullPointerException.
     */
    public String getOrderDateStr() {
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMM");//格式化类
        return orderDate.format(dtf);
    }
}
