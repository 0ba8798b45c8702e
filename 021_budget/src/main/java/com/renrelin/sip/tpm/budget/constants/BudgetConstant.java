/*
 * Holds string keys shared across the budget module: sheet names, amount-type labels, dictionary
 * and configuration keys, change-type markers, and the scene and commitment-item codes for
 * external sync. The class cannot be instantiated and has only static members.
 */
package com.renrelin.sip.tpm.budget.constants;

public class BudgetConstant {
    /**
     * The constructor is private so the holder cannot be instantiated; all members are reached
     * statically.
     */
    private BudgetConstant() {
    }

    public static final String DEFAULT_YEAR = "default";

    /**
     * The four sheet names are Unicode-escaped literals, so editing their text means editing the
     * escape sequences.
     */
    public static String SHEET_GS = "\u9500\u91cf\u76ee\u6807";
    public static String SHEET_TS = "\u9884\u7b97\u6a21\u677f";
    public static String SHEET_TOTAL_TS = "\u603b\u9884\u7b97";
    public static String SHEET_TOTAL_GS = "\u603b\u9500\u91cf\u76ee\u6807";
    /**
     * These are lower-case codes, and TS has the same value as BUDGET_IMPORT_CELL_TYPE_TS.
     */
    public static String TS = "ts";
    public static String GS = "gs";

    public static final String YTD = "YTD";

    /**
     * 查询预算可选年范围字段
     */
    public static final String BUDGET_SETTING_YEAR = "budget_setting_year";

    /**
     * 预算控制类型
     */
    public static final String CONTROL_TYPE = "control_type";

    public static final String BUDGET_CATEGORY = "BUDGET2";

    /**
     * 预算导入信息标记
     */
    public static final String BUDGET_IMPORT = "BUDGET_IMPORT";

    /**
     * 预算AOP导入信息标记
     */
    public static final String BUDGET_IMPORT_AOP = "BUDGET_IMPORT_AOP";

    /**
     * 预算LE导入信息标记
     */
    public static final String BUDGET_IMPORT_LE = "BUDGET_IMPORT_LE";

    public static final String BUDGET_APPEND = "BUDGET_APPEND";

    public static final String BUDGET_MODIFIED = "BUDGET_MODIFIED";

    /**
     * 预算结转变更标记
     */
    public static final String BUDGET_TRANSFER = "BUDGET_TRANSFER";

    /**
     * 预算回滚变更标记
     */
    public static final String BUDGET_BACK_UP = "BUDGET_BACK_UP";

    public static final String FORECAST_GS = "FORECAST_GS";

    public static final String AMOUNT_TYPE_GS = "\u9500\u91cf";

    public static final String AMOUNT_TYPE_TS = "\u8d39\u7528";

    /**
     * 预算归属：全部
     */
    public static final String BUDGET_OWNER_ALL = "all";

    /**
     * 版本类型字典标识
     */
    public static final String DICT_BUDGET_VERSION_TYPE = "budget_version_type";


    /**
     * 外部数据同步相关参数
     */
    public static final String EXTERNAL_SCENE_BUDGET = "budget";

    /**
     * Budget_cut starts with the value of EXTERNAL_SCENE_BUDGET, so only an exact match tells the
     * two scenes apart.
     */
    public static final String EXTERNAL_SCENE_BUDGET_CUT = "budget_cut";

    /**
     * The template value P is the trailing letter of this item code.
     */
    public static final String EXTERNAL_COMMITMENT_ITEM_P = "6601000000P";

    /**
     * The template value G2N is the leading prefix of this item code.
     */
    public static final String EXTERNAL_COMMITMENT_ITEM_G2N = "G2N6001010000";

    public static final String EXTERNAL_COMMITMENT_ITEM_TEMPLATE_P = "P";

    public static final String EXTERNAL_COMMITMENT_ITEM_TEMPLATE_G2N = "G2N";

    public static final String BUDGET_IMPORT_CELL_TYPE_TS = "ts";

    public static final String BUDGET_IMPORT_CELL_TYPE_RATIO = "ratio";

    /**
     * 项目预算页面 预算可用金额和预算合计 是否包括税额的配置项
     */
    public static final String PROJECT_BUDGET_IS_HAVE_TAX = "ProjectBudgetIsHaveTax";

    /**
     * 预算选择是否展示预算盈余专用基金的配置项
     */
    public static final String SELECT_BUDGET_SHOW_SURPLUS = "SelectBudgetShowSurplus";
}
