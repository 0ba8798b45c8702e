/*
 * Holds one budget dimension combination in three parallel sets of fields: source values,
 * allocation-target values and control-target values, each a code plus a display name for fourteen
 * dimensions. The full constructor fills the source set and copies it into the allocation set,
 * leaving the control set null. The init methods each look up one source code in a caller-supplied
 * map of (allocation, control) pairs and overwrite the matching two codes, returning this so calls
 * chain. setControlDimensionCode and setControlDimensionName instead copy the whole control set
 * from a BudgetDimensionsControlVO. The key methods turn the allocation or control codes into one
 * string, and the name methods join the non-empty names with "--".
 */
package com.renrelin.sip.tpm.budget.dto;

import cn.hutool.core.util.ObjectUtil;

import com.renrelin.sip.model.BaseBusinessZonePojo;
import com.renrelin.sip.tpm.budget.vo.BudgetDimensionsControlVO;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Lombok generates the getters and setters that the key and name methods call, and equality covers
 * every field here plus the superclass fields, not the computed keys.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DimensionDTO extends BaseBusinessZonePojo{

    /**
     * Neither id is read or written by any method here; only the generated accessors touch them.
     */
    private Long allocationDimensionId;
    private Long controlDimensionId;

    /*控制来源维度*/

    private String budgetYear;

    /**
     * The source codes are the lookup keys: each init method reads one of these codes, never an
     * allocation or control code, so remapping never feeds back into the next lookup.
     */
    private String time;
    private String timeName;

    //费用年度模板 = 预算模板 = 预算年度预算模板
    private String budgetTemplateCode;
    private String budgetTemplateName;


    //默认销售单元
    private String boCode;
    private String boName;

    //默认考核单元
    private String hierarchyCode;
    private String hierarchyName;

    //客户
    private String distributorCode;
    private String distributorName;

    //客户分组
    private String accountGroupCode;
    private String accountGroupName;

    //终端或客户属性
    private String supplyType;
    private String supplyTypeName;

    //渠道
    private String channelCode;
    private String channelName;

    //产品系列
    private String seriesCode;
    private String seriesName;

    //产品
    private String skuCode;
    private String skuName;

    //新产品
    private String newProduct;
    private String newProductName;

    //预算类型
    private String budgetTypeCode;
    private String budgetTypeName;

    //费用类型
    private String expenseTypeCode;
    private String expenseTypeName;

    //项目主题
    private String projectThemeCode;
    private String projectThemeName;

    //经费科目
    private String commitmentItem;


    /*分摊目标维度*/

    private String allocationTime;
    /**
     * The allocation set starts as a copy of the source set in the full constructor. Init methods
     * replace only the codes, so an allocation name keeps the source name even after its code has
     * been remapped.
     */
    private String allocationTimeName;

    private String allocationBudgetTemplateCode;
    private String allocationBudgetTemplateName;

    private String allocationBoCode;
    private String allocationBoName;


    private String allocationHierarchyCode;
    private String allocationHierarchyName;


    private String allocationDistributorCode;
    private String allocationDistributorName;


    private String allocationAccountGroupCode;
    private String allocationAccountGroupName;


    private String allocationSupplyType;
    private String allocationSupplyTypeName;


    private String allocationChannelCode;
    private String allocationChannelName;


    private String allocationSeriesCode;
    private String allocationSeriesName;


    private String allocationSkuCode;
    private String allocationSkuName;


    private String allocationNewProduct;
    private String allocationNewProductName;


    private String allocationBudgetTypeCode;
    private String allocationBudgetTypeName;


    private String allocationExpenseTypeCode;
    private String allocationExpenseTypeName;


    private String allocationProjectThemeCode;
    private String allocationProjectThemeName;


    /*控制目标维度*/

    private String controlTime;
    /**
     * The control set is null after either constructor and is filled only by the init methods
     * (codes only), setControlDimensionCode (all codes) or setControlDimensionName (all names).
     */
    private String controlTimeName;

    private String controlBudgetTemplateCode;
    private String controlBudgetTemplateName;


    private String controlBoCode;
    private String controlBoName;


    private String controlHierarchyCode;
    private String controlHierarchyName;


    private String controlDistributorCode;
    private String controlDistributorName;

    private String controlAccountGroupCode;
    private String controlAccountGroupName;


    private String controlSupplyType;
    private String controlSupplyTypeName;


    private String controlChannelCode;
    private String controlChannelName;


    private String controlSeriesCode;
    private String controlSeriesName;


    private String controlSkuCode;
    private String controlSkuName;


    private String controlNewProduct;
    private String controlNewProductName;


    private String controlBudgetTypeCode;
    private String controlBudgetTypeName;


    private String controlExpenseTypeCode;
    private String controlExpenseTypeName;


    private String controlProjectThemeCode;
    private String controlProjectThemeName;



    /**
     * Takes the fourteen codes first, then the fourteen names in the same dimension order; because
     * every parameter is a String, a swapped argument compiles and lands silently in the wrong
     * field. budgetYear, commitmentItem and both ids are left unset.
     */
    public DimensionDTO( String time, String budgetTemplateCode, String boCode, String hierarchyCode, String distributorCode,
                         String accountGroupCode, String supplyType, String channelCode, String seriesCode,
                         String skuCode, String newProduct, String budgetTypeCode, String expenseTypeCode, String projectThemeCode,
                         String timeName, String budgetTemplateName, String boName, String hierarchyName,
                         String distributorName, String accountGroupName, String supplyTypeName, String channelName,
                         String seriesName, String skuName, String newProductName, String budgetTypeName,
                         String expenseTypeName, String projectThemeName) {
        this.time = time;
        this.budgetTemplateCode = budgetTemplateCode;
        this.boCode = boCode;
        this.hierarchyCode = hierarchyCode;
        this.distributorCode = distributorCode;
        this.accountGroupCode = accountGroupCode;
        this.supplyType = supplyType;
        this.channelCode = channelCode;
        this.seriesCode = seriesCode;
        this.skuCode = skuCode;
        this.newProduct = newProduct;
        this.budgetTypeCode = budgetTypeCode;
        this.expenseTypeCode = expenseTypeCode;
        this.projectThemeCode = projectThemeCode;
        this.timeName = timeName;
        this.budgetTemplateName = budgetTemplateName;
        this.boName = boName;
        this.hierarchyName = hierarchyName;
        this.distributorName = distributorName;
        this.accountGroupName = accountGroupName;
        this.supplyTypeName = supplyTypeName;
        this.channelName = channelName;
        this.seriesName = seriesName;
        this.skuName = skuName;
        this.newProductName = newProductName;
        this.budgetTypeName = budgetTypeName;
        this.expenseTypeName = expenseTypeName;
        this.projectThemeName = projectThemeName;

        // Mirroring the source codes means a dimension with no map entry keeps its source code as
        // its allocation code after the init calls, so getAllocationKey never falls back to null
        // for those dimensions.
        allocationTime = time;
        allocationBudgetTemplateCode = budgetTemplateCode;
        allocationBoCode = boCode;
        allocationHierarchyCode = hierarchyCode;
        allocationDistributorCode = distributorCode;
        allocationAccountGroupCode = accountGroupCode;
        allocationSupplyType = supplyType;
        allocationChannelCode = channelCode;
        allocationSeriesCode = seriesCode;
        allocationSkuCode = skuCode;
        allocationNewProduct = newProduct;
        allocationBudgetTypeCode = budgetTypeCode;
        allocationExpenseTypeCode = expenseTypeCode;
        allocationProjectThemeCode = projectThemeCode;

        // Names are mirrored too, which is what getAllocationKeyName prints unless a setter
        // replaces them.
        allocationTimeName = timeName;
        allocationBudgetTemplateName =  budgetTemplateName;
        allocationBoName =  boName;
        allocationHierarchyName =  hierarchyName;
        allocationDistributorName =  distributorName;
        allocationAccountGroupName =  accountGroupName;
        allocationSupplyTypeName =  supplyTypeName;
        allocationChannelName =  channelName;
        allocationSeriesName =  seriesName;
        allocationSkuName =  skuName;
        allocationNewProductName =  newProductName;
        allocationBudgetTypeName =  budgetTypeName;
        allocationExpenseTypeName =  expenseTypeName;
        allocationProjectThemeName =  projectThemeName;
    }

    /**
     * Leaves every field null, including the allocation set, so an init call whose map has no
     * entry for a dimension leaves that allocation code null here, unlike with the full
     * constructor.
     */
    public DimensionDTO() {
    }

    /**
     * Looks up the source time; a found pair sets allocationTime to its left value and controlTime
     * to its right value. For example, a pair ("A1", "C1") under the current time gives allocation
     * "A1" and control "C1". With no entry both fields keep their earlier values.
     */
    public DimensionDTO initTimeDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(time);
        // For a pair, hutool's isNotEmpty comes down to a null check, so a pair holding null
        // values still overwrites both fields with null.
        if (ObjectUtil.isNotEmpty(dimension)){
            this.controlTime = dimension.getRight();
            this.allocationTime = dimension.getLeft();
        }
        return this;
    }

    /**
     * Same lookup-and-split as the time dimension, keyed by the source boCode; only the codes
     * change, never the bo names.
     */
    public DimensionDTO initBoDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(boCode);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.controlBoCode = dimension.getRight();
            this.allocationBoCode = dimension.getLeft();
        }
        return this;
    }

    /**
     * Keyed by the source hierarchyCode; the hierarchy code is the one part left out of the
     * WithoutHierarchyCode keys.
     */
    public DimensionDTO initHierarchyDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(hierarchyCode);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.controlHierarchyCode = dimension.getRight();
            this.allocationHierarchyCode = dimension.getLeft();
        }
        return this;
    }

    /**
     * Keyed by the source distributorCode, left value to allocation and right value to control.
     */
    public DimensionDTO initDistributorDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(distributorCode);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.controlDistributorCode = dimension.getRight();
            this.allocationDistributorCode = dimension.getLeft();
        }
        return this;
    }

    /**
     * Keyed by the source accountGroupCode; with no entry both targets keep their earlier values.
     */
    public DimensionDTO initAccountGroupDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(accountGroupCode);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.controlAccountGroupCode = dimension.getRight();
            this.allocationAccountGroupCode = dimension.getLeft();
        }
        return this;
    }

    /**
     * Keyed by the source supplyType value, which has no Code suffix but is used as a code like
     * the others.
     */
    public DimensionDTO initSupplyTypeDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(supplyType);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.controlSupplyType = dimension.getRight();
            this.allocationSupplyType = dimension.getLeft();
        }
        return this;
    }

    /**
     * Sets allocation before control, the reverse of the methods above; the two fields are
     * independent, so the order has no effect.
     */
    public DimensionDTO initChannelDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(channelCode);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.allocationChannelCode = dimension.getLeft();
            this.controlChannelCode = dimension.getRight();
        }
        return this;
    }

    /**
     * Keyed by the source budgetTypeCode, left to allocation and right to control.
     */
    public DimensionDTO initBudgetTypeDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(budgetTypeCode);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.allocationBudgetTypeCode = dimension.getLeft();
            this.controlBudgetTypeCode = dimension.getRight();
        }
        return this;
    }

    /**
     * Keyed by the source seriesCode and writes the series fields, despite the material wording in
     * the method name.
     */
    public DimensionDTO initMaterialSeriesDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(seriesCode);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.allocationSeriesCode = dimension.getLeft();
            this.controlSeriesCode = dimension.getRight();
        }
        return this;
    }

    /**
     * Keyed by the source skuCode; a missing entry leaves both sku targets as they were.
     */
    public DimensionDTO initSkuDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(skuCode);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.allocationSkuCode = dimension.getLeft();
            this.controlSkuCode = dimension.getRight();
        }
        return this;
    }

    /**
     * Keyed by the source newProduct value, filling allocationNewProduct and controlNewProduct.
     */
    public DimensionDTO initNewProductDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(newProduct);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.allocationNewProduct = dimension.getLeft();
            this.controlNewProduct = dimension.getRight();
        }
        return this;
    }

    /**
     * Keyed by the source expenseTypeCode, left to allocation and right to control.
     */
    public DimensionDTO initExpenseTypeDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(expenseTypeCode);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.allocationExpenseTypeCode = dimension.getLeft();
            this.controlExpenseTypeCode = dimension.getRight();
        }
        return this;
    }

    /**
     * Keyed by the source projectThemeCode; returns this like the others so all fourteen can be
     * chained.
     */
    public DimensionDTO initProjectThemeDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(projectThemeCode);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.allocationProjectThemeCode = dimension.getLeft();
            this.controlProjectThemeCode = dimension.getRight();
        }
        return this;
    }
    /**
     * Keyed by the source budgetTemplateCode, which is the second part of every key string.
     */
    public DimensionDTO initBudgetTemplateDimension(Map<String, ImmutablePair<String,String>> map){
        ImmutablePair<String,String> dimension = map.get(budgetTemplateCode);
        if (ObjectUtil.isNotEmpty(dimension)){
            this.allocationBudgetTemplateCode = dimension.getLeft();
            this.controlBudgetTemplateCode = dimension.getRight();
        }
        return this;
    }





    /**
     * Concatenates all fourteen control codes with no separator, in a fixed order: time, template,
     * bo, hierarchy, distributor, account group, supply type, channel, series, sku, new product,
     * budget type, expense type, project theme. A null code becomes the text "null", so time "T1"
     * and template "B1" with the rest null give "T1B1" followed by twelve "null"s.
     */
    public String getControlKey(){
     return getControlTime() + getControlBudgetTemplateCode()+ getControlBoCode()+ getControlHierarchyCode()+ getControlDistributorCode()
     + getControlAccountGroupCode()+ getControlSupplyType()+ getControlChannelCode() +getControlSeriesCode()+ getControlSkuCode()
     + getControlNewProduct()+ getControlBudgetTypeCode()+getControlExpenseTypeCode()+ getControlProjectThemeCode();
    }

    /**
     * Same as getControlKey with the hierarchy code left out, so rows that differ only in
     * hierarchy give the same string.
     */
    public String getControlKeyWithoutHierarchyCode(){
      return getControlTime() + getControlBudgetTemplateCode()+ getControlBoCode() + getControlDistributorCode()
                + getControlAccountGroupCode()+ getControlSupplyType()+ getControlChannelCode() + getControlSeriesCode()+ getControlSkuCode()
                + getControlNewProduct()+ getControlBudgetTypeCode()+getControlExpenseTypeCode()+ getControlProjectThemeCode();
    }

    /**
     * The allocation codes in the same thirteen-part order as getControlKeyWithoutHierarchyCode,
     * so the two can be compared position for position.
     */
    public String getAllocationKeyWithoutHierarchyCode(){
        return getAllocationTime() + getAllocationBudgetTemplateCode()+ getAllocationBoCode()+ getAllocationDistributorCode()
                + getAllocationAccountGroupCode()+ getAllocationSupplyType()+ getAllocationChannelCode() +getAllocationSeriesCode()+ getAllocationSkuCode()
                + getAllocationNewProduct()+ getAllocationBudgetTypeCode()+getAllocationExpenseTypeCode()+ getAllocationProjectThemeCode();
    }

    /**
     * All fourteen allocation codes in the same order as getControlKey; after the full constructor
     * and no remapping this equals the source codes joined.
     */
    public String getAllocationKey (){
        return getAllocationTime() + getAllocationBudgetTemplateCode()+ getAllocationBoCode()+ getAllocationHierarchyCode()+ getAllocationDistributorCode()
                + getAllocationAccountGroupCode()+ getAllocationSupplyType()+ getAllocationChannelCode() +getAllocationSeriesCode()+ getAllocationSkuCode()
                + getAllocationNewProduct()+ getAllocationBudgetTypeCode()+getAllocationExpenseTypeCode()+ getAllocationProjectThemeCode();

    }

    /**
     * Drops null and empty names before joining with "--", so nothing marks a missing dimension.
     * For example, time name "Q1", template name "Tmpl" and all others null give "Q1--Tmpl"; all
     * null gives the empty string.
     */
    public String getControlKeyName() {
        return Arrays.asList(
                getControlTimeName(),
                getControlBudgetTemplateName(),
                getControlBoName(),
                getControlHierarchyName(),
                getControlDistributorName(),
                getControlAccountGroupName(),
                getControlSupplyTypeName(),
                getControlChannelName(),
                getControlSeriesName(),
                getControlSkuName(),
                getControlNewProductName(),
                getControlBudgetTypeName(),
                getControlExpenseTypeName(),
                getControlProjectThemeName()
        ).stream().filter(StringUtils::isNotEmpty).collect(Collectors.joining("--"));
    }

    /**
     * Uses the allocation names, which are the source names copied by the full constructor,
     * whatever codes the init methods later put in the allocation set.
     */
    public String getAllocationKeyName() {
        return Arrays.asList(
                getAllocationTimeName(),
                getAllocationBudgetTemplateName(),
                getAllocationBoName(),
                getAllocationHierarchyName(),
                getAllocationDistributorName(),
                getAllocationAccountGroupName(),
                getAllocationSupplyTypeName(),
                getAllocationChannelName(),
                getAllocationSeriesName(),
                getAllocationSkuName(),
                getAllocationNewProductName(),
                getAllocationBudgetTypeName(),
                getAllocationExpenseTypeName(),
                getAllocationProjectThemeName()
        ).stream().filter(StringUtils::isNotEmpty).collect(Collectors.joining("--"));
    }

    /**
     * Overwrites all fourteen control names from the VO, including with null values, so names can
     * be set independently of where the control codes came from.
     */
    public void setControlDimensionName(BudgetDimensionsControlVO budgetDimensionsControl){
        this.setControlTimeName(budgetDimensionsControl.getTimeName());
        this.setControlBudgetTemplateName(budgetDimensionsControl.getBudgetTemplateName());
        this.setControlBoName(budgetDimensionsControl.getBoName());
        this.setControlHierarchyName(budgetDimensionsControl.getHierarchyName());
        this.setControlDistributorName(budgetDimensionsControl.getDistributorName());
        this.setControlAccountGroupName(budgetDimensionsControl.getAccountGroupName());
        this.setControlSupplyTypeName(budgetDimensionsControl.getSupplyTypeName());
        this.setControlChannelName(budgetDimensionsControl.getChannelName());
        this.setControlSeriesName(budgetDimensionsControl.getSeriesName());
        this.setControlSkuName(budgetDimensionsControl.getSkuName());
        this.setControlNewProductName(budgetDimensionsControl.getNewProductName());
        this.setControlBudgetTypeName(budgetDimensionsControl.getBudgetTypeName());
        this.setControlExpenseTypeName(budgetDimensionsControl.getExpenseTypeName());
        this.setControlProjectThemeName(budgetDimensionsControl.getProjectThemeName());
    }

    /**
     * Overwrites all fourteen control codes from the VO, including with nulls, so calling it after
     * the init methods discards their control codes while keeping their allocation codes.
     */
    public void setControlDimensionCode(BudgetDimensionsControlVO budgetDimensionsControl){
        this.setControlTime(budgetDimensionsControl.getTime());
        this.setControlBudgetTemplateCode(budgetDimensionsControl.getBudgetTemplateCode());
        this.setControlBoCode(budgetDimensionsControl.getBoCode());
        this.setControlHierarchyCode(budgetDimensionsControl.getHierarchyCode());
        this.setControlDistributorCode(budgetDimensionsControl.getDistributorCode());
        this.setControlAccountGroupCode(budgetDimensionsControl.getAccountGroupCode());
        this.setControlSupplyType(budgetDimensionsControl.getSupplyType());
        this.setControlChannelCode(budgetDimensionsControl.getChannelCode());
        this.setControlSeriesCode(budgetDimensionsControl.getSeriesCode());
        this.setControlSkuCode(budgetDimensionsControl.getSkuCode());
        this.setControlNewProduct(budgetDimensionsControl.getNewProduct());
        this.setControlBudgetTypeCode(budgetDimensionsControl.getBudgetTypeCode());
        this.setControlExpenseTypeCode(budgetDimensionsControl.getExpenseTypeCode());
        this.setControlProjectThemeCode(budgetDimensionsControl.getProjectThemeCode());

    }

}
