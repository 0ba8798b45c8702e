/*
 * Carries one expense-pool record for the payment module: the dealer, the project, contract,
 * activity and closure references it came from, the product, and the pool's amounts and
 * quantities, with Lombok generating accessors, constructors and equality, and Swagger titles
 * describing each field.
 */
package com.renrelin.sip.tpm.payment.dto;

import com.renrelin.sip.model.BaseVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Lombok's all-args constructor takes its parameters in field declaration order, so reordering or
 * inserting fields changes its signature for every caller.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class PaymentExpensePoolDTO extends BaseVO {

    @Schema(title = "费用池编号")
    private String expensePoolCode;

    @Schema(title = "经销商编码")
    private String soldToCode;

    @Schema(title = "经销商名称")
    private String soldToName;

    @Schema(title = "费用池类型")
    private String expensePoolType;

    @Schema(title = "费用池类型名称")
    private String expensePoolTypeName;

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

    @Schema(title = "结案时间")
    private LocalDate closureDate;

    /**
     * The with-tax and without-tax pool amounts are separate fields; nothing here derives one from
     * the other, and unset amounts stay null.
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

    /**
     * Quantities use boxed Integer, so unset values stay null rather than zero.
     */
    @Schema(title = "费用池数量")
    private Integer poolQuantity;

    @Schema(title = "冻结数量")
    private Integer frozenQuantity;

    @Schema(title = "应用数量")
    private Integer applyQuantity;

    @Schema(title = "可用数量")
    private Integer availableQuantity;

    @Schema(title = "备注")
    private String remark;

}
