/*
 * Holds one budget dimension combination: template, year, time, organisation, customer, product
 * and subject codes, each with a display name. The two key methods join these codes into strings
 * so that dimensions can be matched or grouped by value.
 */
package com.renrelin.sip.tpm.budget.dto;

import com.renrelin.sip.model.BaseBusinessZonePojo;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates the accessors, and equals and hashCode also compare the fields inherited from
 * the superclass.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@Schema(title = "预算维度 DTO")
public class BudgetAllocationDimensionDTO extends BaseBusinessZonePojo {


    @Schema(title="维度id")
    private Long dimensionId;


    @Schema(title="预算年")
    private String budgetYear;

    @Schema(title="预算模板")
    private String budgetTemplateCode;

    private String budgetTemplateName;

    @Schema(title="组织")
    private String hierarchyCode;

    private String hierarchyName;

    @Schema(title="时间")
    private String time;

    private String timeName;

    @Schema(title="BO")
    private String boCode;

    private String boName;

    @Schema(title="经销商")
    private String distributorCode;

    private String distributorName;

    @Schema(title="KA系统")
    private String accountGroupCode;

    private String accountGroupName;

    @Schema(title="供货类型")
    private String supplyType;

    private String supplyTypeName;

    @Schema(title="渠道")
    private String channelCode;

    private String channelName;

    @Schema(title="产品系列")
    private String seriesCode;

    private String seriesName;

    @Schema(title="SKU")
    private String skuCode;

    private String skuName;

    @Schema(title="是否新品")
    private String newProduct;

    private String newProductName;

    @Schema(title="预算科目")
    private String budgetTypeCode;

    private String budgetTypeName;

    @Schema(title="承诺项目")
    private String commitmentItem;

    @Schema(title="费用科目")
    private String expenseTypeCode;

    private String expenseTypeName;

    @Schema(title="调出项目主题")
    private String projectThemeCode;

    private String projectThemeName;

    /**
     * This is a Boolean wrapper, so it can be true, false or null when it is not set.
     */
    @Schema(title = "是否调入维度")
    private Boolean  isInAllocation;

    @Schema(title = "业务空间名称")
    private String  businessZoneName;


    /**
     * Joins the codes in a fixed order with plain string concatenation and no separator. A null
     * code adds the text "null", so two dimensions that both lack a code still produce the same
     * key.
     */
    public String getKey() {
        return getBudgetTemplateCode() + getBudgetYear() + getTime() + getBudgetTypeCode() + getBoCode() + getHierarchyCode() + getDistributorCode() +
                getAccountGroupCode() + getSupplyType() + getChannelCode() + getSeriesCode() + getSkuCode() + getNewProduct() +
                getBudgetTypeCode() + getExpenseTypeCode() + getProjectThemeCode();
    }

    /**
     * Builds the same key as getKey but leaves out year, hierarchy code and time. Dimensions that
     * differ only in those fields therefore produce equal keys.
     */
    public String getKeyWithOutHierarchyCodeAndTime(){
        return getBudgetTemplateCode() + getBudgetTypeCode() + getBoCode() +  getDistributorCode() +
                getAccountGroupCode() + getSupplyType() + getChannelCode() + getSeriesCode() + getSkuCode() + getNewProduct() +
                getBudgetTypeCode() + getExpenseTypeCode() + getProjectThemeCode();
    }

}
