/*
 * Carries one payable business record: descriptive codes and names for the contract, activity,
 * budget, customer and organisation, plus closure totals, amounts already paid and per-month
 * amount lists. Lombok generates the plain accessors and an equality that includes the superclass
 * fields. The explicit getters below replace the generated ones, so that null paid amounts read as
 * zero and a null month list reads as empty. The remaining-amount getters subtract paid from
 * closed totals through those getters. getKey joins the identifying codes with the inherited
 * business-zone bitmap, so callers can tell whether two records describe the same business line.
 */
package com.renrelin.sip.tpm.payment.vo;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
* Description: 可核销业务数据VO
*/
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "可核销业务数据VO")
public class PaymentBusinessDetailVO extends BaseBusinessZonePojo {

    @Schema(title = "财年")
    private String fiscalYear;
    @Schema(title = "费用年月")
    private String expenseYearMonth;
    @Schema(title = "合同号")
    private String kacCode;
    @Schema(title = "合同名称")
    private String kacName;
    @Schema(title = "活动编码")
    private String activityCode;
    @Schema(title = "活动名称")
    private String activityName;
    @Schema(title = "公司编码")
    private String companyCode;
    @Schema(title = "专项项目号/方案编码")
    private String projectCode;
    @Schema(title = "专项项目/方案名称")
    private String projectName;
    @Schema(title = "项目主题")
    private String theme;
    @Schema(title = "项目主题名称")
    private String themeName;
    @Schema(title = "活动大类编码")
    private String typeCode;
    @Schema(title = "活动大类名称")
    private String typeName;
    @Schema(title = "CSP经销商编码")
    private String cspAccountCode;
    @Schema(title = "CSP经销商名称")
    private String cspAccountName;
    @Schema(title = "活动类型编码")
    private String activityTypeCode;
    @Schema(title = "活动类型名称")
    private String activityTypeName;
    @Schema(title = "连锁编码")
    private String chainCode;
    @Schema(title = "连锁名称")
    private String chainName;
    @Schema(title = "预算部门编码")
    private String budgetOwnerCode;
    @Schema(title = "预算部门名称")
    private String budgetOwnerName;
    @Schema(title = "项目预算编码")
    private String budgetTypeCode;
    @Schema(title = "项目预算名称")
    private String budgetTypeName;
    @Schema(title = "承诺项目编码")
    private String commitmentItem;
    @Schema(title = "承诺项目名称")
    private String commitmentItemName;
    @Schema(title = "活动明细编码")
    private String activityItemCode;
    @Schema(title = "核销方式编码")
    private String paymentMethodCode;
    @Schema(title = "结案编码")
    private String closureCode;
    @Schema(title = "结案条款code")
    private String closureItemCode;
    @Schema(title = "核销方式名称")
    private String paymentMethodName;
    @Schema(title = "费用科目编码")
    private String expenseTypeCode;
    @Schema(title = "费用科目名称")
    private String expenseTypeName;
    @Schema(title = "成本中心编码")
    private String costCenterCode;
    @Schema(title = "成本中心名称")
    private String costCenterName;
    @Schema(title = "售达方编码")
    private String soldToCode;
    @Schema(title = "售达方名称")
    private String soldToName;
    @Schema(title = "客户组编码")
    private String accountGroupCode;
    @Schema(title = "客户组名称")
    private String accountGroupName;
    @Schema(title = "供应商编码")
    private String vendorCode;
    @Schema(title = "供应商名称")
    private String vendorName;
    @Schema(title = "渠道编码")
    private String channelCode;
    @Schema(title = "渠道名称")
    private String channelName;
    @Schema(title = "费用使用部门名称")
    private String hierarchyName;
    /**
     * This getter returns null when the field is unset, with no zero default; only the
     * remaining-amount getters treat a null closure total as zero.
     */
    @Schema(title = "已结案总额（含税）")
    private BigDecimal closureWithTaxAmount;
    @Schema(title = "已结案总额（未税）")
    private BigDecimal closureWithoutTaxAmount;
    @Schema(title = "税率")
    private BigDecimal taxRate;
    @Schema(title = "组织code")
    private String hierarchyCode;

    /**
     * The getter below returns BigDecimal.ZERO for null, but the field itself stays null until
     * set.
     */
    @Schema(title = "已核销金额（含税）")
    private BigDecimal paidWithTaxAmount;

    @Schema(title = "已核销金额（未税）")
    private BigDecimal paidWithoutTaxAmount;
    @Schema(title = "创建时间")
    private LocalDateTime createdTime;
    /**
     * The schema describes several ids joined by commas; this class only stores the joined text
     * and never splits it.
     */
    @Schema(title = "可核销业务表id(多个逗号拼接)")
    private String businessId;

    @Schema(title = "拆分表id(多个逗号拼接)")
    private String splitId;
    /**
     * When this field is null the getter hands back a new empty list each time, so items added to
     * that returned list are not kept on the object.
     */
    @Schema(title = "每个财月可核销金额")
    private List<PaymentAmountVO> paymentAmountList;
    @Schema(title = "by结案明细code,可核销情况")
    private PaymentAmountVO paymentAmountByClosureItemCode;

    @Schema(title = "业务单元名称")
    private String businessZoneName;

    /**
     * Unlike paymentAmountList, this list has no empty default and may be returned as null.
     */
    @Schema(title = "每月核销金额-合同明细-合同核销")
    private List<PaymentThirdTitleVO> monthlyAmountList;

    @Schema(title = "品牌")
    private String materialSeriesCode;

    @Schema(title = "品牌名称")
    private String materialSeriesName;

    /**
     * The activity start and end dates carry no schema title, and no code here checks that the
     * start falls before the end.
     */
    private LocalDate activityStartDate;

    private LocalDate activityEndDate;

    /**
     * Description: 提供兼容性,防止空指针异常
     *
     * @return java.util.List<com.renrelin.sip.tpm.payment.vo.PaymentAmountVO>
     **/
    public List<PaymentAmountVO> getPaymentAmountList() {
        return paymentAmountList == null ? new ArrayList<>() : paymentAmountList;
    }
    /**
     * Description: 提供兼容性,防止空指针异常
     *
     * @return java.math.BigDecimal
     **/

    public BigDecimal getPaidWithTaxAmount() {
        return Optional.ofNullable(paidWithTaxAmount).orElse(BigDecimal.ZERO);
    }
    /**
     * Description: 提供兼容性,防止空指针异常
     *
     * @return java.math.BigDecimal
     **/

    public BigDecimal getPaidWithoutTaxAmount() {
        return Optional.ofNullable(paidWithoutTaxAmount).orElse(BigDecimal.ZERO);
    }

    /**
     * The annotation documents this computed value as a property even though no field backs it.
     */
    @Schema(title = "剩余可核销含税金额")
    public BigDecimal getRemainingPaymentWithTaxAmount(){
        // Both the paid amount and closureWithTaxAmount default to zero, so a null closure total
        // is read as zero here. Example: closure 1000.00 minus paid
        // 350.00 leaves 650.00, and a negative result means payment exceeded the closed amount.
        return Optional.ofNullable(getClosureWithTaxAmount()).orElse(BigDecimal.ZERO).subtract(getPaidWithTaxAmount());
    }

    @Schema(title = "剩余可核销未税金额")
    public BigDecimal getRemainingPaymentWithoutTaxAmount(){
        // Same rule as the tax-inclusive figure, using the tax-exclusive closure and paid amounts.
        // A null closureWithoutTaxAmount is read as zero.
        return Optional.ofNullable(getClosureWithoutTaxAmount()).orElse(BigDecimal.ZERO).subtract(getPaidWithoutTaxAmount());
    }

    /**
     * 可核销业务的关键标识，用于判断两条可核销业务数据是否为同一条
     */
    public String getKey(){
        // The parts are joined as plain text with no separator, and a null field adds the literal
        // text "null". For example, activityCode "A1", activityItemCode "01", kacCode "K9",
        // closureCode "C1", closureItemCode "I1", materialSeriesCode null and bitmap "5" give
        // "A101K9C1I1null5". Two records are matched only when every part gives the same text.
        return activityCode+activityItemCode+kacCode+closureCode+closureItemCode+materialSeriesCode+getBusinessZoneBitmap();
    }
}
