/*
 * Maps one accrual row of the contract_accrual table through MyBatis-Plus, holding the codes,
 * months and amounts for one contract term line. Fields marked exist = false are not table
 * columns; they carry per-request data such as SKU details and manual-confirmation input. Lombok
 * @Data generates the plain accessors and equality. The getters written by hand replace Lombok's:
 * they turn nulls into defaults, scale the manual value, or join fields into string keys used for
 * grouping.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hashCode also cover BaseEntity's fields because callSuper is true.
 */
@TableName("contract_accrual")
@Data
@EqualsAndHashCode(callSuper = true)
public class ContractAccrual extends BaseEntity {

    /**
     * 版本id
     */
    @Schema(title = "版本id")
    private Long contractId;

    /**
     * 反冲id
     */
    @Schema(title = "反冲id")
    private Long reverseId;

    /**
     * 合同号
     */
    @Schema(title = "合同号")
    private String kacCode;

    /**
     * 条款明细id
     */
    @Schema(title = "条款明细id")
    private Long contractTermId;

    /**
     * 条款明细
     */
    @Schema(title = "条款明细code")
    private String contractTermCode;

    /**
     * 费用科目
     */
    @Schema(title = "费用科目")
    private String expenseTypeCode;

    /**
     * 费用科目
     */
    @Schema(title = "费用科目")
    private String expenseTypeName;

    /**
     * sold_to_code
     */
    @Schema(title = "sold_to_code")
    private String soldToCode;

    /**
     * sold_to_name
     */
    @Schema(title = "sold_to_name")
    private String soldToName;

    /**
     * actual / accrual / reverse / gap
     */
    @Schema(title = "actual / accrual / reverse / gap")
    private String dataType;

    @Schema(title = "actual / accrual / reverse / gap")
    private String dataTypeExtend;

    /**
     * data_type 的下级：补提下级有追溯、变更，
     */
    @Schema(title = "data_type 的下级：补提下级有追溯、变更")
    private String dataType2;

    /**
     * 费用归属年月
     */
    @Schema(title = "费用归属年月")
    private Integer expenseMonth;

    /**
     * 计提归属年月
     */
    @Schema(title = "计提归属年月")
    private Integer financialMonth;

    /**
     * 可核销月份
     */
    @Schema(title = "可核销月份")
    private Integer paymentMonth;

    /**
     * 实际销售额
     */
    @Schema(title = "实际销售额")
    private BigDecimal sales;

    /**
     * 原计提金额
     */
    @Schema(title = "原计提金额")
    private BigDecimal ts;

    /**
     * 财务确认金额
     */
    @Schema(title = "财务确认金额")
    private BigDecimal financeTs;

    /**
     * 最终计提金额(可核销金额)
     */
    @Schema(title = "最终计提金额(可核销金额)")
    private BigDecimal finallyTs;

    /**
     * 销量目标比自动计算达标率
     */
    @Schema(title = "销量目标比自动计算达标率")
    private BigDecimal ratio;

    /**
     * 销量目标比手工录入达标率
     */
    @Schema(title = "销量目标比手工录入达标率")
    private BigDecimal manuallyRatio;

    /**
     * 扣款频率: 月扣 byMonth; 季扣 byQuarter; 年扣 byYear
     */
    @Schema(title = "扣款频率: 月扣 byMonth; 季扣 byQuarter; 年扣 byYear")
    private String deductionFrequency;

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

    /**
     * 结案状态
     */
    @Schema(title = "结案状态")
    private String closureStatus;

    /**
     * 预提bySku明细
     */
    @TableField(exist = false)
    @Schema(title = "预提bySku明细")
    private List<ContractAccrualDetail> accrualDetailList;

    /**
     * 手工确认计算
     */
    @TableField(exist = false)
    @Schema(title = "人工确认计算")
    private Boolean manualCalc;

    /**
     * 手工确认计算 点数
     */
    @TableField(exist = false)
    @Schema(title = "人工确认计算-点数,比例,金额")
    private BigDecimal manualCalcValue;


    /**
     * 人工确认ID
     */
    @TableField(exist = false)
    @Schema(title = "人工确认ID")
    private List<Long> manualIds = new ArrayList<>();

    /**
     * 是否调整
     */
    @TableField(exist = false)
    @Schema(title = "是否调整")
    private Boolean isChanged;

    public List<ContractAccrualDetail> getAccrualDetailList() {
        // A null or empty list becomes an immutable empty list, so callers can loop without null
        // checks but cannot add to the result.
        return CollUtil.isNotEmpty(accrualDetailList) ? accrualDetailList : List.of();
    }

    public String getExpenseYear() {
        // Takes the first four characters of financialMonth, so 202403 gives "2024". A null
        // financialMonth throws NullPointerException, and a value shorter than four digits throws
        // StringIndexOutOfBoundsException.
        return financialMonth.toString().substring(0, 4);
    }

    public BigDecimal getFinallyTs() {
        // Only the returned value defaults to zero when the field is null; the field itself stays
        // null.
        return finallyTs != null ? finallyTs : BigDecimal.ZERO;
    }

    public String getCodeAndPaymentMonth() {
        // Joins the fields with no separator, so kacCode "K1", contractTermId 5 and paymentMonth
        // 202403 give "K15202403". A null part appears as the text "null".
        return this.kacCode + this.contractTermId + this.paymentMonth;
    }

    /**
     * 生成维度
     */
    public String getReverseDimension() {
        // Keys rows on term code, expense type, sold-to, pay-to and expense month, plus the
        // business-zone bitmap inherited from BaseEntity. The parts are joined with no separator,
        // and a null part becomes "null".
        return this.contractTermCode + this.expenseTypeCode + this.soldToCode + this.payToCode +
            this.expenseMonth + this.getBusinessZoneBitmap();
    }

    /**
     * 生成维度
     */
    public String getClosureAmountCalculationKey() {
        // This key is coarser than the reverse dimension because it uses only term code, expense
        // month and sold-to.
        return this.contractTermCode + this.expenseMonth + this.soldToCode;
    }

    public BigDecimal getManualCalcValue() {
        // Null and zero both lead to the zero result below.
        if (manualCalcValue != null && manualCalcValue.compareTo(BigDecimal.ZERO) != 0) {
            // Treats the stored input as a percentage and returns a fraction with four decimals
            // using HALF_UP, so 12.5 gives 0.1250 and 12.345 gives 0.1235. The field keeps the
            // value as entered; only the returned value is scaled.
            return manualCalcValue.divide(new BigDecimal(100), 4, RoundingMode.HALF_UP);
        }
        return BigDecimal.ZERO;
    }

}
