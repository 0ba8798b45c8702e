/*
 * Lists the nine kinds of master data whose names can be looked up; the constants carry no fields.
 */
package com.renrelin.sip.dataCenter.enums;

/**
 * 主数据名称查询类型
 */
public enum MasterDataNameTypeEnum {
    BUDGET_OWNER,
    MATERIAL_SERIES,
    BUDGET_TYPE,
    COMMITMENT_ITEM,
    EXPENSE_TYPE,
    CHANNEL,
    HIERARCHY,
    CHAIN,
    PROJECT_THEME
}
