/*
 * Carries the data of a payment save request: header fields plus child lists of invoices, cost
 * items, prepayment clearings and receipt details, with Lombok supplying plain accessors. The
 * amount getters replace the generated ones. When the with-tax and without-tax amounts are unset,
 * they are summed from whichever item list the business type selects and written back into their
 * fields, and the tax amount is derived from those two. The two total getters recompute on every
 * call and never touch the fields, so they follow later list edits while the cached amounts do
 * not.
 */
package com.renrelin.sip.tpm.payment.dto;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.tpm.payment.enums.PaymentBusinessEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

/**
 * Lombok's generated equals and hashCode call the getters where they exist, so comparing or
 * hashing an instance can fill the null amount fields as a side effect; superclass fields are
 * included too.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description = "付款保存DTO")
public class PaymentInfoDTO extends BaseBusinessZonePojo {
    @Schema(description = "参数类型，TEMPORARY, NEW  COPY  UPDATE")
    private String paramsType;
    @Schema(description = "主信息id")
    private Long id;
    @Schema(description = "核销不同业务的类型：Activity，Contract")
    private String businessType = "Activity";
    @Schema(description = "付款方式")
    private String paymentMethod;
    @Schema(description = "付款单号")
    private String paymentCode;
    @Schema(description = "合同号，当business_type=Contract时必填")
    private String kacCode;
    @Schema(description = "原付款单号; 原借支、预票扣、预账扣单号")
    private String originalPaymentCode;
    @Schema(description = "付款日期")
    private LocalDate paymentDate;
    @Schema(description = "SAP客户编码")
    private String soldToCode;
    @Schema(description = "SAP客户名称")
    private String soldToName;
    @Schema(description = "未税金额")
    private BigDecimal withoutTaxAmount;
    @Schema(description = "含税金额")
    private BigDecimal withTaxAmount;
    @Schema(description = "税额")
    private BigDecimal taxAmount;
    @Schema(description = "收单处理人")
    private String receiveUser;
    @Schema(description = "会计收单日期")
    private LocalDate receiveDate;
    @Schema(description = "业务核销资料提交时间")
    private LocalDate paymentDataSubmissionDate;
    @Schema(description = "收核资料日期（借支、冲借款、免费货、票扣)")
    private LocalDate paymentDataCollectDate;
    @Schema(description = "备注")
    private String remarks;
    @Schema(description = "公司主体编码")
    private String companyCode;
    @Schema(description = "公司主体名称")
    private String companyName;
    @Schema(description = "费用户头编码")
    private String cspAccountCode;
    @Schema(description = "费用户头名称")
    private String cspAccountName;
    @Schema(description = "是否专票Y/N")
    private String isSpecialInvoice;
    @Schema(description = "是否多币别Y/N")
    private String isMultiCurrency;
    @Schema(description = "主题")
    private String theme;
    @Schema(description = "是否失败重推Y/N")
    private String failedRetryFlag;
    @Schema(description = "申请人所属公司code")
    private String applyCompanyCode;
    @Schema(description = "申请人所属公司name")
    private String applyCompanyName;
    @Schema(description = "申请人所属部门code")
    private String applyOrgCode;
    @Schema(description = "申请人所属部门name")
    private String applyOrgName;
    @Schema(description = "状态")
    private String status;
    @Schema(description = "申请时间")
    private LocalDateTime applyTime;
    @Schema(description = "附件IDs")
    private List<String> attachmentFileIds;
    @Schema(description = "发票信息")
    private List<PaymentInvoiceDTO> invoiceList;
    @Schema(description = "活动条款费用详情")
    private List<PaymentItemDTO> activityDetailList;
    @Schema(description = "合同条款费用详情")
    private List<PaymentItemDTO> contractDetailList;
    @Schema(description = "冲销明细")
    private List<PaymentClearPrepaymentDTO> clearPrepaymentList;
    @Schema(description = "收款信息明细")
    private List<PaymentReceiveDetailDTO> receiveInfoList;

    // When not set, sums the item amounts of the detail list matching the business type
    public BigDecimal getWithoutTaxAmount() {
        // The sum is stored in the field, so later item edits are ignored until the field is set
        // back to null; a null or empty selected list leaves the field null and null is returned.
        if(withoutTaxAmount == null) {
            List<PaymentItemDTO> itemList = StringUtils.equals(businessType, PaymentBusinessEnum.ACTIVITY.getCode()) ? activityDetailList : contractDetailList;
            if(CollUtil.isNotEmpty(itemList)) {
                // Items whose amount is null are skipped, so amounts 100, null and 200 give 300.
                withoutTaxAmount =  itemList.stream().map(PaymentItemDTO::getApplyWithoutTaxAmount).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add);
            }
        }
        return withoutTaxAmount;
    }

    // When not set, sums the item amounts of the detail list matching the business type
    public BigDecimal getWithTaxAmount() {
        if(withTaxAmount == null) {
            List<PaymentItemDTO> itemList = StringUtils.equals(businessType, PaymentBusinessEnum.ACTIVITY.getCode()) ? activityDetailList : contractDetailList;
            if(CollUtil.isNotEmpty(itemList)) {
                withTaxAmount = itemList.stream().map(PaymentItemDTO::getApplyWithTaxAmount).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add);
            }
        }
        return withTaxAmount;
    }

    // When not set, derived as with-tax minus without-tax amount
    public BigDecimal getTaxAmount() {
        // The result is not stored, but computing it fills the other two fields; a missing side
        // counts as zero, so with-tax 339 and without-tax 300 give 39, while with-tax 339 and no
        // without-tax value give 339.
        return taxAmount == null ? Optional.ofNullable(getWithTaxAmount()).orElse(BigDecimal.ZERO).subtract(Optional.ofNullable(getWithoutTaxAmount()).orElse(BigDecimal.ZERO)) : taxAmount;
    }

    /**
     * Sums each invoice's with-tax amount, skipping nulls, and returns zero rather than null when
     * there are no invoices.
     */
    public BigDecimal getTotalInvoiceTaxAmount() {
        if (CollUtil.isNotEmpty(invoiceList)) {
           return invoiceList.stream().map(PaymentInvoiceDTO::getWithTaxAmount).filter(ObjectUtil::isNotEmpty).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        return BigDecimal.ZERO;
    }

    /**
     * Selects the list the same way as the amount getters but always recomputes, ignoring any set
     * or cached withTaxAmount, and returns zero for a null or empty list.
     */
    public BigDecimal getTotalItemTaxAmount() {
        List<PaymentItemDTO> itemList = StringUtils.equals(businessType, PaymentBusinessEnum.ACTIVITY.getCode()) ? activityDetailList : contractDetailList;
        if (CollUtil.isNotEmpty(itemList)) {
           return itemList.stream().map(PaymentItemDTO::getApplyWithTaxAmount).filter(ObjectUtil::isNotEmpty).reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        return BigDecimal.ZERO;
    }
}
