/*
 * Holds one prepayment item's amounts and payee details used when clearing it against later
 * payments; Lombok generates the other accessors, and the explicit getters replace the generated
 * ones. Null cleared or prepaid amounts count as zero, and the remaining amount is prepaid minus
 * cleared. The payee code and name are picked from the sold-to or vendor fields by payToType.
 */
package com.renrelin.sip.tpm.payment.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
@Schema(title = "预付冲销信息数据源")
public class PaymentInAdvanceVO {

    @Schema(title = "预付单号")
    private String paymentCode;

    @Schema(title = "预付单条款号")
    private String paymentItemCode;

    @Schema(title = "财年")
    private String fiscalYear;

    @Schema(title = "合同号")
    private String kacCode;

    @Schema(title = "活动号")
    private String activityCode;

    @Schema(title = "预付含税金额")
    private BigDecimal prepayWithTaxAmount;

    @Schema(title = "预付未税金额")
    private BigDecimal prepayWithoutTaxAmount;

    @Schema(title = "已冲销含税金额")
    private BigDecimal clearedWithTaxAmount;

    /**
     * Returns zero instead of null, so callers can add or subtract this value directly.
     */
    public BigDecimal getClearedWithTaxAmount(){
        return Optional.ofNullable(clearedWithTaxAmount).orElse(BigDecimal.ZERO);
    }

    @Schema(title = "已冲销未税金额")
    private BigDecimal clearedWithoutTaxAmount;

    public BigDecimal getClearedWithoutTaxAmount(){
        return Optional.ofNullable(clearedWithoutTaxAmount).orElse(BigDecimal.ZERO);
    }

    @Schema(title = "收款方类型(soldTo, vendor)")
    private String payToType;

    @Schema(title = "售达方编码")
    private String soldToCode;

    @Schema(title = "售达方名称")
    private String soldToName;

    @Schema(title = "供应商编码")
    private String vendorCode;

    @Schema(title = "供应商名称")
    private String vendorName;

    @Schema(title = "收款方编码")
    public String getPayToCode(){
        // Any payToType other than "soldTo", including null, yields vendorCode.
        return StringUtils.equals(payToType, "soldTo") ? soldToCode : vendorCode;
    }

    @Schema(title = "收款方名称")
    public String getPayToName(){
        // Any value other than "vendor", including null, yields soldToName, so an unrecognised
        // type pairs the vendor code with the sold-to name.
        return StringUtils.equals(payToType, "vendor") ? vendorName : soldToName;
    }

    @Schema(title = "成本中心编码")
    private String costCenterCode;

    @Schema(title = "成本中心名称")
    private String costCenterName;

    @Schema(title = "剩余可冲销金额(含税)")
    public BigDecimal getRemainingWithTaxAmount() {
        // For example, prepaid 100 with cleared null gives 100; prepaid null with cleared 30 gives
        // -30.
        return Optional.ofNullable(prepayWithTaxAmount).orElse(BigDecimal.ZERO).subtract(getClearedWithTaxAmount());
    }

    @Schema(title = "剩余可冲销金额(未税)")
    public BigDecimal getRemainingWithoutTaxAmount() {
        return Optional.ofNullable(prepayWithoutTaxAmount).orElse(BigDecimal.ZERO).subtract(getClearedWithoutTaxAmount());
    }
}
