/*
 * Carries one payment line with closure, already-paid and newly applied amounts, each on a
 * with-tax and a without-tax basis. It works out how much of the closure is still payable on
 * either basis, and fills in the without-tax applied amount from the with-tax amount and the tax
 * rate when it is missing. It also builds two concatenated keys that group lines by activity or by
 * contract.
 */
package com.renrelin.sip.tpm.payment.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash code also cover the fields of the business-zone base class, so two lines that
 * differ only in that part are not equal.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class PaymentItemDTO extends BaseBusinessZonePojo {

    @Schema(description = "明细行ID")
    private Long id;

    @Schema(description = "付款单id")
    private Long paymentInfoId;

    @Schema(description = "付款单条款编码")
    private String paymentItemCode;

    @Schema(description = "合同号")
    private String kacCode;

    @Schema(description = "活动编码(or activity id)-查询有用")
    private String activityCode;

    @Schema(description = "活动明细编码")
    private String activityItemCode;

    @Schema(description = "结案编码")
    private String closureCode;

    @Schema(description = "结案明细编码")
    private String closureItemCode;

    @Schema(description = "售达方编码")
    private String soldToCode;

    @Schema(description = "售达方名称")
    private String soldToName;

    @Schema(description = "财年")
    private String fiscalYear;

    @Schema(description = "成本中心编码")
    private String costCenterCode;

    @Schema(description = "成本中心名称")
    private String costCenterName;

    @Schema(description = "已结案金额（含税）")
    private BigDecimal closureWithTaxAmount;

    @Schema(description = "已结案税额")
    private BigDecimal closureTaxAmount;

    @Schema(description = "已结案金额（未税）")
    private BigDecimal closureWithoutTaxAmount;

    @Schema(description = "已核销金额（含税）")
    private BigDecimal paidWithTaxAmount;

    @Schema(description = "已核销金额（未税）")
    private BigDecimal paidWithoutTaxAmount;

    @Schema(description = "本次申请金额（含税）")
    private BigDecimal applyWithTaxAmount;

    @Schema(description = "税率")
    private BigDecimal taxRate;

    /**
     * Stored as the text Y or N, not as a boolean; the same holds for the other flag fields here.
     */
    @Schema(description = "是否最后一次核销Y/N")
    private String isLastWriteOff;

    @Schema(description = "发票类型")
    private String invoiceType;

    @Schema(description = "无票金额")
    private BigDecimal noInvoiceAmount;

    @Schema(description = "是否无票Y/N")
    private String noInvoiceFlag;

    @Schema(description = "是否个税Y/N")
    private String personalTaxFlag;

    @Schema(description = "个税税后所得")
    private BigDecimal personalTaxAfterIncome;

    @Schema(description = "是否视同销售Y/N")
    private String deemedSalesFlag;

    @Schema(description = "视同销售税额")
    private BigDecimal deemedSalesTaxAmount;

    @Schema(description = "品牌")
    private String materialSeriesCode;

    @Schema(description = "组织code")
    private String hierarchyCode;

    @Schema(description = "本次申请金额（未税）")
    private BigDecimal applyWithoutTaxAmount;

    @Schema(description = "备注")
    private String remark;

    @Schema(description = "行号")
    private Integer detailIndex;

    /**
     * 获取剩余可付款金额-含税
     */
    public BigDecimal getRemainingPaymentWithTaxAmount(String budgetIsHaveTax) {
        BigDecimal amount;
        // Only the flag "1" picks the with-tax paid and applied amounts. Any other value,
        // including null, uses the without-tax ones. Null amounts count as zero. The difference is
        // taken from the closure amount of the same basis and can come out negative.
        if ("1".equals(budgetIsHaveTax)) {
            // For example, with flag "1", a closure of 500, 200 paid and 100 applied, the result
            // is 500 - 300 = 200.
            amount = Optional.ofNullable(paidWithTaxAmount).orElse(BigDecimal.ZERO)
                    .add(Optional.ofNullable(applyWithTaxAmount).orElse(BigDecimal.ZERO));

        } else {
            // Uses the computing getter for the applied amount, so a without-tax amount not yet
            // derived is worked out from the with-tax one here.
            amount = Optional.ofNullable(paidWithoutTaxAmount).orElse(BigDecimal.ZERO)
                    .add(Optional.ofNullable(getApplyWithoutTaxAmount()).orElse(BigDecimal.ZERO));
        }
        return Optional.ofNullable("1".equals(budgetIsHaveTax) ? closureWithTaxAmount : closureWithoutTaxAmount).orElse(BigDecimal.ZERO).subtract(amount);
    }

    // 获取唯一的活动明细标识字符串
    public String getActivityKey() {
        // Plain string concatenation with no separator, so each null part shows up as the text
        // "null" and the parts run together.
        return this.getActivityCode() +
                this.getActivityItemCode() +
                this.getClosureCode() +
                this.getClosureItemCode() +
                this.getMaterialSeriesCode() +
                this.getBusinessZoneBitmap();
    }

    // 获取唯一的KAC合同标识字符串
    public String getContractKey() {
        // Same as the activity key, but the contract code takes the place of the two activity
        // codes.
        return this.getKacCode() +
                this.getClosureCode() +
                this.getClosureItemCode() +
                this.getMaterialSeriesCode() +
                this.getBusinessZoneBitmap();
    }

    /**
     * 根据含税金额计算出不含税金额
     */
    public BigDecimal getApplyWithoutTaxAmount() {
        // Computed only once, and only while the field is still null, so a later change to the
        // with-tax amount does not update a value already stored here. If the with-tax amount is
        // also null, null is returned.
        if (applyWithoutTaxAmount == null && applyWithTaxAmount != null) {
            // The rate is a fraction added to one, so 113.00 at 0.13 gives 113 / 1.13 = 100.00,
            // and 10.00 gives 8.85. A null rate gives the with-tax amount at scale 2, and a rate
            // of -1 divides by zero and throws ArithmeticException.
            applyWithoutTaxAmount = applyWithTaxAmount.divide(BigDecimal.ONE.add(getTaxRate()), 2, RoundingMode.HALF_DOWN);
        }
        return applyWithoutTaxAmount;
    }

    /**
     * This hand-written getter replaces the one Lombok would generate, so every caller that goes
     * through it gets zero instead of null.
     */
    public BigDecimal getTaxRate() {
        return Optional.ofNullable(taxRate).orElse(BigDecimal.ZERO);
    }

}
