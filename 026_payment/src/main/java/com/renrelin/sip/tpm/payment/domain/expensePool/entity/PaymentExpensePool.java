/*
 * Maps one row of the payment_expense_pool table through MyBatis-Plus, pairing a dealer and its
 * chain of project, contract, activity and closure codes, each with an item code, with a product
 * and with pool, frozen, applied and available figures kept both as counts and as amounts. Lombok
 * generates the accessors, and equals and hashCode also compare the fields inherited from
 * ExtraJsonObject.
 */
package com.renrelin.sip.tpm.payment.domain.expensePool.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.ExtraJsonObject;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 付款费用池明细表实体对象
 */
@Data
@TableName(value = "payment_expense_pool")
@EqualsAndHashCode(callSuper = true)
public class PaymentExpensePool extends ExtraJsonObject {

    @Schema(title = "费用池编号")
    private String expensePoolCode;
    @Schema(title = "经销商编码")
    private String soldToCode;
    @Schema(title = "经销商名称")
    private String soldToName;
    @Schema(title = "费用池类型")
    private String expensePoolType;
    @Schema(title = "项目单号")
    private String projectCode;
    @Schema(title = "项目条款号")
    private String projectItemCode;
    @Schema(title = "合同号")
    private String contractCode;
    @Schema(title = "合同条款号")
    private String contractItemCode;
    @Schema(title = "活动单号")
    private String activityCode;
    @Schema(title = "活动条款号")
    private String activityItemCode;
    @Schema(title = "结案单号")
    private String closureCode;
    @Schema(title = "结案条款号")
    private String closureItemCode;
    @Schema(title = "结案类型code")
    private String expenseTypeCode;
    @Schema(title = "结案类型名称")
    private String expenseTypeName;
    @Schema(title = "产品编码")
    private String materialCode;
    @Schema(title = "产品名称")
    private String materialName;
    /**
     * A LocalDate holds the day only, with no time or zone.
     */
    @Schema(title = "结案日期")
    private LocalDate closureDate;
    /**
     * The counts are boxed Integers, so a column with no value reads back as null, and unboxing it
     * in arithmetic throws.
     */
    @Schema(title = "费用池数量")
    private Integer poolQuantity;
    @Schema(title = "冻结数量")
    private Integer frozenQuantity;
    @Schema(title = "应用数量")
    private Integer applyQuantity;
    @Schema(title = "可用数量")
    private Integer availableQuantity;
    /**
     * BigDecimal.equals treats 1.0 and 1.00 as different, so the generated equals can call two
     * rows unequal even when their amounts match; use compareTo to compare amounts by value.
     */
    @Schema(title = "费用池金额(含税)")
    private BigDecimal poolTs;
    @Schema(title = "费用池金额(未税)")
    private BigDecimal poolTsWithoutTax;
    @Schema(title = "冻结金额")
    private BigDecimal frozenTs;
    @Schema(title = "应用金额")
    private BigDecimal applyTs;
    @Schema(title = "可用金额")
    private BigDecimal availableTs;
    @Schema(title = "备注")
    private String remark;
}
