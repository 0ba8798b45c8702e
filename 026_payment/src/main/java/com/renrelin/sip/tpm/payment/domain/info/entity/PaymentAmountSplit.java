/*
 * Stores one row of the payment_amount_split table, linking a payment order to either one payment
 * item or one prepayment-clearing line. Each constructor copies matching properties from its
 * source value object and then sets the link and key fields by hand.
 */
package com.renrelin.sip.tpm.payment.domain.info.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.OtherFieldBaseEntity;
import com.renrelin.sip.tpm.payment.vo.PaymentClearPrepaymentVO;
import com.renrelin.sip.tpm.payment.vo.PaymentItemVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.beans.BeanUtils;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Schema(title = "付款金额分拆")
@TableName("payment_amount_split")
public class PaymentAmountSplit extends OtherFieldBaseEntity {

    @Schema(title = "付款单ID")
    private Long paymentInfoId;

    @Schema(title = "付款单号")
    private String paymentCode;

    @Schema(title = "付款明细行ID")
    private Long paymentItemId;

    @Schema(title = "付款明细Code")
    private String paymentItemCode;

    @Schema(title = "预付单id")
    private Long paymentClearItemId;

    @Schema(title = "预付单条款code")
    private String paymentClearItemCode;

    @Schema(title = "财年")
    private String fiscalYear;

    @Schema(title = "费用年月")
    private String expenseYearMonth;

    @Schema(title = "财务年月")
    private String fiscalYearMonth;

    @Schema(title = "合同号")
    private String kacCode;

    @Schema(title = "活动编码（或活动ID）")
    private String activityCode;

    @Schema(title = "活动明细编码")
    private String activityItemCode;

    @Schema(title = "费用科目编码")
    private String expenseTypeCode;

    @Schema(title = "费用科目名称")
    private String expenseTypeName;

    @Schema(title = "售达方编码")
    private String soldToCode;

    @Schema(title = "售达方名称")
    private String soldToName;

    @Schema(title = "客户组编码")
    private String accountGroupCode;

    @Schema(title = "客户组名称")
    private String accountGroupName;

    @Schema(title = "结案编码")
    private String closureCode;

    @Schema(title = "结案条款code")
    private String closureItemCode;

    @Schema(title = "供应商编码")
    private String vendorCode;

    @Schema(title = "供应商名称")
    private String vendorName;

    @Schema(title = "成本中心编码")
    private String costCenterCode;

    @Schema(title = "成本中心名称")
    private String costCenterName;

    /**
     * Both amounts are BigDecimal, so values are kept exactly and are not rounded the way floating
     * point would be.
     */
    @Schema(title = "本次申请金额（含税）")
    private BigDecimal applyWithTaxAmount;

    @Schema(title = "本次申请金额（未税）")
    private BigDecimal applyWithoutTaxAmount;

    @Schema(title = "品牌")
    private String materialSeriesCode;

    @Schema(title = "备注")
    private String remark;

    /**
     * Builds a split from a payment item; paymentClearItemId and paymentClearItemCode are not set
     * here.
     */
    public PaymentAmountSplit(PaymentItemVO paymentItemVO, String paymentCode) {
        // "id" is excluded so the source row's id is not copied in as this split's own id. Other
        // properties with the same name and a compatible type are copied.
        BeanUtils.copyProperties(paymentItemVO, this, "id");
        // The excluded source id is kept here as the item link instead.
        this.paymentItemId = paymentItemVO.getId();
        this.paymentItemCode = paymentItemVO.getPaymentItemCode();
        // These assignments run after the bulk copy, so they override whatever the copy put in
        // these fields.
        this.paymentCode = paymentCode;
        this.paymentInfoId = paymentItemVO.getPaymentInfoId();
        this.fiscalYear = paymentItemVO.getFiscalYear();
    }

    /**
     * Builds a split from a prepayment-clearing line. It follows the same steps but fills the
     * clear-item link, leaving paymentItemId and paymentItemCode unset.
     */
    public PaymentAmountSplit(PaymentClearPrepaymentVO clearPrepaymentVO, String paymentCode) {
        BeanUtils.copyProperties(clearPrepaymentVO, this, "id");
        this.paymentClearItemId = clearPrepaymentVO.getId();
        this.paymentClearItemCode = clearPrepaymentVO.getPaymentClearItemCode();
        this.paymentCode = paymentCode;
        this.paymentInfoId = clearPrepaymentVO.getPaymentInfoId();
        this.fiscalYear = clearPrepaymentVO.getFiscalYear();
    }
}
