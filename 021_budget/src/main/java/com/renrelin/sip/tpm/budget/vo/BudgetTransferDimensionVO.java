/*
 * Holds one row of a budget transfer as a plain data object. It extends
 * BudgetAllocationDimensionDTO with a row index, amounts and a balance in yuan, and a set of
 * paired code and name fields for the receiving ("in") dimension. Lombok generates the accessors,
 * toString, equals and hashCode.
 */
package com.renrelin.sip.tpm.budget.vo;

import com.renrelin.sip.tpm.budget.dto.BudgetAllocationDimensionDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper = true, equals and hashCode also compare the inherited fields, so two rows that
 * differ only in parent fields are not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算维度明细")
public class BudgetTransferDimensionVO extends BudgetAllocationDimensionDTO {

    @Schema(title = "行号")
    private Integer rowIndex;

    @Schema(title = "调拨金额(元)")
    private BigDecimal ts;

    /**
     * Per its schema title, this is the remaining balance, in yuan, of the dimension the money is
     * moved out of.
     */
    @Schema(title = "调出维度余额(元)")
    private BigDecimal outBalance;

    @Schema(title = "调入模板")
    private String inBudgetTemplateCode;

    @Schema(title = "调入模板")
    private String inBudgetTemplateName;

    @Schema(title = "调入组织")
    private String inHierarchyCode;

    @Schema(title = "调入组织")
    private String inHierarchyName;

    @Schema(title = "调入时间")
    private String inTime;

    /**
     * This display name pairs with inTime but has no schema annotation, so the generated API docs
     * give it no title.
     */
    private String inTimeName;

    @Schema(title = "调入BO")
    private String inBoCode;

    @Schema(title = "调入BO")
    private String inBoName;

    @Schema(title = "调入经销商")
    private String inDistributorCode;

    @Schema(title = "调入经销商")
    private String inDistributorName;

    @Schema(title = "调入KA系统")
    private String inAccountGroupCode;

    @Schema(title = "调入KA系统")
    private String inAccountGroupName;

    @Schema(title = "调入供货类型")
    private String inSupplyType;

    private String inSupplyTypeName;

    @Schema(title = "调入渠道")
    private String inChannelCode;

    @Schema(title = "调入渠道")
    private String inChannelName;

    @Schema(title = "调入产品系列")
    private String inSeriesCode;

    @Schema(title = "调入产品系列")
    private String inSeriesName;

    @Schema(title = "调入SKU")
    private String inSkuCode;

    @Schema(title = "调入SKU")
    private String inSkuName;

    @Schema(title = "调入是否新品")
    private String inNewProduct;

    private String inNewProductName;

    @Schema(title = "调入预算科目")
    private String inBudgetTypeCode;

    @Schema(title = "调入预算科目")
    private String inBudgetTypeName;

    @Schema(title = "调入费用科目")
    private String inExpenseTypeCode;

    @Schema(title = "调入费用科目")
    private String inExpenseTypeName;

    @Schema(title = "调入项目主题")
    private String inProjectThemeCode;

    @Schema(title = "调入项目主题")
    private String inProjectThemeName;

    /**
     * Because it is a Long object, the receiving dimension's id can be null when unset.
     */
    @Schema(title = "调入维度id")
    private Long  InDimensionId;

    /**
     * These three amounts have no schema title, so the API docs give them no description.
     */
    private BigDecimal outMinTs;

    private BigDecimal controlTs;

    private BigDecimal controlOccupyTs;

}
