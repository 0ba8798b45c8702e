/*
 * Collects the Chinese error texts of the budget module as shared string constants, so validation
 * and approval code all use the same wording. The class holds only static fields, and its private
 * constructor stops anyone from creating an instance. Most entries are complete messages. Those
 * containing {0} or {1} are patterns: each indexed slot must be filled with a value such as a
 * dimension name, row number or amount, or the braces stay in the text as written.
 */
package com.renrelin.sip.tpm.budget.constants;

public class ErrorMsg {

    public static final String DIFFERENT_YEAR_DIMENSION = "跨年预算维度不同";

    public static final String BUDGET_DIMENSIONS_SETTING_ERROR = "预算管控设置初始化错误";

    /**
     * From here through the rolled-back message, each text tells the user that the document's
     * current state (missing, rejected, adjusted, ended or rolled back) forbids repeating the
     * action.
     */
    public static final String BUSINESS_NOT_EXIST = "单据不存在或已删除";

    public static final String BUSINESS_REJECTED = "单据已拒绝,不可重复操作";

    public static final String BUSINESS_PASSED = "单据已执行调整,不可重复操作";

    public static final String BUSINESS_REJECTED_OR_ROLLED_BACK = "单据已执行调整,不可拒绝或撤销审批";

    public static final String BUSINESS_ADJUSTED = "单据已发起调整,不可重复操作";

    /**
     * Unlike its neighbours, this text offers a way out: reject the document first, and then it
     * can be started again.
     */
    public static final String BUSINESS_IN_RETREAT_STATUS = "当前单据处于回退状态,拒绝后可重新发起";

    public static final String BUSINESS_ENDED = "单据已结束,不可重复操作";

    public static final String BUSINESS_ROLLED_BACK = "单据已回退,不可重复操作";

    public static final String PLEASE_DOWNLOAD_TEMPLATE_THAN_WRITE_AND_IMPORT = "请先下载模板,按格式填写导入";

    public static final String USER_NO_PERMISSION = "用户未设置组织权限";

    public static final String NO_VALID_DATA_RESOLVED = "未解析到有效数据,请检查!";

    public static final String IMPORT_DATA_TYPE_ERROR = "导入数据类型错误，请检查数据！";

    public static final String TEMPLATE_ERROR = "模板异常, 请检查!";

    public static final String WRITE_BACK_BUDGET_TEMPLATE_ERROR_MESSAGE_EXCEPTION = "反写预算模板错误信息异常,请联系管理员!";

    public static final String BUDGET_LOG_NOT_EXIST = "预算记录不存在";

    public static final String DOCUMENT_STATUS_DOES_NOT_ALLOW_DELETION = "单据状态不允许删除";

    public static final String THERE_ARE_DOCUMENTS_UNDER_APPROVAL_IN_THE_CURRENT_DIMENSION = "当前维度下存在单据正在审批中,无法执行分配操作";

    public static final String AVAILABLE_BUDGET_HAS_BEEN_FROZEN = "可用预算已冻结，不可提交";

    public static final String BUDGET_BASIC_CONTROL_SETTINGS_NOT_INITIALIZED = "预算基础管控设置未初始化";

    public static final String DICTIONARY_NOT_INITIALIZED = "字典未初始化";

    public static final String BUDGET_DATA_ALREADY_EXISTS_CONFIGURATION_CANNOT_BE_MODIFIED = "已有预算数据，配置不可以修改";

    public static final String CONTROL_TYPE_BETWEEN_FATHER_AND_SON_LEVELS_NEEDS_TO_BE_CONSISTENT = "父子级间的控制类型需保持一致";

    public static final String TIME_DIMENSION_MUST_BE_ALLOCATED = "时间维度必须分配，分配颗粒度固定到月";

    /**
     * {0} takes the name of the dimension being checked. The next four texts use the same slot the
     * same way.
     */
    public static final String REQUIRED_FIELD_MUST_BE_ASSIGNED_DIMENSION = "{0}是必填必须是分配维度";

    public static final String SALES_DIMENSION_MUST_BE_THE_ALLOCATION_DIMENSION = "{0}是销量维度必须是分配维度";

    public static final String CONTROL_DIMENSION_MUST_BE_THE_ALLOCATION_DIMENSION = "{0}是管控维度必须是分配维度";

    public static final String ALLOCATION_GRANULARITY_CANNOT_BE_EMPTY = "{0}分配颗粒度不能为空";

    public static final String CONTROL_PARTICLE_SIZE_ERROR = "{0}管控颗粒度错误";

    /**
     * {0} is a sheet row number, so passing 3 reports that row 3 matched more than one available
     * dimension.
     */
    public static final String MATCH_MULTIPLE_AVAILABLE_DIMENSIONS = "第{0}行匹配到多条可用维度";

    public static final String DIMENSION_NOT_FOUND_AVAILABLE_BALANCE = "第{0}行维度未查询到可用余额";

    /**
     * Here {0} is an activity line number rather than a sheet row.
     */
    public static final String DIMENSION_NOT_FOUND_AVAILABLE_BALANCE_BY_ACTIVITY_CODE = "活动行号：{0}未找到预算";

    public static final String APPLICATION_AMOUNT_EXCEEDS_THE_SCHEME_APPLICATION_AMOUNT = "活动号{0}申请金额超出方案申请金额";

    public static final String DOWNWARD_DECOMPOSITION_HIERARCHY_CANNOT_BE_EMPTY = "{0}向下分解层级不能为空";

    public static final String DOWNWARD_DECOMPOSITION_HIERARCHY_SETTING_ERROR = "{0}向下分解层级设置错误";

    public static final String BUDGET_HIERARCHY_NOT_SET = "预算层级未设置";

    /**
     * This text and the row-level checks below it end with a semicolon, unlike most other entries
     * in this class.
     */
    public static final String BUDGET_AMOUNT_CANNOT_BE_COMPLETELY_EMPTY = "预算金额不能全部为空；";

    public static final String BUDGET_AMOUNT_NEED_TO_BE_GREATER_THAN_OR_EQUAL_TO_ZERO = "预算金额必须≥0;";

    public static final String BUDGET_GS_CANNOT_BE_ALL_EMPTY = "销量目标不能全部为空;";

    public static final String BUDGET_GS_NEED_TO_BE_GREATER_THAN_OR_EQUAL_TO_ZERO = "销量目标必须≥0;";

    public static final String SELECTED_VALUE_IS_INVALID = "所选值无效;";

    public static final String NON_NULL = "不能为空;";

    public static final String ALLOCATION_DIMENSION_DOES_NOT_EXIST_IN_THE_PARENT_ALLOCATION_DIMENSION = "分配维度不存在父级分配维度中,请检查;";

    /**
     * A ratio of 1 corresponds to 100%, so a fee ratio of 1.2 is reported with this text.
     */
    public static final String RATIO_CANNOT_EXCEED_1 = "费比不能大于100%;";

    public static final String NO_MATCHING_SALES_TARGET_FOUND = "没有找到匹配的销量目标;";

    public static final String AMOUNT_ALLOCATED_TO_SUBORDINATES_CANNOT_BE_GREATER_THAN_THE_AMOUNT_ALLOCATED_TO_ONESELF = "向下级分配金额不能大于自身分配金额";

    /**
     * {0} should be a bare percentage figure, because the % sign is already in the text. Passing
     * 20 reads as a 20% limit, while passing 0.2 would read as 0.2%.
     */
    public static final String RESERVED_RATIO_CANNOT_EXCEED = "预留比例不能高于{0}%";

    public static final String INCREMENTAL_ALLOCATION_UPLOAD_IS_NOT_SUPPORTED = "不支持增量分配上传";

    public static final String LINE_INSUFFICIENT_AVAILABLE_BUDGET_AMOUNT = "行号:{0},可用预算金额不足";

    /**
     * From here through the cross-level message, {0} names the control or allocation dimension
     * whose amounts break the rule.
     */
    public static final String ADJUSTED_AMOUNT_IS_LESS_THAN_THE_OCCUPIED_AMOUNT = "控制维度:{0},调整后金额小于已占用金额";

    public static final String AMOUNT_ALLOCATED_DOWNWARDS_EXCEEDS_THE_AMOUNT_ALLOCATED_TO_ONESELF = "分配维度:{0},向下分配金额超出自身被分配金额";

    public static final String ALLOCATION_AMOUNT_LESS_THAN_ADJUSTMENT_AND_TRANSFER_AMOUNT = "分配维度:{0},分配金额小于调整，调拨金额";

    public static final String ALLOCATED_AMOUNT_IS_LESS_THAN_THE_OCCUPIED_AMOUNT = "控制维度:{0},分配金额小于已占用金额";

    public static final String ALLOCATED_AMOUNT_IS_LESS_THAN_THE_AMOUNT_ALREADY_OCCUPIED_BY_ONESELF_AND_SUBORDINATES = "控制维度:{0},分配金额小于自身以及下级已占用金额";

    public static final String DO_NOT_ALLOW_CROSS_LEVEL_ALLOCATION = "分配维度组织:{0}允许向下分解,不允许跨级分配";

    public static final String DATA_STATUS_ERROR = "预算状态错误, 请刷新页面后进行操作";

    public static final String ALLOCATION_DIMENSION_NOT_FOUND = "编制维度不存在TPM";

    public static final String AVAILABLE_BUDGET_NOT_FOUND = "可用预算记录不存在";

    public static final String BUDGET_OWNER_NOT_FOUND = "预算部门不存在";

    /**
     * Takes two arguments: {0} is the row number and {1} is the current available balance, so row
     * 5 with 100.00 left produces both values in one message.
     */
    public static final String USABLE_BALANCE_INSUFFICIENT = "行号:{0},可用预算余额不足,当前可用余额:{1}";

    public static final String PENDING_MODIFIED_BUSINESS_EXIST = "当前维度下存在审批中的预算调整单据,不允许重复发起";

    /**
     * Keeps the class a pure constant holder, with no instances and no subclasses declared outside
     * it.
     */
    private ErrorMsg() {
    }
}
