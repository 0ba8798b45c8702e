/*
 * Maps each field code of a project import workbook to the sheet names that supply its values,
 * plus a sort number for ordering those sheets. getSheetData finds the constant for a field code.
 * getSortId finds the sort number of the first constant whose sheet list contains a given sheet
 * name. The fields backed by the shared drop-down sheet all use sort number 14, so they share one
 * position.
 */
package com.renrelin.sip.tpm.activity.enums;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum ProjectImportSheetEnum {

    /**
     * PROJECT_APPLY and PROJECT_SPLIT both use sort number 0, so their sheets tie at the front of
     * the order.
     */
    PROJECT_APPLY("activityApply", List.of("基本信息"), 0),
    PROJECT_SPLIT("projectSplit", List.of("拆分信息"), 0),
    BUDGET_CODE("budgetCode", List.of("预算模板_参照"), 1),
    PAYMENT_METHOD("paymentMethod", List.of("核销方式_参照"), 2),
    HIERARCHY("hierarchy", List.of("组织层级_参照"), 3),
    /**
     * MATERIAL_RANGE lists three sheets, and any one of them resolves to sort number 4 in
     * getSortId.
     */
    MATERIAL_RANGE("materialRange", List.of("产品架构_参照"
            , "产品范围产品标签_参照", "产品范围sku_参照"), 4),
    CHANNEL_RANGE("channelRange", List.of("渠道范围_参照"), 5),
    DISTRIBUTOR_TYPE_RANGE("distributorTypeRange", List.of("经销商分类_参照"), 6),
    ACCOUNT_GROUP_RANGE("accountGroupRange", List.of("系统范围_参照"), 7),
    SOLD_TO_RANGE("soldToRange", List.of("客户清单_参照"), 8),
    STORE_RETAIL_ATTRIBUTE_RANGE("storeRetailAttributeRange", List.of("门店零售属性_参照"), 9),
    STORE_CITY_LEVEL_RANGE("storeCityLevelRange", List.of("门店城市级别_参照"), 10),
    STORE_AREA_LEVEL_RANGE("storeAreaLevelRange", List.of("门店面积等级_参照"), 11),
    STORE_STATS_RANGE("storeStatsRange", List.of("位置属性_参照"), 12),
    /**
     * The constants from here on all name the same sheet, so getSortId stops at BUSINESS_ZONE_ID,
     * which still gives 14 like the rest.
     */
    BUSINESS_ZONE_ID("businessZoneId", List.of("下拉数据源"), 14),
    PROJECT_THEME("projectTheme", List.of("下拉数据源"), 14),
    TAX_RATE("taxRate", List.of("下拉数据源"), 14),
    IS_SPECIAL_FUND("isSpecialFund", List.of("下拉数据源"), 14),
    NEED_SPLIT_DOWN("needSplitDown", List.of("下拉数据源"), 14),
    EXPENSE_TYPE("expenseType", List.of("下拉数据源"), 14),
    EXECUTIVE_SYSTEM("executiveSystem", List.of("下拉数据源"), 14),
    EXECUTION_TEMPLATE("executionTemplate", List.of("下拉数据源"), 14),
    MATERIAL_TAG_TYPE("materialTagType", List.of("下拉数据源"), 14),
    SPLIT_DOWN_TO_LEVEL("splitDownToLevel", List.of("下拉数据源"), 14),
    MATERIAL_TAG_TYPE_RANGE("materialTagTypeRange", List.of("下拉数据源"), 14);

    private final String field;
    private final List<String> sheetNameList;
    private final Integer sortId;

    /**
     * The match is exact and case-sensitive. An unknown or null field code matches nothing and
     * returns null.
     */
    public static ProjectImportSheetEnum getSheetData(String fieldCode) {
        return Arrays.stream(ProjectImportSheetEnum.values())
                .filter(item -> item.getField().equals(fieldCode))
                .findFirst()
                .orElse(null);
    }

    /**
     * 按sheet名取排序号，未匹配的sheet排在最后(100)
     */
    public static Integer getSortId(String sheetName) {
        ProjectImportSheetEnum activityImportSheetEnum = Arrays.stream(ProjectImportSheetEnum.values())
                .filter(item -> item.getSheetNameList().contains(sheetName))
                .findFirst()
                .orElse(null);
        // For example, "客户清单_参照" gives 8, while a sheet name found in no list gives 100 and sorts
        // after every listed sheet.
        return activityImportSheetEnum == null ? 100 : activityImportSheetEnum.sortId;
    }
}
