/*
 * Carries one contract or rebate closure line for transfer and API docs: customer, payment, tax,
 * calculation settings and amounts, on top of the business-zone data from BaseBusinessZonePojo.
 * Lombok supplies the accessors, equality and constructors. Three hand-written getters override
 * the generated ones. Reading the tax-inclusive closure amount also recomputes and stores the
 * tax-exclusive amount. The signing flag and its name are forced to yes while the closure status
 * is closing or closed. groupDimension builds a grouping key from several code fields and the
 * business-zone bitmap.
 */
package com.renrelin.sip.closure.dto;

import com.renrelin.sip.closure.enums.ContractClosureStatusEnum;
import com.renrelin.sip.dataCenter.enums.YesOrNo;
import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Lombok's equals, hashCode and toString call getters when they exist, so they see the derived
 * signing values and trigger the tax-exclusive recompute. The all-args constructor takes fields in
 * declaration order, so adding or moving a field changes its signature for every caller.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class ContractClosureInfoDto extends BaseBusinessZonePojo {

    @Schema(title = "合同id")
    private Long contractId;

    @Schema(title = "计提id集合")
    private String accrualId;

    @Schema(title = "条款明细id")
    private Long contractTermId;

    @Schema(title = "合同/返利 条款code")
    private String termsCode;

    @Schema(title = "合同/返利 号")
    private String kacCode;

    @Schema(title = "合同/返利名称")
    private String kacName;

    @Schema(title = "合同/返利类型")
    private String kacType;

    @Schema(title = "结案单号")
    private String closureCode;

    @Schema(title = "结案状态")
    private String closureStatus;

    @Schema(title = "结案状态 名称")
    private String closureStatusName;

    @Schema(title = "客户组编码")
    private String customerGroupCode;

    @Schema(title = "客户组名称")
    private String customerGroupName;

    @Schema(title = "客户编码")
    private String soldToCode;

    @Schema(title = "客户名称")
    private String soldToName;


    @Schema(title = "销售额是否含税Y、N  字典值：  is_or_not")
    private String salesWotax;

    @Schema(title = "销售额是否含税Y、N  字典值名称")
    private String salesWotaxName;

    @Schema(title = "支付方式 字典值：contract_payment_method")
    private List<String> paymentMethod;

    @Schema(title = "支付方式 字典值名称")
    private List<String> paymentMethodName;

    @Schema(title = "当前可以选择支付方式 字典值：contract_payment_method")
    private List<String> currentPaymentMethod;

    @Schema(title = "当前可以选择支付方式 字典值名称")
    private List<String> currentPaymentMethodName;

    @Schema(title = "已选择的支付方式 字典值：contract_payment_method")
    private String selectPaymentMethod;

    @Schema(title = "已选择的支付方式 字典值名称")
    private String selectPaymentMethodName;


    /**
     * getClosureWithTaxAmount divides by one plus this value, so it is read as a fraction: 0.13
     * gives a divisor of 1.13.
     */
    @Schema(title = "税率(字典数据) 字典名称：tax_rate ")
    private BigDecimal taxRate;

    @Schema(title = "税率(字典数据)-字典值名称")
    private String taxRateName;


    @Schema(title = "已选择的税率(字典数据) 字典名称：tax_rate ")
    private BigDecimal selectTaxRate;

    @Schema(title = "已选择的税率(字典数据)-字典值名称")
    private String selectTaxRateName;

    @Schema(title = "返利频率 字典值 contract_deduction_frequency")
    private String deductionFrequency;

    @Schema(title = "返利频率 字典值 contract_deduction_frequency")
    private String deductionFrequencyName;

    @Schema(title = "费用归属年月")
    private Integer expenseMonth;

    @Schema(title = "费用归属年月集合")
    private String expenseMonthList;

    /**
     * 计提归属年月
     */
    @Schema(title = "计提归属年月")
    private Integer financialMonth;

    /**
     * 核销年月
     */
    @Schema(title = "可核销月份")
    private Integer paymentMonth;

    /**
     * 计提总额
     */
    @Schema(title = "计提总额")
    private BigDecimal totalAmount;

    /**
     * 结案金额(含税)
     */
    @Schema(title = "结案金额（含税）")
    private BigDecimal closureWithTaxAmount = BigDecimal.ZERO;

    /**
     * 结案金额(未税)
     */
    @Schema(title = "结案金额（未税）")
    private BigDecimal closureWithoutTaxAmount = BigDecimal.ZERO;

    @Schema(title = "计提类型")
    private String dataType;

    @Schema(title = "计提类型")
    private String dataTypeName;

    @Schema(title = "返利类型--费用科目")
    private String expenseTypeCode;
    @Schema(title = "返利类型--费用科目")
    private String expenseTypeName;

    @Schema(title = "客户状态")
    private String soldToStatus;

    @Schema(title = "客户状态 名称")
    private String soldToStatusName;

    @Schema(title = "是否签约 字典值 is_or_not")
    private String isSigning;

    @Schema(title = "是否签约 字典值 is_or_not")
    private String isSigningName;


    /**
     * 付款code
     */
    @Schema(title = "付款code")
    private String payToCode;

    /**
     * 付款名称
     */
    @Schema(title = "付款名称")
    private String payToName;

    /**
     * 计算方式  系统自动/人工调整
     */
    @Schema(title = "计算方式  系统自动/人工调整")
    private String calculationType;

    @Schema(title = "计算方式  系统自动/人工调整")
    private String calculationTypeName;


    @Schema(title = "人工确认结果")
    private String calculationResult;

    @Schema(title = "人工确认结果")
    private String manualConfirm;

    @Schema(title = "计算基数字典值")
    private String directCalcSalesBasis;

    @Schema(title = "计算基数字典值")
    private String directCalcSalesBasisName;

    /**
     * 计算条件
     */
    @Schema(title = "计算条件 (与销售目标比/无条件/人工判断) 字典值：calculationCondition")
    private String calculationCondition;

    /**
     * 计算条件
     */
    @Schema(title = "计算条件 (与销售目标比/无条件/人工判断) 字典值名称")
    private String calculationConditionName;

    /**
     * 固定金额or固定点数
     */
    @Schema(title = "固定金额/点数 字典值 calc_type")
    private String calcType;

    /**
     * 固定金额or固定点数
     */
    @Schema(title = "固定金额/点数 字典值 calc_type 名称")
    private String calcTypeName;

    /**
     * 固定金额/固定率
     */
    @Schema(title = "固定金额/点数 实际值")
    private BigDecimal directSupply;

    @Schema(title = "计提金额")
    private BigDecimal ts;

    /**
     * 可结案金额
     */
    @Schema(title = "最终可结案金额")
    private BigDecimal finallyTs;

    /**
     * 销量目标
     */
    @Schema(title = "销量目标")
    private BigDecimal salesTargetAmount;
    /**
     * 实际销额
     */
    @Schema(title = "实际销额（补充用于计算的销额）")
    private BigDecimal salesAmount;

    /**
     * 系统自动计算金额
     */
    @Schema(title = "系统自动计算金额")
    private BigDecimal systemCalculateAmount;
    /**
     * 达标率
     */
    @Schema(title = "达标率")
    private BigDecimal reachingRate;

    /**
     * 比例
     */
    @Schema(title = "比例")
    private BigDecimal ratio;

    @Schema(title = "skuCode")
    private String skuCode;
    @Schema(title = "sku name")
    private String skuName;


    @Schema(title = "坎级规则")
    private String thresholdLevelSettings;

    @Schema(title = "是否追溯")
    private String traceSettings;

    @Schema(title = "是否分层")
    private String layerSettings;

    @Schema(title = "人工确认")
    private String manualConfirmSettings;


    @Schema(title = "计提计算状态")
    private String contractCalculationStatus;

    @Schema(title = "计提计算状态 名称")
    private String contractCalculationStatusName;


    @Schema(title = "业务空间名称")
    private String businessZoneName;


    /**
     * Reading this value rewrites closureWithoutTaxAmount whenever the tax-inclusive amount is
     * non-zero, so a value set directly on the tax-exclusive field is replaced on the next read.
     * When the tax-inclusive amount is null or zero, the tax-exclusive field keeps its last value,
     * which is zero from the field initializer unless it was set since.
     */
    public BigDecimal getClosureWithTaxAmount() {
        // BigDecimal.equals also compares scale, so 0.00 is not equal to ZERO and passes this
        // check; dividing it still yields 0.00.
        if (this.closureWithTaxAmount != null && !BigDecimal.ZERO.equals(this.closureWithTaxAmount)) {
            // 1. 获取税率（若为null则默认0）
            BigDecimal taxRate = Optional.ofNullable(this.getTaxRate()).orElse(BigDecimal.ZERO);
            // 2. 计算未税金额（含税价/(1+税率)，保留2位小数，四舍五入）
            BigDecimal divisor = BigDecimal.ONE.add(taxRate); // 1+税率
            // Worked example: 113.00 with rate 0.13 gives 100.00; 100 with rate 0.06 gives
            // 94.3396…, which rounds to 94.34. A rate of -1 makes the divisor zero, and divide
            // then throws ArithmeticException.
            this.closureWithoutTaxAmount = closureWithTaxAmount.divide(divisor, 2, RoundingMode.HALF_UP);
        }
        return this.closureWithTaxAmount;
    }

    /**
     * 是否签约
     * 如果是【已结案】/【结案中】的，返回"是"
     */
    public String getIsSigning() {
        // The enum codes are on the left, so a null closureStatus falls through to the stored flag
        // rather than failing. For the two matching statuses the stored flag is ignored but kept
        // unchanged.
        if (ContractClosureStatusEnum.CLOSURING.getCode().equals(this.closureStatus)
                || ContractClosureStatusEnum.CLOSURED.getCode().equals(this.closureStatus)) {
            return YesOrNo.YES.getCode();
        }
        return isSigning;
    }

    /**
     * 是否签约
     * 如果是【已结案】/【结案中】的，返回"已签约"
     */
    public String getIsSigningName() {
        // This must test the same two statuses as getIsSigning, so that the flag and its display
        // name agree. It returns a fixed label rather than a dictionary name.
        if (ContractClosureStatusEnum.CLOSURING.getCode().equals(this.closureStatus)
                || ContractClosureStatusEnum.CLOSURED.getCode().equals(this.closureStatus)) {
            return "已签约";
        }
        return isSigningName;
    }

    /**
     * Reads the fields directly rather than through the getters. Lines with equal keys are treated
     * as one group by whatever code groups on this result.
     */
    public String groupDimension() {
        // String concatenation turns a null field into the text "null" and appends financialMonth
        // as its digits. The fields are joined with no separator, so two lines give the same key
        // whenever their joined text matches. Example: termsCode "T1", kacCode "K", and a null
        // soldToCode give a key starting with "T1Knull".
        return this.termsCode +
                this.kacCode +
                this.soldToCode +
                this.expenseTypeCode +
                this.financialMonth +
                this.kacType +
                this.getBusinessZoneBitmap();
    }
}
