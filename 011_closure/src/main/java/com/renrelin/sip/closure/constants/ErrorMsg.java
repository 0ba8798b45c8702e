/*
 * Holds the user-facing error texts for closure handling as constants, each built by prepending
 * ERROR_PREFIX. Texts containing {0}, {1} or {2} are patterns whose numbered slots a caller fills
 * in order; the rest are used as they stand. The class cannot be instantiated.
 */
package com.renrelin.sip.closure.constants;

public class ErrorMsg {
    /**
     * Private so the class serves only as a constant holder.
     */
    private ErrorMsg() {
    }

    /**
     * Every message below concatenates this literal, and since each result is a compile-time
     * constant it is inlined into callers, so changing it means recompiling those callers.
     */
    public static final String ERROR_PREFIX = "ERROR-";
    /**
     * Closure existence, delete-by-status and stale-status messages; the last asks the user to
     * refresh before retrying.
     */
    public static final String CLOSURE_NOT_EXIST = ERROR_PREFIX + "结案不存在";
    public static final String IN_STATUS_NOT_ALLOW_DELETE = ERROR_PREFIX + "该状态的下的数据，不允许删除!";
    public static final String DATA_STATUS_ERROR = ERROR_PREFIX + "结案状态错误, 请刷新页面后进行操作";
    public static final String ACTIVITY_NOT_EXIST = ERROR_PREFIX+"活动不存在!";
    /**
     * Two import failures: a wrong template versus one that does not match the expected one.
     */
    public static final String IMPORT_FAIL_TEMPLATE_ERROR = ERROR_PREFIX+"导入失败，模版不正确!";
    public static final String IMPORT_FAIL_TEMPLATE_NOT_CONSISTENT = ERROR_PREFIX+"导入失败，模版不一致!";
    public static final String CHANNEL_NOT_EXIST = ERROR_PREFIX+"该渠道：{0}不存在!";
    public static final String PROJECT_TYPE_NOT_EXIST = ERROR_PREFIX+"该方案类型：{0}不存在!";
    /**
     * Duplicate-rule text takes three slots in order: business unit, channel, then scheme type.
     */
    public static final String CLOSURE_RULE_EXIST = ERROR_PREFIX+"该业务单元：{0}，渠道：{1}，方案类型：{2}，已存在!";
    public static final String CLOSURE_ACTIVITY_NOT_FOUND = ERROR_PREFIX+"未找到活动结案信息";
    public static final String BUDGET_OWNER_NOT_NULL = ERROR_PREFIX+"BudgetOwner不能为空!";
    public static final String PROJECT_TYPE_NOT_NULL = ERROR_PREFIX+"方案类型不能为空!";
    public static final String RULE_CONFIGURED_REPEAT = ERROR_PREFIX+"该规则已配置，请勿重复配置";
    public static final String NO_DATA_TO_EXPORT = ERROR_PREFIX+"暂无数据需要导出!";
    public static final String TAX_RATE_NOT_NULL = ERROR_PREFIX+"税率不能为空";
    public static final String CLOSURE_ACTIVITY_ITEM_NOT_EXIST = ERROR_PREFIX+"结案的活动明细不存在!";
    /**
     * {0} is the scheme type that allows only a one-time closure.
     */
    public static final String CLOSURE_ONCE_ONLY_OF_ACTIVITY_TYPE = ERROR_PREFIX + "方案类型{0}只允许一次性结案!";
    public static final String CLOSURE_ITEM_ALREADY_FINAL = ERROR_PREFIX +"结案明细行号：{0}该活动明细已经最终结案!";
    /**
     * Two slots: the closure line first, then the PP detail line code.
     */
    public static final String CLOSURE_ITEM_INVALID = ERROR_PREFIX + "结案行{0},PP明细行编码{1},活动未开始或者已失效!";
    public static final String UPDATE_APPROVAL_USERS_ERROR = ERROR_PREFIX + "更新审批人列表时发生异常";
    /**
     * Rejects both a missing amount and zero, unlike the with-tax and without-tax messages further
     * down, which reject missing or negative values.
     */
    public static final String CLOSURE_ITEM_CLOSURE_AMOUNT_NOT_NULL_ERROR = ERROR_PREFIX + "结案明细行号：{0}，结案金额不能为空且不能为零!";
    /**
     * This and the _2 variant differ only in {1}: here it is the activity detail line number,
     * there the closure detail line number.
     */
    public static final String CLOSURE_ITEM_MONTH_SPLIT_AMOUNT_NOT_EQUAL_ERROR = ERROR_PREFIX + "活动编码：{0}，活动明细行号：{1}，该结案明细中的结案金额与按月拆分结案金额总计不一致!";
    public static final String CLOSURE_ITEM_MONTH_SPLIT_AMOUNT_NOT_EQUAL_ERROR_2 = ERROR_PREFIX + "活动编码：{0}，结案明细行号：{1}，该结案明细中的结案金额与按月拆分结案金额总计不一致!";
    /**
     * The third slot is the month whose per-product split total differs from that month's split
     * amount.
     */
    public static final String CLOSURE_ITEM_PROJECT_SPLIT_AMOUNT_NOT_EQUAL_ERROR = ERROR_PREFIX + "活动编码：{0}，结案明细行号：{1}，月份{2}，按产品拆分结案金额与按月拆分结案金额总计不一致!";
    public static final String CLOSURE_ITEM_PROJECT_SPLIT_AMOUNT_NOT_EQUAL_ERROR_2 = ERROR_PREFIX + "活动编码：{0}，结案明细行号：{1}，该结案明细中的结案金额与按产品拆分结案金额总计不一致!";
    public static final String CLOSURE_ITEM_TERMINAL_EXECUTION_AMOUNT_NOT_EQUAL_ERROR = ERROR_PREFIX + "活动编码：{0}，结案明细行号：{1}，该结案明细中的结案金额与终端执行明细费用总计不一致!";
    /**
     * {2} names the store whose closure amount exceeds its applied amount.
     */
    public static final String CLOSURE_ITEM_CLOSURE_AMOUNT_EXCEED_APPLY_AMOUNT_ERROR = ERROR_PREFIX + "活动编码：{0}，结案明细行号：{1}，该结案明细中的门店：{2}，结案金额超过申请金额!";
    public static final String CLOSURE_ITEM_CLOSURE_AMOUNT_EXCEED_CLOSURE_AMOUNT_LIMIT_ERROR = ERROR_PREFIX + "结案明细行号：{0}，当前输入的结案金额大于结案金额上限，请调整后提交！";
    /**
     * Here {0} is the scheme type, and the comparison is against the activity's total applied
     * amount.
     */
    public static final String CLOSURE_ITEM_CLOSURE_AMOUNT_EXCEED_ACTIVITY_APPLY_AMOUNT_ERROR = ERROR_PREFIX + "方案类型：{0}，结案金额超出活动申请总金额";

    /**
     * Line {0} has no system-calculated closure amount.
     */
    public static final String CLOSURE_ITEM_SYSTEM_CALCULATED_CLOSURE_AMOUNT_NOT_EXIST_ERROR = ERROR_PREFIX + "结案明细行号：{0}，该结案明细没有计算出系统计算结案金额";
    public static final String CLOSURE_ITEM_WITH_TAX_AMOUNT_NOT_NULL_ERROR = ERROR_PREFIX + "含税金额不能为空或小于零!";
    public static final String CLOSURE_ITEM_WITHOUT_TAX_AMOUNT_NOT_NULL_ERROR = ERROR_PREFIX + "未税金额不能为空或小于零";
    public static final String CLOSURE_ITEM_ACTIVITY_CODE_AND_ACTIVITY_ITEM_CODE_NOT_NULL_ERROR = ERROR_PREFIX + "活动编码和活动明细编码不能同时为空!";
    public static final String TAX_NOT_EXIST_IN_DICT_ERROR = ERROR_PREFIX + "该税率不在字典中";
    public static final String PAYMENT_METHOD_NOT_EXIST_IN_DICT_ERROR = ERROR_PREFIX + "该核销方式不在字典中";
    public static final String ACTIVITY_CODE_NOT_NULL_ERROR = ERROR_PREFIX + "活动编码不能为空";
    public static final String ACTIVITY_ITEM_CODE_NOT_NULL_ERROR = ERROR_PREFIX + "活动明细编码不能为空";
    public static final String ACTIVITY_ITEM_LINE_NUMBER_NOT_NULL_ERROR = ERROR_PREFIX + "活动行号不能为空";
    public static final String WRITE_OFF_METHOD_NOT_NULL_ERROR = ERROR_PREFIX + "核销方式不能为空";
    public static final String CLOSURE_TAX_RATE_NOT_NULL_ERROR = ERROR_PREFIX + "结案税率不能为空";
    public static final String EXECUTE_YEAR_MONTH_NOT_NULL_ERROR = ERROR_PREFIX + "执行年月不能为空";
    public static final String CLOSURE_AMOUNT_NOT_NULL_ERROR = ERROR_PREFIX + "本次结案金额不能为空";
    /**
     * Approval workflow messages: a general processing failure and a missing approval opinion.
     */
    public static final String APPROVAL_ERROR = ERROR_PREFIX + "审批流处理异常";
    public static final String APPROVAL_OPINION_NOT_NULL_ERROR = ERROR_PREFIX + "审批意见不能为空";
    /**
     * Blocks submission when the activity is already finally closed or shut.
     */
    public static final String ACTIVITY_ALREADY_FINAL_OR_CLOSED = ERROR_PREFIX + "活动已最终结案或关闭，单据不能提交";
    public static final String FILE_FORMAT_ERROR = ERROR_PREFIX + "文件格式错误!";
    public static final String ACTIVITY_ITEM_NOT_NULL_ERROR = ERROR_PREFIX + "活动明细不能为空";
    public static final String ACTIVITY_ITEM_ID_NOT_NULL_ERROR = ERROR_PREFIX + "活动明细id不能为空";
    public static final String MONTH_SPLIT_DATA_NOT_NULL_ERROR = ERROR_PREFIX + "按月拆分数据不能为空";
    public static final String ACTIVITY_CLAUSE_CODE_NOT_NULL_ERROR = ERROR_PREFIX + "活动条款编码不能为空!";
    public static final String SELECT_BUSINESS_UNIT = ERROR_PREFIX + "请选择业务单元！";
    public static final String CANNOT_REMIND = ERROR_PREFIX + "无法进行催办";
    public static final String NEW_APPROVAL_USER_NOT_NULL_ERROR = ERROR_PREFIX + "新审批人信息不能为空";
    public static final String YEAR_MONTH_INVALID_ERROR = ERROR_PREFIX + "年月无效";
    /**
     * Row wrapper: {0} is the row number, {1} the reason for that row.
     */
    public static final String ERROR_ROW_DATA = ERROR_PREFIX + "第{0}行数据,{1}";
    public static final String ACTIVITY_NOT_HAVE_CLOSURE_ITEM = ERROR_PREFIX + "该活动没有可结案的明细!";
    /**
     * These four take the activity code plus line number in {0}; the tax-rate one adds the payment
     * method in {1} and the rate in {2}.
     */
    public static final String ACTIVITY_ITEM_PAYMENT_METHOD_NOT_EQUAL = ERROR_PREFIX + "活动编码+行号：{0}，支付方式不一致!";
    public static final String ACTIVITY_ITEM_ACTUAL_SALES_NOT_EQUAL = ERROR_PREFIX + "活动编码+行号：{0}，实际销售额不一致!";
    public static final String ACTIVITY_ITEM_CLOSURE_TAX_RATE_NOT_EQUAL = ERROR_PREFIX + "活动编码+行号：{0}，结案税率不一致!";
    public static final String ACTIVITY_ITEM_TAX_RATE_NOT_EXIST = ERROR_PREFIX + "活动编码+行号：{0}，该({1})支付方式下没有配置该税率({2})!";
    /**
     * Here {0} is the activity line number alone.
     */
    public static final String ACTIVITY_ITEM_STORE_NOT_IN_RANGE = ERROR_PREFIX + "活动行号：{0}，门店不在当前活动明细范围内!";
    /**
     * Raised when either the without-tax or with-tax closure amount is missing.
     */
    public static final String CLOSURE_WITHOUT_TAX_AMOUNT_OR_WITH_TAX_AMOUNT_NOT_NULL_ERROR = ERROR_PREFIX + "结案未税或含税金额为空";
    public static final String ACTUAL_SALES_WITH_TAX_AMOUNT_NOT_NULL_ERROR = ERROR_PREFIX + "实际销售额(含税)不能为空";
    public static final String ACTUAL_SALES_WITHOUT_TAX_AMOUNT_NOT_NULL_ERROR = ERROR_PREFIX + "实际销售额(未税)不能为空";


}
