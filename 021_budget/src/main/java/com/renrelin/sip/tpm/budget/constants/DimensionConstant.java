/*
 * Lists the string codes that name budget dimensions, such as hierarchy, time, channel, SKU and
 * expense type, in a holder class that cannot be instantiated.
 */
package com.renrelin.sip.tpm.budget.constants;

public class DimensionConstant {
    /**
     * The constructor is private, which keeps this holder from being instantiated.
     */
    private DimensionConstant() {
    }

    public static final String HIERARCHY = "hierarchy";

    public static final String TIME = "time";

    /**
     * The constant is named BUDGET_SUBJECT but its value is budgetType, so a search by value will
     * not find the constant name.
     */
    public static final String BUDGET_SUBJECT = "budgetType";

    public static final String MATERIAL_SERIES = "materialSeries";

    public static final String CHANNEL = "channel";

    public static final String AMOUNT_TYPE = "amountType";

    public static final String BUDGET_OWNER = "budgetOwner";

    public static final String BUDGET_TEMPLATE = "budgetTemplate";

    public static final String SOLD_TO = "soldTo";

    public static final String ACCOUNT_GROUP = "accountGroup";

    public static final String SUPPLY_TYPE = "supplyType";

    public static final String SKU = "sku";

    /**
     * 是否新产品
     */
    public static final String NEW_PRODUCT = "newProduct";

    /**
     * 费用类型
     */
    public static final String EXPENSE_TYPE = "expenseType";

    /**
     * 项目主题
     */
    public static final String PROJECT_THEME = "projectTheme";

}
