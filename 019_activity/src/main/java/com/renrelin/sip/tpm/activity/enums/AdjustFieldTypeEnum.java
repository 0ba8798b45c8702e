/*
 * Lists the fields whose changes can be recorded in an adjustment, each tagged with the page
 * section it belongs to (module), a field key (code), a display label (message) and a section
 * number (sort). The constants form two blocks, one for activity fields and one for project plan
 * fields. Both static lookups scan values() in declaration order. Several codes repeat across the
 * blocks (remark, hierarchyName, taxRate, attachmentFileIds), so a lookup by any of those codes
 * resolves to the earlier, activity-side constant.
 */
package com.renrelin.sip.tpm.activity.enums;

import lombok.Getter;

@Getter
public enum AdjustFieldTypeEnum implements AdjustFieldType {
    //主活动调整字段
    ACTIVITY_REMARK("基本信息", "remark", "备注说明",1),
    ACTIVITY_INFO_DATE("基本信息", "activityDate", "活动区间",1),
    ACTIVITY_ITEM_DATE("费用明细", "activityItemDate", "活动区间",2),
    SOLD_TO_CODE("费用明细", "soldToCode", "经销商编码",2),
    SOLD_TO_NAME("费用明细", "soldToName", "经销商名称",2),
    ACCOUNT_GROUP_CODE("费用明细", "accountGroupCode", "系统/平台编码",2),
    ACCOUNT_GROUP_NAME("费用明细", "accountGroupName", "系统/平台名称",2),
    SHIP_TO_NAME("费用明细", "shipToName", "送达方",2),
    VENDOR_CODE("费用明细", "vendorCode", "供应商编码",2),
    VENDOR_NAME("费用明细", "vendorCode", "供应商名称",2),
    HIERARCHY_CODE("费用明细", "hierarchyCode", "组织层级编码",2),
    HIERARCHY_NAME("费用明细", "hierarchyName", "组织层级名称",2),
    COST_CENTER_CODE("费用明细", "costCenterCode", "成本中心编码",2),
    COST_CENTER_NAME("费用明细", "costCenterName", "成本中心名称",2),
    CHANNEL_CODE("费用明细", "channelCode", "渠道编码",2),
    CHANNEL_NAME("费用明细", "channelName", "渠道名称",2),
    STORE_LIST("费用明细", "storeList", "门店",2),
    STORES_QTY("费用明细", "storesQty", "门店数量",2),
    STORE_RETAIL_ATTRIBUTE("费用明细", "storeRetailAttribute", "门店零售属性",2),
    STORE_CITY_LEVEL("费用明细", "storeCityLevel", "门店城市级别",2),
    STORE_AREA_LEVEL("费用明细", "storeAreaLevel", "门店面积等级",2),
    STORE_LOCATION_ATTRIBUTE("费用明细", "storeLocationAttribute", "门店位置属性",2),
    STORE_CHANNEL("费用明细", "storeChannel", "门店渠道",2),
    TAX_RATE("费用明细", "taxRate", "税率",2),
    AMOUNT_WITHOUT_TAX("费用明细", "amountWithoutTax", "申请未税金额",2),
    /**
     * This code is written in snake case, so a lookup must pass activity_item_code exactly;
     * activityItemCode matches nothing.
     */
    ACTIVITY_ITEM_CODE("费用明细", "activity_item_code", "活动编码",2),
    ACTIVITY_DESCRIPTION("费用明细", "activityDescription", "备注",2),
    TS_SPLIT_BY_DATE("费用明细", "tsSplitByDate", "费用分解",2),
    SALES_FORECAST_AMOUNT("投资依据", "salesForecastAmount", "预估活动销额（含税）",3),
    ATTACHMENT_FILE("附件", "attachmentFileIds", "附件",4),
    //方案调整字段
    PROJECT_REMARK("基础信息", "remark", "备注说明",1),
    PROJECT_NAME("基础信息", "projectName", "项目名称",1),
    NEED_SPLIT_DOWN("基础信息", "needSplitDown", "是否二次分解",1),
    SPLIT_DOWN_TO_LEVEL("基础信息", "splitDownToLevel", "要求分解层级",1),
    PROJECT_THEME("基础信息", "projectTheme", "项目主题",1),
    PROJECT_DATE("基础信息", "projectDate", "活动期间",1),
    PROJECT_APPLY_END_DATE("基础信息", "applyEndDate", "可申请截止时间",1),
    DATE_BACK_REASON("基础信息", "dateBackReason", "倒签原因",1),
    IS_SPECIAL_FUND("基础信息", "isSpecialFund", "是否专款",1),
    BUDGET_OWNER("预算信息", "boName", "Budget Owner",2),
    PROJECT_HIERARCHY_NAME("预算信息", "hierarchyName", "销售组织",2),
    PROJECT_TOTAL_TS("预算信息", "totalTs", "分配金额",2),
    PROJECT_TS("预算信息", "ts", "月份分配金额",2),
    PROJECT_HIERARCHY_RANGE("范围限定", "hierarchyRange", "组织层级限定范围",3),
    PROJECT_CHANNEL_RANGE("范围限定", "channelRange", "渠道范围",3),
    PROJECT_DISTRIBUTOR_TYPE_RANGE("范围限定", "distributorTypeRange", "经销商分类",3),
    SOLD_TO_RANGE("范围限定", "soldToRange", "客户清单",3),
    ACCOUNT_GROUP_RANGE("范围限定", "accountGroupRange", "系统范围",3),
    STORE_RETAIL_ATTRIBUTE_RANGE("范围限定", "storeRetailAttributeRange", "门店零售属性",3),
    STORE_CITY_LEVEL_RANGE("范围限定", "storeCityLevelRange", "门店城市级别",3),
    STORE_AREA_LEVEL_RANGE("范围限定", "storeAreaLevelRange", "门店面积等级",3),
    STORE_STATS_RANGE("范围限定", "storeStatsRange", "门店位置属性",3),
    STORE_RANGE("范围限定", "storeRange", "门店清单",3),
    MATERIAL_RANGE("范围限定", "materialRange", "产品范围",3),
    MATERIAL_SERIES_RANGE("范围限定", "materialSeriesRange", "产品系列范围",3),
    EXPENSE_TYPE_RANGE("范围限定", "expenseTypeRange", "活动费用类型限定范围",3),
    MATERIAL_TAG_TYPE("范围限定", "materialTagType", "产品范围类型",3),
    MATERIAL_TAG("范围限定", "materialTag", "产品标签范围",3),
    PROJECT_TYPE_ADD("方案类型", "add", "新增",4),
    PROJECT_TYPE_COPY("方案类型", "copy", "复制",4),
    PROJECT_TYPE_DELETE("方案类型", "delete", "删除",4),
    PROJECT_TYPE_TIME("方案类型", "projectTypeTime", "方案期间",4),
    PROJECT_TYPE_APPLY_END_DATE("方案类型", "projectTypeApplyEndDate", "可申请截止时间",4),
    PROJECT_TYPE_REMARK("方案类型", "projectTypeRemark", "方案说明",4),
    AMOUNT_WITH_OUT_TAX("方案类型", "amountWithOutTax", "申请未税金额",4),
    ITEM_PLAN_GS("方案类型", "itemPlanGs", "预估销额",4),
    EXPENSE_TYPE("方案类型", "expenseType", "方案类型",4),
    EXECUTIVE_SYSTEM("方案类型", "executiveSystem", "执行系统",4),
    EXECUTIVE_TEMPLATE("方案类型", "executionTemplate", "执行模版",4),
    PAYMENT_TYPE("方案类型", "paymentType", "核销方式",4),
    PROJECT_TAX_RATE("方案类型", "taxRate", "预估税率",4),
    PROJECT_ADJUST("方案类型", "projectAdjust", "调整",4),
    PROJECT_SPLIT("方案类型", "projectSplit", "分解",4),
    PLAN_GS("预估详情", "planGs", "预估活动销额",5),
    PROJECT_ATTACHMENT_FILE("附件", "attachmentFileIds", "附件",6);
    private final String module;
    private final String code;
    private final String message;
    private final Integer sort;

    AdjustFieldTypeEnum(String module, String code, String message,Integer sort) {
        this.module = module;
        this.code = code;
        this.message = message;
        this.sort = sort;
    }

    /**
     * Returns the message of the first constant whose code equals the argument, or null when none
     * matches; a null argument also gives null, since equals is called on the constant's code.
     * Example: hierarchyName yields 组织层级名称 from HIERARCHY_NAME, never 销售组织.
     */
    public static String getMessageByCode(String code) {
        for (AdjustFieldTypeEnum value : AdjustFieldTypeEnum.values()) {
            if (value.getCode().equals(code)) {
                return value.getMessage();
            }
        }
        return null;
    }

    /**
     * Does the same scan as getMessageByCode but returns the constant itself, so callers can also
     * read module and sort. Callers must handle null for unknown codes, and taxRate resolves to
     * TAX_RATE, not PROJECT_TAX_RATE.
     */
    public static AdjustFieldTypeEnum getActivityAdjustFieldEnumByCode(String code) {
        for (AdjustFieldTypeEnum value : AdjustFieldTypeEnum.values()) {
            if (value.getCode().equals(code)) {
                return value;
            }
        }
        return null;
    }
}
