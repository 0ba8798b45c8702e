/*
 * Holds one row of the exec_result_gr table through MyBatis-Plus: a goods-receipt record for a
 * project item, order and material, with the received quantity and its taxed and untaxed amounts.
 * Lombok generates the accessors, and equality also includes the BaseEntity fields.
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
 * @description 活动执行结果gr
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "exec_result_gr")
@Schema(title = "活动执行结果gr")
public class ExecResultGr extends BaseEntity {
    @Schema(title = "方案code")
    private String projectCode;
    @Schema(title = "方案条款code")
    private String projectItemCode;
    @Schema(title = "最终收获日期")
    private LocalDate grDate;
    @Schema(title = "订单号")
    private String orderNo;
    @Schema(title = "物料编码")
    private String materialCode;
    @Schema(title = "物料/服务名称")
    private String materialName;
    @Schema(title = "收货时间")
    private LocalDate deliveryDate;
    @Schema(title = "收货数量")
    private BigDecimal deliveryNum;
    @Schema(title = "收货金额（含税）")
    private BigDecimal deliveryWithTaxAmount;
    @Schema(title = "收货金额（未税）")
    private BigDecimal deliveryAmount;

    /**
     * Formats grDate, not deliveryDate, as yyyyMM, so a November date gives the year followed by
     * 11. A null grDate makes the format call fail.
     */
    public String getGrDateStr() {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMM");
        return grDate.format(formatter);
    }
}
