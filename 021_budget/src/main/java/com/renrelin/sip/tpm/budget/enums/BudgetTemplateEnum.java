/*
 * Describes the dimensions a budget template can use. Each constant gives the dimension code,
 * display name, column width, the data dictionary holding its values (null when there is none),
 * the names of its name and code fields, and whether it is hierarchical. The static helpers find a
 * dimension by code, fetch its dictionary code through that lookup, and build a map from code to
 * name field.
 */
package com.renrelin.sip.tpm.budget.enums;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 预算模板的维度
 */
@Getter
@AllArgsConstructor
public enum  BudgetTemplateEnum {

    /**
     * Every hierarchical dimension here has a dictionary, but having a dictionary does not make a
     * dimension hierarchical: BUDGET_TEMPLATE has one and is flagged false.
     */
    BUDGET_OWNER("budgetOwner","预算归属",13, "level_alias_budget_owner","boName","boCode",true),
    HIERARCHY("hierarchy","销售组织",13, "level_alias_hierarchy","hierarchyName","hierarchyCode",true),
    SOLD_TO("soldTo","经销商",10, null,"distributorName","distributorCode",false),
    ACCOUNT_GROUP("accountGroup","KA系统",10, null,"accountGroupName","accountGroupCode",false),
    /**
     * For supplyType, newProduct and time, the code field name is the dimension code itself rather
     * than a name ending in Code.
     */
    SUPPLY_TYPE("supplyType","供货类型",10, null,"supplyTypeName","supplyType",false),
    CHANNEL("channel","渠道",8, "level_channel","channelName","channelCode",true),
    MATERIAL_SERIES("materialSeries","产品系列",13, "level_material_series","seriesName","seriesCode",true),
    SKU("sku","产成品",10, null,"skuName","skuCode",false),
    NEW_PRODUCT("newProduct","是否新品",10, null,"newProductName","newProduct",false),
    BUDGET_TYPE("budgetType","预算科目",13, "level_alias_budget_type","budgetTypeName","budgetTypeCode",true),
    EXPENSE_TYPE("expenseType","费用科目",13, "level_alias_expense_type","expenseTypeName","expenseTypeCode",true),
    PROJECT_THEME("projectTheme","项目主题",13, "level_alias_project_theme","projectThemeName","projectThemeCode",true),
    TIME("time","时间维度",10, "budget_control_time","timeName","time",true),
    BUDGET_TEMPLATE("budgetTemplate","预算模板",10, "budget_dimension_template","budgetTemplateName","budgetTemplateCode",false);

    final private String dimensionCode;

    final private String dimensionName;

    /**
     * 列宽度
     */
    final private Integer width;

    /**
     * 使用的字典
     * null：部分维度没有数据字典
     */
    final private String settingDict;
    /**
     * 名称字段名
     */
    final private String fieldName;
    final private String fieldCodeName;
    /**
     * 是否层级维度
     */
    final private Boolean isLevelDimension;

    /**
     * 通过维度编码查找枚举值
     */
    public static BudgetTemplateEnum getByDimensionCode(String dimensionCode){
        return Stream.of(BudgetTemplateEnum.values()).filter(e->e.getDimensionCode().equals(dimensionCode)).findFirst().orElse(null);
    }


    /**
     * 通过维度编码查找数据字典的code
     */
    public static String getSettingDictByDimensionCode(String dimensionCode){
        // Returns null both for an unknown dimension and for a known one without a dictionary,
        // such as sku, so the result alone cannot tell the two apart.
        BudgetTemplateEnum byDimensionCode = getByDimensionCode(dimensionCode);
        if(byDimensionCode==null){
            return null;
        }
        return byDimensionCode.getSettingDict();
    }

    /**
     * 维度编码到名称字段名的映射map
     */
    public static Map<String, String> getCodeFieldNameMap() {
        // The merge function keeps the first value for a duplicate code, so toMap never throws.
        // The listed codes are distinct, so the map has one entry per constant; for example, sku
        // maps to skuName.
        return Stream.of(values()).collect(Collectors.toMap(BudgetTemplateEnum::getDimensionCode, BudgetTemplateEnum::getFieldName, (v1, v2) -> v1));

    }

}
