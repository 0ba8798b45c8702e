/*
 * Maps the page codes of budget document screens to display names. getByCode returns the constant
 * and getNameByCode returns its name, both matching the code exactly.
 */
package com.renrelin.sip.tpm.budget.enums;

public enum BudgetPageEnums {
    BUDGET_IMPORT_AOP("BUDGET_IMPORT_AOP", "预算分配AOP"),
    BUDGET_IMPORT_LE("BUDGET_IMPORT_LE", "预算分配LE"),
    /**
     * The constant name differs from its code, so lookups must pass BUDGET_TRANSFER, the same type
     * key used in BudgetBusinessCodeEnum, not BUDGET_ALLOT.
     */
    BUDGET_ALLOT("BUDGET_TRANSFER", "预算调拨"),
    BUDGET_APPEND("BUDGET_APPEND", "预算外增补"),
    BUDGET_MODIFIED("BUDGET_MODIFIED", "预算调整");
    /**
     * 编码
     */
    private final String code;
    /**
     * 名称
     */
    private final String name;
    BudgetPageEnums(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 根据code查枚举
     */
    public static BudgetPageEnums getByCode(String code) {
        for (BudgetPageEnums enumList : BudgetPageEnums.values()) {
            if (enumList.getCode().equals(code)) {
                return enumList;
            }
        }
        // Returns null for an unknown or null code, because equals with a null argument is false.
        return null;
    }
    /**
     * 根据code获取名称
     */
    public static String getNameByCode(String code) {
        for (BudgetPageEnums enumList : BudgetPageEnums.values()) {
            if (enumList.getCode().equals(code)) {
                return enumList.getName();
            }
        }
        // Unknown codes give an empty string here rather than null, unlike getByCode, so this
        // result is never null.
        return "";

    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
