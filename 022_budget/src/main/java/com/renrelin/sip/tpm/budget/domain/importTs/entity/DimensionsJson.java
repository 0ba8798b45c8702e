package com.renrelin.sip.tpm.budget.domain.importTs.entity;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so two
 * instances are equal only when all dimension values match, and renaming a field changes its
 * accessor names. Every field is a nullable String with no validation, so years and periods are
 * kept as text, not parsed.
 */
@Data
public class DimensionsJson {

    /**
     * Бюджетный год
     */
    private String budgetYear;

    /**
     * Период
     */
    private String time;

    /**
     * Budget template code, paired with the name below like the other code and name fields.
     */
    private String budgetTemplateCode;

    /**
     * Budget template name.
     */
    private String budgetTemplateName;

    /**
     * Код BO
     */
    private String boCode;

    /**
     * Наименование BO
     */
    private String boName;

    /**
     * Код иерархии
     */
    private String hierarchyCode;

    /**
     * Наименование иерархии
     */
    private String hierarchyName;

    /**
     * Код дистрибьютора
     */
    private String distributorCode;

    /**
     * Наименование дистрибьютора
     */
    private String distributorName;

    /**
     * Код группы учета
     */
    private String accountGroupCode;

    /**
     * Наименование группы учета
     */
    private String accountGroupName;

    /**
     * Тип поставки
     */
    private String supplyType;

    /**
     * Код канала
     */
    private String channelCode;

    /**
     * Наименование канала
     */
    private String channelName;

    /**
     * Код серии
     */
    private String seriesCode;

    /**
     * Наименование серии
     */
    private String seriesName;

    /**
     * Код SKU
     */
    private String skuCode;

    /**
     * Наименование SKU
     */
    private String skuName;

    /**
     * Ключ новинки
     */
    private String newProduct;

    /**
     * Код типа бюджета
     */
    private String budgetTypeCode;

    /**
     * Наименование типа бюджета
     */
    private String budgetTypeName;

    /**
     * Код типа расхода
     */
    private String expenseTypeCode;

    /**
     * Наименование типа расхода
     */
    private String expenseTypeName;

    /**
     * Код тематики проекта
     */
    private String projectThemeCode;

    /**
     * Наименование тематики проекта
     */
    private String projectThemeName;
}
