/*
 * Holds one row of the budget_dimensions_allocation table: a budget year plus code and name pairs
 * for each allocation dimension. Three key methods join dimension codes into match strings, each
 * leaving out a different set of dimensions, and two label methods join the non-empty names with
 * "--". All of them read only the fields, so the fields must be filled before a key or label is
 * built.
 */
package com.renrelin.sip.tpm.budget.domain.dimension.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.renrelin.sip.base.entity.ExtraJsonObject;
import com.renrelin.sip.tpm.budget.dto.BudgetDimensionsAllocationExtraJsonDTO;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates accessors, and equality includes the fields of ExtraJsonObject because
 * callSuper is true.
 */
@TableName("budget_dimensions_allocation")
@Data
@EqualsAndHashCode(callSuper = true)
public class BudgetDimensionsAllocation extends ExtraJsonObject {

    /**
     * exist = false tells MyBatis-Plus that this field has no column, so it is neither read from
     * nor written to the table.
     */
    @TableField(exist = false)
    private BudgetDimensionsAllocationExtraJsonDTO dimensionsExtraJson;

    private String budgetYear;

    // 时间
    private String time;

    // 时间名称
    private String timeName;

    // 预算模板
    private String budgetTemplateCode;

    // 预算模板名称
    private String budgetTemplateName;

    // 经销单位
    private String boCode;

    // 经销单位名称
    private String boName;

    private String hierarchyCode;

    private String hierarchyName;

    // 分销商
    private String distributorCode;

    // 分销商名称
    private String distributorName;

    // 客群
    private String accountGroupCode;

    // 客群名称
    private String accountGroupName;

    // 供货类型
    private String supplyType;

    // 供货类型名称
    private String supplyTypeName;

    // 渠道
    private String channelCode;

    // 渠道名称
    private String channelName;

    // 系列
    private String seriesCode;

    // 系列名称
    private String seriesName;

    // SKU
    private String skuCode;

    // SKU名称
    private String skuName;

    // 新品
    private String newProduct;

    // 新品名称
    private String newProductName;

    // 预算类型
    private String budgetTypeCode;

    // 预算类型名称
    private String budgetTypeName;

    // 费用类型
    private String expenseTypeCode;

    // 费用类型名称
    private String expenseTypeName;

    // 项目主题
    private String projectThemeCode;

    // 项目主题名称
    private String projectThemeName;

    /**
     * Joins every dimension code, year and template included, with no separator, so two rows match
     * only when their joined text is equal; a null field is appended as the text "null".
     */
    public String getKey() {
        return this.budgetYear + this.time + this.budgetTemplateCode +
                this.boCode + this.hierarchyCode + this.distributorCode + this.accountGroupCode +
                this.supplyType + this.channelCode + this.seriesCode +
                this.skuCode + this.newProduct + this.budgetTypeCode +
                this.expenseTypeCode + this.projectThemeCode;
    }

    /**
     * 汇总联动分配字段编码
     */
    public String getGsKey() {
        // Leaves out budgetYear and budgetTemplateCode, so rows from different years or templates
        // with the same other codes get the same key.
        return this.time + this.boCode + this.hierarchyCode + this.distributorCode + this.accountGroupCode +
                this.supplyType + this.channelCode + this.seriesCode +
                this.skuCode + this.newProduct + this.budgetTypeCode +
                this.expenseTypeCode + this.projectThemeCode;
    }

    /**
     * 契约联动分配需要匹配的字段编码
     */
    public String getAllocationKeyWithOutHierarchyCode() {
        // Leaves out budgetYear and hierarchyCode but keeps the template, so rows under different
        // hierarchies can be matched.
        return this.time + this.budgetTemplateCode + this.boCode + this.distributorCode +
                this.accountGroupCode + this.supplyType + this.channelCode + this.seriesCode +
                this.skuCode + this.newProduct + this.budgetTypeCode +
                this.expenseTypeCode + this.projectThemeCode;
    }

    /**
     * 契约联动分配提示信息
     */
    public String getAllocationKeyName() {

        // Puts the hierarchy name first and uses the time code rather than timeName.
        List<String> codes = Arrays.asList(
                this.hierarchyName, this.budgetTemplateName,this.boName, this.time,
                this.distributorName, this.accountGroupName, this.supplyTypeName, this.channelName,
                this.seriesName, this.skuName, this.newProductName, this.budgetTypeName,
                this.expenseTypeName, this.projectThemeName);

        // Null and empty entries are dropped before joining, so hierarchyName "A",
        // budgetTemplateName null and boName "B" give "A--B", and all-empty input gives "".
        return codes.stream().filter(StringUtils::isNotEmpty).collect(Collectors.joining("--"));
    }

    /**
     * 设置联动分配提示信息 不用契约客户
     */
    public String getAllocationKeyNameWithoutHierarchy() {
        // Same order as the hierarchy label without the hierarchy name, and with timeName in place
        // of the time code.
        List<String> codes = Arrays.asList(
                this.timeName, this.budgetTemplateName, this.boName, this.distributorName,
                this.accountGroupName, this.supplyTypeName, this.channelName,
                this.seriesName, this.skuName, this.newProductName, this.budgetTypeName,
                this.expenseTypeName, this.projectThemeName);

        return codes.stream().filter(StringUtils::isNotEmpty).collect(Collectors.joining("--"));
    }
}
