/*
 * Holds one contract accrual detail row, mapped by MyBatis-Plus to the contract_accrual_detail
 * table and extending BaseEntity for the shared columns. Lombok generates the accessors, and
 * equals and hashCode include the BaseEntity fields. The derived getters join several fields into
 * one string, which callers can use as a grouping or matching key for rows.
 */
package com.renrelin.sip.contract.domain.contract.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.BaseEntity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 项目名称: sip
 * 功能描述：合同计提明细
 * </p>
 */
@EqualsAndHashCode(callSuper = true)
@Data
@TableName("contract_accrual_detail")
public class ContractAccrualDetail extends BaseEntity {

    @Schema(title = "版本id")
    private Long contractId;
    @Schema(title = "版本id")
    private Long contractAccrualId;
    @Schema(title = "反冲id")
    private Long reverseId;
    @Schema(title = "合同号")
    private String kacCode;
    @Schema(title = "条款明细id")
    private Long contractTermId;
    @Schema(title = "条款明细code")
    private String contractTermCode;
    /**
     * The explicit column name replaces the column MyBatis-Plus would otherwise derive from the
     * field name.
     */
    @Schema(title = "客户组代码")
    @TableField("customer_group_Code")
    private String customerGroupCode;
    @Schema(title = "客户组名称")
    private String customerGroupName;
    @Schema(title = "bucket")
    private String expenseTypeCode;
    @Schema(title = "费用科目")
    private String expenseTypeName;
    @Schema(title = "sold_to_code")
    private String soldToCode;
    @Schema(title = "sold_to_name")
    private String soldToName;
    @Schema(title = "直供 间供 ")
    private String isDirect;
    @Schema(title = "actual / accrual / reverse / gap")
    private String dataType;
    @Schema(title = "actual / accrual / reverse / gap")
    private String dataTypeExtend;
    @Schema(title = "data_type 的下级：补提下级有追溯、变更")
    private String dataType2;
    @Schema(title = "费用归属年月")
    private Integer expenseMonth;
    @Schema(title = "入账归属年月")
    private Integer financialMonth;
    @Schema(title = "sku")
    private String skuCode;
    @Schema(title = "sku")
    private String skuName;
    @Schema(title = "销量")
    private BigDecimal sales;
    @Schema(title = "随单票扣金额")
    private BigDecimal ts;
    @Schema(title = "销量目标比自动计算达标率")
    private BigDecimal ratio;
    @Schema(title = "销量目标比手工录入达标率")
    private BigDecimal manuallyRatio;
    @Schema(title = "扣款频率: 月扣 byMonth; 季扣 byQuarter; 年扣 byYear")
    private String deductionFrequency;
    @Schema(title = "付款code")
    private String payToCode;
    @Schema(title = "付款名称")
    private String payToName;
    @Schema(title = "计算方式  系统自动/人工调整")
    private String calculationType;


    /**
     * Joins the values with no separator, and a null field shows up as the text "null". For
     * example, kacCode "K1", a null skuCode and expenseMonth 202403 begin the key as
     * "K1null202403".
     */
    public String getWd() {
        return this.getKacCode() +
                this.getSkuCode()+
                this.getExpenseMonth() +
                this.getSoldToCode() +
                this.getDataType() +
                this.getIsDirect()+
                this.getExpenseTypeCode() +
                this.getDeductionFrequency();
    }

    /**
     * Builds the same key as getWd but leaves out dataType, so rows that differ only in data type
     * get the same key.
     */
    public String getNewWd() {
        return this.getKacCode() +
                this.getSkuCode()+
                this.getExpenseMonth() +
                this.getSoldToCode() +
                this.getIsDirect()+
                this.getExpenseTypeCode() +
                this.getDeductionFrequency();
    }

    /**
     * Groups rows by contract term id rather than by SKU, and adds both the expense month and the
     * financial month.
     */
    public String getAccrualWd() {
        return this.getKacCode() +
                this.getContractTermId() +
                this.getSoldToCode() +
                this.getExpenseTypeCode() +
                this.getDataType() +
                this.getExpenseMonth() +
                this.getFinancialMonth();
    }
    /**
     * Reads financialMonth, not expenseMonth, and keeps its first four digits, so 202403 gives
     * "2024". A null financialMonth throws NullPointerException, and a value shorter than four
     * digits throws StringIndexOutOfBoundsException.
     */
    public String getExpenseYear() {
        return this.getFinancialMonth().toString().substring(0,4);
    }

}
