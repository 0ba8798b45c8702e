/*
 * Maps each field of the batch activity import template to the reference sheet or sheets holding
 * its allowed values, and gives those sheets a sort position. getSheetData finds the entry for a
 * field code. getSortId goes the other way, from a sheet name to its position, so sheets can be
 * ordered. Every dropdown field shares one sheet and position 10.
 */
package com.renrelin.sip.tpm.activity.enums;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 活动批量导入模板：导入字段对应的参照 sheet 名及 sheet 排序
 */
@AllArgsConstructor
@Getter
public enum ActivityImportSheetEnum {

    ACTIVITY_APPLY("activityApply", List.of("活动申请"), 0),
    PROJECT("project", List.of("项目方案_参照"), 1),
    ACTIVITY_MECHANISM("activityMechanism", List.of("活动形式_参照"), 2),
    ACCOUNT_GROUP("accountGroup", List.of("系统平台_参照"), 3),
    SOLD_TO("soldTo", List.of("经销商_参照"), 4),
    VENDOR("vendor", List.of("供应商_参照"), 5),
    SHIP_TO("shipTo", List.of("送达方_参照"), 6),
    HIERARCHY("hierarchy", List.of("组织层级_参照"), 7),
    /**
     * 产品架构、产品标签、产品sku 三个参照 sheet，按此顺序取用
     */
    MATERIAL_RANGE("materialRange", List.of("产品架构_参照", "产品范围产品标签_参照", "产品范围sku_参照"), 8),
    PAYMENT_METHOD("paymentMethod", List.of("核销方式_参照"), 9),
    /**
     * 以下为下拉框字段，共用下拉数据源 sheet
     */
    MATERIAL_TAG_TYPE("materialTagType", List.of("下拉数据源"), 10),
    CHANNEL("channel", List.of("下拉数据源"), 10),
    TAX_RATE("taxRate", List.of("下拉数据源"), 10),
    CALCULATION_TYPE("calculationType", List.of("下拉数据源"), 10),
    CALC_SALES_BASIS("calcSalesBasis", List.of("下拉数据源"), 10),
    STORE_CHANNEL("storeChannel", List.of("下拉数据源"), 10),
    STORE_RETAIL_ATTRIBUTE("storeRetailAttribute", List.of("下拉数据源"), 10),
    STORE_CITY_LEVEL("storeCityLevel", List.of("下拉数据源"), 10),
    STORE_AREA_LEVEL("storeAreaLevel", List.of("下拉数据源"), 10),
    STORE_LOCATION_ATTRIBUTE("storeLocationAttribute", List.of("下拉数据源"), 10);

    private final String field;
    private final List<String> sheetNameList;
    /**
     * Several entries share one value here: all dropdown fields carry 10, so sortId alone cannot
     * tell their sheets apart.
     */
    private final Integer sortId;

    /**
     * 按导入字段取，未匹配返回 null
     */
    public static ActivityImportSheetEnum getSheetData(String fieldCode) {
        // Compares each constant's field with equals against the argument, so a null fieldCode
        // returns null instead of throwing.
        return Arrays.stream(ActivityImportSheetEnum.values())
                .filter(item -> item.getField().equals(fieldCode))
                .findFirst()
                .orElse(null);
    }

    /**
     * 按sheet名取排序号，未匹配的sheet排在最后(100)
     */
    public static Integer getSortId(String sheetName) {
        // The first entry whose list contains the name wins. For example, the third MATERIAL_RANGE
        // sheet yields 8, the shared dropdown sheet yields 10 whichever dropdown entry matches
        // first, and an unknown name falls through to 100.
        ActivityImportSheetEnum activityImportSheetEnum = Arrays.stream(ActivityImportSheetEnum.values())
                .filter(item -> item.getSheetNameList().contains(sheetName))
                .findFirst()
                .orElse(null);
        return activityImportSheetEnum == null ? 100 : activityImportSheetEnum.sortId;
    }
}
