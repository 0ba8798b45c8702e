/*
 * Holds user-facing Chinese message texts as string constants for validation errors,
 * duplicate-setting checks and guideline warnings. Templates carry numbered placeholders such as
 * {0} and {1}, which a caller fills by position. LINE_NUMBER ends with a colon, so it reads as a
 * prefix for a row-level message.
 */
package com.renrelin.sip.tpm.guideline.constants;

public class ErrorMsg {
    /**
     * The private constructor stops instances from being made, so only the static constants are
     * used.
     */
    private ErrorMsg() {
    }

    public static final String CANNOT_BE_NULL = "不能为空";
    public static final String DATA_NOT_EXIST = "{0}不存在";
    public static final String DATA_ERROR = "{0}无效";

    public static final String LINE_NUMBER = "第{0}行:";

    public static final String CUSTOMER_FEE_RATIO_CHECK = "客户费比检查";

    public static final String EMPTY_FILE = "空文件,请检查!";
    public static final String DATA_REPEAT = "数据重复";
    /**
     * Takes two sequence numbers, {0} and {1}, that name the two conflicting entries;
     * SETTING_REPEAT1 and SETTING_REPEAT3 use the same two-index form.
     */
    public static final String SETTING_REPEAT = "序号{0}和序号{1}有重复配置,请重新设置!";
    public static final String SETTING_REPEAT1 = "序号{0}和序号{1}存在相同维度的多个价格折扣上限, 请重新设置!";
    public static final String SETTING_REPEAT2 = "当前规则和规则{0}有重复配置,请重新设置!";
    public static final String SETTING_REPEAT3 = "序号{0}和序号{1}存在相同维度的多个单价标准, 请重新设置!";
    public static final String EXPENSE_ACCOUNTS_CANNOT_BE_CONFIGURED_REPEATEDLY = "同一个规则中不同明细行的费用科目不可以重复配置";
    public static final String THERE_CAN_ONLY_BE_ONE_UPPER_LIMIT_FOR_THE_NUMBER_OF_ACTIVITIES = "同一个规则中，同一个组织、同一个生效时间内、同一费用科目时，只能有一个活动次数上限；";
    public static final String STATUS_HAS_EXPIRED = "状态已失效";

    /**
     * Each warning template needs one argument per placeholder index; for example, GUIDELINE_WARN6
     * takes four, from {0} to {3}.
     */
    public static final String GUIDELINE_WARN1 = "当前活动中产品范围{0}申请的折扣率触发了商贸政策折扣上限”{1}“";
    public static final String GUIDELINE_WARN2 = "当前活动与活动{0}为重复投资";
    public static final String GUIDELINE_WARN3 = "当前活动与活动{0}间隔时间小于{1}天";
    public static final String GUIDELINE_WARN4 = "当前活动申请的费用科目{0}的活动周期大于{1}天";
    public static final String GUIDELINE_WARN5 = "当前客户{0}申请费用科目{1}的活动次数超过{2}次";
    public static final String GUIDELINE_WARN6 = "当前客户{0}综合费比为{1}%，超过商贸政策: {2}综合费比管控值{3}%";
}
