/*
 * Holds the fixed user-facing error texts of the contract and rebate features, nearly all in
 * Chinese, as static String constants read directly through the class. Several are fragments meant
 * to be joined. CONTRACT_REBATE_MANUAL_CONFIRM_IMPORT_ERROR ("import failed! a total of ") and
 * CONTRACT_REBATE_MANUAL_CONFIRM_IMPORT_CHECK_DATA ("rows are badly formatted, errors below:")
 * read as one sentence around a count. Some texts carry <br/> or leading or trailing spaces, so
 * editing their spacing or markup changes any joined output.
 */
package com.renrelin.sip.contract.constants;

public class ContractErrorMsg {

    /**
     * The only constructor is private, so no other class can instantiate or extend this holder.
     */
    private ContractErrorMsg() {
    }


    /**
     * 同一时间段合同有系统/售达方跨合同重复
     */
    public static final String CONTRACT_REPEAT = "同一时间段合同有系统/售达方跨合同重复，请更改后重试！";
    /**
     * 费用名称需要使用第3级
     */
    public static final String CONTRACT_EXPENSE_LEVEL = "费用名称需要使用第3级";
    /**
     * 固定金额时, 金额分配必填!
     */
    public static final String CONTRACT_AMOUNT_ALLOCATION = "固定金额时, 金额分配必填!";
    /**
     * 有坎级时,坎级数据不能为空!
     */
    public static final String CONTRACT_KAN_LEVEL_EMPTY = "有坎级时,坎级数据不能为空!";
    /**
     * 合同开始时间结束时间不能小于合同条款开始时间
     */
    public static final String CONTRACT_START_DATE = "合同开始时间结束时间不能小于合同条款开始时间";
    /**
     * 已经勾选的关联客户组中,已经存在重复的客户
     */
    public static final String CONTRACT_REPEAT_CUSTOMER = "已经勾选的关联客户组中,已经存在重复的客户";
    /**
     * 只有坎级最后的最后一条数据的上限能为空
     */
    public static final String CONTRACT_KAN_LEVEL_LAST_CAN_EMPTY = "只有坎级最后的最后一条数据的上限能为空";
    /**
     * 坎级下限不能为空或者大于上限
     */
    public static final String CONTRACT_KAN_LEVEL_CHECK_LOW = "坎级下限不能为空或者大于上限";
    /**
     * 坎级有重叠数据
     */
    public static final String CONTRACT_KAN_LEVEL_REPEAT = "坎级有重叠数据";
    /**
     * 坎级数据之间不可断开，请设置连续的坎级数据！
     */
    public static final String CONTRACT_KAN_LEVEL_INCOHERENCE = "坎级数据之间不可断开，请设置连续的坎级数据！";
    /**
     * 请选择正确的业务主键
     */
    public static final String CONTRACT_NOT_EXIST = "请选择正确的业务主键";
    /**
     * 审批流处理异常
     */
    public static final String CONTRACT_WORKFLOW_ERROR = "审批流处理异常";
    /**
     * 审批意见不能为空
     */
    public static final String CONTRACT_APPROVAL_OPINION_EMPTY = "审批意见不能为空";
    /**
     * 自动计提正在进行中,请稍后重试!
     */
    public static final String CONTRACT_ACCRUAL_CALC = "自动计提正在进行中,请稍后重试!";
    /**
     * 人工确认导入执行异常
     */
    public static final String CONTRACT_REBATE_MANUAL_CONFIRM_IMPORT = "人工确认导入执行异常";
    /**
     * 导入数据为空
     */
    public static final String CONTRACT_REBATE_MANUAL_CONFIRM_IMPORT_EMPTY = "导入数据为空";
    /**
     * 导入失败
     */
    public static final String CONTRACT_INCREMENT_TITLE_ERROR = " 导入失败  <br/> ";
    /**
     * 导入失败！共
     */
    public static final String CONTRACT_REBATE_MANUAL_CONFIRM_IMPORT_ERROR = "导入失败！共 ";
    /**
     * 条数据格式不正确，错误如下：
     */
    public static final String CONTRACT_REBATE_MANUAL_CONFIRM_IMPORT_CHECK_DATA = "条数据格式不正确，错误如下：";
    /**
     * contractTermsCostImport 方法执行异常:
     */
    public static final String CONTRACT_CONTRACT_TERMS_COST_IMPORT = "contractTermsCostImport 方法执行异常:";
    /**
     * 客户编码重复
     */
    public static final String CONTRACT_CUSTOMER_REPEAT = "客户编码重复";

    /**
     * Reads as the opening of a sentence ("this customer group") that CONTRACT_NO_USERS_BELOW
     * ("has no users under it") completes, with the group name placed between them.
     */
    public static final String CONTRACT_CUSTOMER_GROUP = "该客户组";
    /**
     * 下无用户
     */
    public static final String CONTRACT_NO_USERS_BELOW = "下无用户";
    /**
     * contractSalesTargetImport方法执行异常:
     */
    public static final String CONTRACT_SALES_TARGET_IMPORT_ERROR = "contractSalesTargetImport方法执行异常: ";
    /**
     * 无权限
     */
    public static final String CONTRACT_NO_PERMISSION = "无权限";
    /**
     * materialScopeSalesTargetImport方法执行异常
     */
    public static final String MATERIAL_SCOPE_SALES_TARGET_IMPORT = "materialScopeSalesTargetImport方法执行异常";

    /**
     * 产品范围类型只支持单选，请选择一个类型
     */
    public static final String CONTRACT_MATERIAL_SCOPE_SELECTOR = "产品范围类型只支持单选，请选择一个类型";
    /**
     * 产品范围选择剔除只支持单选，请选择一个类型
     */
    public static final String CONTRACT_MATERIAL_SCOPE_SELECTOR_ELIMINATE = "产品范围选择剔除只支持单选，请选择一个类型";
    /**
     * 产品范围（类型） 输入错误
     */
    public static final String CONTRACT_MATERIAL_SCOPE_TYPE = "产品范围（类型） 输入错误 ";
    /**
     * 产品范围为空
     */
    public static final String CONTRACT_MATERIAL_SCOPE_EMPTY = "产品范围为空";
    /**
     * 权限异常
     */
    public static final String CONTRACT_AUTH_ERROR = "权限异常";

    /**
     * Refuses a request while a manual-confirmation calculation is already running;
     * CONTRACT_ACCRUAL_CALC is the counterpart for automatic accrual.
     */
    public static final String CONTRACT_MANUAL_CALC = "有人工确认计算正在进行中,请稍后重试";

    /**
     * Text: "please select the records to submit".
     */
    public static final String CONTRACT_SELECT_SUBMIT_DATA = "请选择要提交的记录";

    public static final String CONTRACT_SUBMIT_NOT_EXIST = "提交记录不存在";

    /**
     * Text: "closure amount not filled in"; the name mentions tax, the text does not.
     */
    public static final String CONTRACT_CLOSURE_WITH_TAX_AMOUNT_EMPTY = "结案金额未填写";

    public static final String CONTRACT_INPUT_REACHING_RATE = "请输入达标率";

    /**
     * Contains a literal {0} placeholder and ends with ;<br/>, so a value must be substituted and
     * several such lines can be concatenated into one HTML message; nothing in this class fills
     * the placeholder. Text: in rebate info [{0}] the sold-to party count differs from the count
     * in the closure application.
     */
    public static final String CONTRACT_REBATE_DATA_CHECK = "返利信息 中[{0}]售达方数量和结案申请中售达方数量不一致;<br/>";

    /**
     * Same {0} and ;<br/> shape as CONTRACT_REBATE_DATA_CHECK; the text says rebate info [{0}]
     * must close all business units.
     */
    public static final String CONTRACT_REBATE_DATA_CHECK2 = "返利信息 中[{0}]需要结案所有业务单元;<br/>";
    /**
     * 合同/返利信息不存在
     */
    public static final String CONTRACT_OR_REBATE_NOT_EXIST = "合同/返利信息不存在";
    /**
     * 合同/返利条款信息不存在
     */
    public static final String CONTRACT_OR_REBATE_DETAIL_NOT_EXIST = "合同/返利条款信息不存在";
    /**
     * 不能超过返利周期计提金额
     */
    public static final String CONTRACT_NOT_REBATE_CYCLE = "不能超过返利周期计提金额";
    /**
     * 不能超过YTD金额计提金额
     */
    public static final String CONTRACT_NOT_EXCEED_AMOUNT = "不能超过YTD金额计提金额";
    /**
     * 单据状态不能撤销
     */
    public static final String CONTRACT_STATUS_NOT_REVOKE = "单据状态不能撤销";
    /**
     * Excel文件为空!
     */
    public static final String CONTRACT_EXCEL_EMPTY = "Excel文件为空!";
    /**
     * 导入异常
     */
    public static final String CONTRACT_IMPORT_ERROR = "导入异常";
    /**
     * importCustomer方法执行异常
     */
    public static final String CONTRACT_IMPORT_CUSTOMER = "importCustomer方法执行异常";
    /**
     * rebateManualConfirmImport方法执行异常
     */
    public static final String CONTRACT_REBATE_ADJUST_IMPORT = "rebateManualConfirmImport方法执行异常";
    /**
     * importRebateSalesTarget方法执行异常
     */
    public static final String CONTRACT_IMPORT_REBATE_SALES_TARGET = "importRebateSalesTarget方法执行异常";
    /**
     * 追溯计算时, 追溯月份不能为空!
     */
    public static final String CONTRACT_TRACE_BACK_TO_CLAC = "追溯计算时, 追溯月份不能为空!";
    /**
     * 单号和ID不能同时为空
     */
    public static final String CONTRACT_CODE_AND_ID_EMPTY = "单号和ID,不能同时为空!";

    /**
     * Text: "no valid document found", distinct from CONTRACT_NOT_EXIST, which asks for a correct
     * business key.
     */
    public static final String CONTRACT_EMPTY = "未查询到有效的单据";

    /**
     * Mixes an English label with the Chinese for "must not be empty", so its wording differs from
     * the neighbouring messages.
     */
    public static final String CONTRACT_LUMP_SUM_INFO_EMPTY = "Contract LumpSum Info不能为空";

    /**
     * "Contract type must not be empty"; the KAC in the name matches ContractParameter.KAC_TYPE,
     * whose comment also reads contract type.
     */
    public static final String CONTRACT_KAC_TYPE_EMPTY = "合同类型不能为空";

    public static final String CONTRACT_CODE_EMPTY = "合同编码不能为空";

    /**
     * "Manual-confirmation attachment must not be empty"; the name speaks of file IDs.
     */
    public static final String CONTRACT_ATTACHMENT_FILE_IDS_EMPTY = "人工确认附件不能为空";

    public static final String CONTRACT_CLOSURE_EMPTY = "未找合同结案信息";

    public static final String CONTRACT_UPDATE_USER_ERROR = "更新审批人列表时发生异常";

    /**
     * "The fixed-expense application amount may not exceed the term line amount."
     */
    public static final String CONTRACT_FIXED_CHECK_AMOUNT = "固定费用申请金额不可大于条款行金额";

    /**
     * "The current version is not the valid version; check that it was approved and is the valid
     * version."
     */
    public static final String CONTRACT_CHECK_ENABLE = "当前版本不是有效版本,请检查当前状态是时审批通过，且是有效版本";

    /**
     * The single word "term" with no punctuation, a fragment for building messages rather than a
     * complete one.
     */
    public static final String CONTRACT_DETAIL = "条款";

    /**
     * "The split amount does not equal the applied amount."
     */
    public static final String CONTRACT_CHECK_SPLIT_AMOUNT = "拆分金额不等于申请金额";

    public static final String CONTRACT_REBATE_DETAIL_NOT_EXIST = "返利条款不存在";

    public static final String CONTRACT_REBATE_NOT_EXIST = "返利不存在";

    /**
     * Text: "base template does not exist".
     */
    public static final String CONTRACT_TEMPLATE_NOE_EXIST = "基础模板不存在";

    public static final String CONTRACT_REBATE_LUMP_SUM_EXPORT_ERROR = "返利固定费用申请批量录入模板导出失败";

    public static final String CONTRACT_REBATE_LUMP_SUM_IMPORT_ERROR = "返利固定费用申请导入模板失败";


    public static final String CONTRACT_TEMPLATE_ERROR = "导入模板信息有误";

    /**
     * "Fill in an amount for at least one month."
     */
    public static final String CONTRACT_CHECK_NEED_ONLY_AMOUNT = "请填写至少一个月金额";

    /**
     * The bare label "applied amount"; like CONTRACT_DETAIL it is a fragment rather than a full
     * message.
     */
    public static final String CONTRACT_APPLY_AMOUNT = "申请金额";

    public static final String CONTRACT_AMOUNT_ERROR = "金额填写错误";

    public static final String CONTRACT_INFO_NOT_EXIST = "合同不存在";

    public static final String CONTRACT_CAN_NOT_URGING = "无法进行催办";

    /**
     * Despite NOT_EXIST in its name, the text says the indicator code already exists, so it
     * reports a duplicate.
     */
    public static final String CONTRACT_INDICATORS_NOT_EXIST = "指标编码已存在";

    public static final String CONTRACT_CANNOT_DELETE = "无法删除!";

    public static final String CONTRACT_INVALID_DATA = "无效数据!";
    /**
     * 经销商返利统计批量导入异常：
     */
    public static final String CONTRACT_REBATE_BATCH_EXPORT = "经销商返利统计批量导入异常：";
    /**
     * 年月无效:
     */
    public static final String CONTRACT_INVALID_YEARMONTH = "年月无效: ";

    /**
     * 新审批人信息不能为空
     */
    public static final String CONTRACT_NEW_ADD_APPROVE_USER_EMPTY = "新审批人信息不能为空";
    /**
     * 当前状态不允许保存, 请刷新后重试!
     */
    public static final String CONTRACT_CANNOT_SAVE = "当前状态不允许保存, 请刷新后重试!";
    /**
     * 当前状态不允许终止, 请刷新后重试!!
     */
    public static final String CONTRACT_CANNOT_TERMINATION = "当前状态不允许终止, 请刷新后重试!!";


}
