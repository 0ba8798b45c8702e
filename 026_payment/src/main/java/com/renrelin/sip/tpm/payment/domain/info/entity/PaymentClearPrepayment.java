/*
 * Maps one row of the payment_clear_prepayment table through MyBatis-Plus: a prepayment write-off
 * line linked to a payment document by paymentInfoId. Lombok generates the accessors, and equality
 * and hash cover the inherited base-entity fields as well as the ones declared here.
 */
package com.renrelin.sip.tpm.payment.domain.info.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("payment_clear_prepayment")
@Schema(title = "预付款冲销")
public class PaymentClearPrepayment extends OtherFieldBaseEntity {
    @Schema(title = "预付冲销code")
    private String paymentClearItemCode;

    @Schema(title = "付款单id")
    private Long paymentInfoId;

    /**
     * The field name differs from the column, so the mapping is explicit; without it MyBatis-Plus
     * would look for a fiscal_year column.
     */
    @Schema(title = "财年")
    @TableField(value = "financial_year")
    private String fiscalYear;

    @Schema(title = "原预付单号")
    private String originalPaymentCode;

    @Schema(title = "原预付单条款号")
    private String originalPaymentItemCode;

    @Schema(title = "预付金额")
    private BigDecimal prepayWithTaxAmount;

    /**
     * This is not a table column: inserts never write it and default selects never fill it, so it
     * stays null unless code sets it.
     */
    @Schema(title = "预付金额(未税)")
    @TableField(exist = false)
    private BigDecimal prepayWithoutTaxAmount;

    @Schema(title = "已冲销金额")
    private BigDecimal clearedWithTaxAmount;

    /**
     * This is also unmapped, like the untaxed prepay amount above.
     */
    @Schema(title = "已冲销金额(未税)")
    @TableField(exist = false)
    private BigDecimal clearedWithoutTaxAmount;

    @Schema(title = "本次申请金额（含税）")
    private BigDecimal applyWithTaxAmount;

    @Schema(title = "税率")
    private BigDecimal taxRate;

    @Schema(title = "本次申请金额（未税）")
    private BigDecimal applyWithoutTaxAmount;

    @Schema(title = "财务年月")
    private Integer financialYearMonth;

    @Schema(title = "行号")
    private Integer detailIndex;

    @Schema(title = "成本中心code")
    private String costCenterCode;

    @Schema(title = "成本中心name")
    private String costCenterName;

    @Schema(title = "备注")
    private String remark;
}
