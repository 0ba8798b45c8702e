/*
 * Holds the Chinese error and validation messages of the activity module as public static final
 * String constants in a class that cannot be instantiated. The texts cover activities, activity
 * types, projects (方案) with their clauses and splits, budgets, imports, agreements and outlets.
 * Some texts carry numbered slots such as {0} and {1}. Others start or end mid-sentence, so a
 * caller must fill them in or join them to other text, and nothing in this class does that. Each
 * field is a constant set from a literal, so Java copies its text into every class that reads it,
 * and those classes must be rebuilt to see an edited message.
 */
package com.renrelin.sip.tpm.activity.constants;

/**
 * 错误消息
 */
public class ErrorMsg {

    /**
     * Private so no instance can be created; every field is static, so callers read the texts as
     * ErrorMsg.NAME.
     */
    private ErrorMsg() {
    }

    /**
     * json序列化异常
     */
    public static final String JSON_SERIALIZE_ERROR = "json序列化异常";

    /**
     * json反序列化异常
     */
    public static final String JSON_DESERIALIZE_ERROR = "json反序列化异常";

    /**
     * 数据不存在
     */
    public static final String DATA_EMPTY = "数据不存在";

    /**
     * 活动编号不能为空
     */
    public static final String ACTIVITY_CODE_EMPTY = "活动编号不能为空";

    /**
     * 活动类型参数不能为空
     */
    public static final String ACTIVITY_TYPE_PARAM_EMPTY = "活动类型参数不能为空";
    /**
     * 活动类型名称不能为空
     */
    public static final String ACTIVITY_TYPE_NAME_EMPTY = "活动类型名称不能为空";
    /**
     * 活动大类不能为空
     */
    public static final String ACTIVITY_CATEGORY_EMPTY = "活动大类不能为空";
    /**
     * 活动上级分类不能为空
     */
    public static final String ACTIVITY_PARENT_CATEGORY_EMPTY = "活动上级分类不能为空";
    /**
     * 考核维度不能为空
     */
    public static final String ASSESSMENT_DIMENSION_EMPTY = "考核维度不能为空";
    /**
     * 业务空间不能为空
     */
    public static final String BUSINESS_ZONE_EMPTY = "业务空间不能为空";

    /**
     * 业务空间不能为空
     */
    public static final String BU_ID_NOT_NULL = "业务空间不能为空";

    /**
     * 当前用户没有该BU页面配置权限
     */
    public static final String BU_HTML_NO_PERMISSION = "当前用户没有该BU页面配置权限";

    /**
     * 当前BU未配置页面内容
     */
    public static final String BU_HTML_CONFIG_NOT_FOUND = "当前BU未配置页面内容";

    /**
     * 预算品牌和预算品牌分摊规则不能为空
     */
    public static final String BUDGET_BRAND_AND_ALLOCATION_RULE_EMPTY = "预算品牌和预算品牌分摊规则不能为空";

    /**
     * 同一个BU下活动类型名称不能重复！
     */
    public static final String ACTIVITY_TYPE_NAME_DUPLICATE_IN_BU = "同一个BU下活动类型名称不能重复！";

    /**
     * 活动类型编码已存在
     */
    public static final String ACTIVITY_TYPE_CODE_DUPLICATE = "活动类型编码已存在";

    /**
     * 活动类型ID不能为空
     */
    public static final String ACTIVITY_TYPE_ID_EMPTY = "活动类型ID不能为空";

    /**
     * 活动类型不存在
     */
    public static final String ACTIVITY_TYPE_NOT_EXIST = "活动类型不存在";

    /**
     * 活动不存在
     */
    public static final String ACTIVITY_NOT_EXIST = "活动不存在";

    /**
     * 审批流处理异常
     */
    public static final String WORKFLOW_ERROR = "审批流处理异常";

    /**
     * 请输入倒签原因
     */
    public static final String NEED_DATEBACK_REASON = "请输入倒签原因";

    /**
     * The project is called 方案 here and in the project messages that follow, while
     * PROJECT_CODE_IS_NOT_NULL and PROJECT_TYPE_NOT_EXIST use 项目 instead.
     */
    public static final String PROJECT_NOT_EXIST = "方案不存在";

    /**
     * States only that the project cannot be modified; PROJECT_IS_CLOSED gives closure as the
     * reason.
     */
    public static final String PROJECT_CANNOT_UPDATE = "方案不能修改";

    /**
     * Project cannot be rolled back; ACTIVITY_CANNOT_RE_BACK is the activity counterpart.
     */
    public static final String PROJECT_CANNOT_RE_BACK = "方案不能回退";

    /**
     * Project budgets cannot be co-invested; the 1 suffix is part of the name, and no other
     * PROJECT_BUDGET_ERROR constant is declared here.
     */
    public static final String PROJECT_BUDGET_ERROR1 = "方案预算不能共投";

    /**
     * Despite the special-fund name, the text is a plain "budget information cannot be empty".
     */
    public static final String PROJECT_SPECIAL_FUND_IS_NOT_NULL = "预算信息不能为空";

    /**
     * Generic "data cannot be modified" with no subject, so it reads the same for any record type.
     */
    public static final String DATA_CANNOT_UPDATE = "数据不能修改";

    /**
     * Says only that the application amount is wrong; APPLICATION_AMOUNT_CANNOT_BE_LESS_THAN_ZERO
     * names the negative case.
     */
    public static final String APPLY_AMOUNT_ERROR = "申请金额错误";

    /**
     * Generic "data cannot be deleted"; THIS_STATUS_CANNOT_BE_DELETED is the status-specific form.
     */
    public static final String DATA_CANNOT_DELETE = "数据不能删除";

    /**
     * The import template has expired and the user must download the latest one.
     */
    public static final String TEMPLATE_EXPIRED = "模板已过期,请下载最新模板";

    public static final String ACTIVITY_NAME_IS_NOT_NULL = "活动名称不能为空";

    /**
     * Special project number cannot be empty.
     */
    public static final String PROJECT_CODE_IS_NOT_NULL = "专项项目号不能为空";

    public static final String EXPENSE_DATE_IS_NOT_NULL = "费用日期不能为空";

    /**
     * Saving the sales-category fetch range failed.
     */
    public static final String SAVE_SALES_CATEGORY_RANGE_FAILED = "保存销量品类取数范围失败";

    /**
     * Start date cannot be later than end date.
     */
    public static final String START_DATE_CANNOT_GT_END_DATE = "开始日期不能大于结束日期";

    /**
     * Ends with "reason:" so that a caller can append the actual reason, for example
     * DONNOT_CLOSE_REASON + reason text gives "cannot close, reason: ...".
     */
    public static final String DONNOT_CLOSE_REASON = "不可关闭，原因：";

    /**
     * Outsourced-purchase activities cannot be backdated; ACTIVITY_BACKDATE_NOT_ALLOWED is the
     * general form.
     */
    public static final String PRPO_ACTIVITY_CANNOT_DATEBACK = "外采类活动不能倒签";

    public static final String ACTIVITY_CANNOT_RE_BACK = "活动不能回退";

    /**
     * Budget amount differs from clause amount; TOTAL_BUDGET_AMOUNT_NOT_EQUAL_CLAUSE_AMOUNT speaks
     * of the totals.
     */
    public static final String BUDGET_TS_IS_NOT_EQUAL_ITEM_TS = "预算金额与条款金额不相等";

    public static final String PROJECT_TYPE_NOT_EXIST = "项目类型不存在";

    /**
     * Slot {0} takes a field label; filling it with 活动名称 yields exactly the text of
     * ACTIVITY_NAME_IS_NOT_NULL.
     */
    public static final String DATA_NON_NULL = "{0}不能为空";

    /**
     * 方案已关闭，无法修改
     */
    public static final String PROJECT_IS_CLOSED = "方案已关闭，无法修改";

    /**
     * The project type has no import template, and the user is told to contact an administrator.
     */
    public static final String IMPORT_TEMPLATE_NOT_EXIST = "项目类型不存在导入模板,请联系管理员!";

    /**
     * Slot {0} takes a field label; with 经销商编码 it yields the text of DT_CODE_ERROR.
     */
    public static final String DATA_ERROR = "{0}错误";

    /**
     * Prefix "detail line {0}" with no trailing punctuation, so the caller supplies the separator
     * before the joined message.
     */
    public static final String LINE_NUMBER = "明细行{0}";

    /**
     * Row prefix ending in a colon; 3 in {0} gives 第3行: and the joined message follows.
     */
    public static final String LINE_NUMBER1 = "第{0}行:";

    /**
     * {0} names the field that exceeds the range limited by the project.
     */
    public static final String EXCEED_PROJECT_RANGE = "{0}超出方案限定范围";

    /**
     * Either the distributor or the supplier must be filled in.
     */
    public static final String SOLD_TO_OR_VENDOR_NOT_NULL = "经销商与供应商必填一个";

    /**
     * The product granularity in the project type setting cannot be "all".
     */
    public static final String MATERIAL_TYPE_CANNOT_CHOOSE_ALL_BY_EXPENSE_TYPE_SETTING = "方案类型设置产品颗粒度不能选全部";

    /**
     * Product granularity lies outside the range set by the project type setting.
     */
    public static final String PRODUCT_LEVEL_EXCEED_EXPENSE_TYPE_SETTING_RANGE = "产品颗粒度超出方案类型设置限定范围";

    /**
     * A product cannot be matched to the project's breakdown information.
     */
    public static final String MATERIAL_CANNOT_MATCH_PROJECT_ITEM_SPLIT = "产品匹配不到方案分解信息";

    /**
     * {0} is the activity clause, which has a bill still in closing and so cannot be closed.
     */
    public static final String ACTIVITY_ITEM_HAS_UNCLOSED_BILL = "活动条款:{0},有结案中的单据，不可关闭";

    /**
     * Approved documents cannot be saved as drafts.
     */
    public static final String APPROVED_ACTIVITY_CANNOT_TEMPORARY_STORAGE = "审批通过的单据不能暂存";

    public static final String BUDGET_RELEASE_FAILED = "预算释放失败";

    /**
     * An exception occurred while updating the approver list.
     */
    public static final String UPDATE_APPROVER_LIST_ERROR = "更新审批人列表时发生异常";

    /**
     * No budget is allocated for the current time.
     */
    public static final String THIS_TIME_NO_BUDGET = "当前时间未分配预算";

    /**
     * 专项费用科目限定包含sfa执行,门店终端执行设置不能为空
     */
    public static final String PROJECT_AGREEMENT_TEMPLATE_LIST_NON_NULL = "专项费用科目限定包含sfa执行,门店终端执行设置不能为空";

    /**
     * 专项费用科目限定不包含sfa执行,门店终端执行设置要为空
     */
    public static final String PROJECT_AGREEMENT_TEMPLATE_LIST_MUST_BE_NULL = "专项费用科目限定不包含sfa执行,门店终端执行设置要为空";

    /**
     * 相同费用科目的条款时间不允许存在重叠
     */
    public static final String ITEM_TIME_OVERLAP = "相同费用科目的条款时间不允许存在重叠";

    /**
     * 已经有活动占用方案预算，预算模板维度不能删除
     */
    public static final String BUDGET_CANNOT_DELETE = "已经有活动占用方案预算，预算模板维度不能删除";

    /**
     * 条款行号：{0}，拆分组织层级：{1}，月份：{2}已经被活动占用，不能被删除
     */
    public static final String PROJECT_ITEM_IS_OCCUPIED_CANNOT_DELETE = "条款行号：{0}，拆分组织层级：{1}，月份：{2}已经被活动占用，不能被删除";

    /**
     * 条款行号：{0}，拆分组织层级：{1}，月份：{2}已有金额被释放，不能被删除
     */
    public static final String PROJECT_ITEM_HAS_RELEASE_CANNOT_DELETE = "条款行号：{0}，拆分组织层级：{1}，月份：{2}已有金额被释放，不能被删除";

    /**
     * 第{0}行与拆分的产品维度不一致, 请检查!
     */
    public static final String PRODUCT_DIMENSION_NOT_MATCH = "第{0}行与拆分的产品维度不一致, 请检查!";

    /**
     * 第{0}行与子级拆分的产品维度不一致, 请检查!
     */
    public static final String PRODUCT_DIMENSION_NOT_MATCH_OF_CHILD = "第{0}行与子级拆分的产品维度不一致, 请检查!";

    /**
     * 终端执行设置费用类型不在费用范围限定中
     */
    public static final String PROJECT_AGREEMENT_EXPENSE_TYPE_ERROR = "终端执行设置费用类型不在费用范围限定中";

    /**
     * 操作失败, 仅有已审批单据可以二次拆解操作!
     */
    public static final String UNAPPROVED_PROJECT_CANNOT_SPLIT = "操作失败, 仅有已审批单据可以二次拆解操作!";

    /**
     * {0}的财月预算金额不能小于已回传订单金额;
     */
    public static final String FISCAL_MONTH_AMOUNT_CANNOT_BE_LESS_THAN_ORDER_AMOUNT = "{0}的财月预算金额不能小于已回传订单金额;";

    /**
     * 产品: {0}存在重复数据，请确认！
     */
    public static final String MATERIAL_DATA_REPEAT = "产品: {0}存在重复数据，请确认！";

    /**
     * 该单据和{0}重复投资
     */
    public static final String THIS_PROJECT_IS_INVEST_REPEAT = "该单据和{0}重复投资";

    /**
     * 空文件,请检查!
     */
    public static final String EMPTY_FILE_MSG = "空文件,请检查!";
    /**
     * 指定客户{0}重复
     */
    public static final String CUSTOMERS_REPEAT = "指定客户{0}重复";

    /**
     * {0}单位售价为空，无法创建方案, 请联系管理员！
     */
    public static final String MATERIAL_PRICE_IS_NULL = "{0}单位售价为空，无法创建方案, 请联系管理员！";

    /**
     * {0}单位售价与产品主数据不一致，请下载最新模板！
     */
    public static final String MATERIAL_PRICE_IS_ERROR = "{0}单位售价与产品主数据不一致，请下载最新模板！";

    /**
     * 产品信息不能为空或无效、
     */
    public static final String MATERIAL_CANNOT_BE_NULL_OR_INVALID = "产品信息不能为空或无效、";
    /**
     * 促销供价（箱）不能为空或者小于等于0、
     */
    public static final String PROMOTIONAL_PRICE_IS_NOT_NULL_OR_LESS_THAN_ZERO = "促销供价（箱）不能为空或者小于等于0、";
    /**
     * 促销供价(箱）不能大于单位售价（箱）
     */
    public static final String PROMOTIONAL_PRICE_CANNOT_BE_GREATER_THAN_BASE_UNIT_PRICE = "促销供价(箱）不能大于单位售价（箱）";
    /**
     * 按N箱价格推送不能为空或者输入下拉框以外数据、
     */
    public static final String UNIT_PUSH_NUM_ERROR = "按N箱价格推送不能为空或者输入下拉框以外数据、";
    /**
     * 第{0}行，第{1}列,请填写有效数值
     */
    public static final String DATA_INVALID = "第{0}行，第{1}列,请填写有效数值";

    /**
     * 指定组织/指定渠道/指定客户标签/指定客户四选一必填、
     */
    public static final String HIERARCHY_CHANNEL_CUSTOMER_TAG_CANNOT_ALL_BE_NULL = "指定组织/指定渠道/指定客户标签/指定客户四选一必填、";
    /**
     * 存在按额/按量为空 或 固定/坎级力度为空 或是否累计为空 或是否销售增加促销为空 或主品为空 或 主品数量为空 或 赠品为空 或 赠品数量为空 或 主品最小起订量（箱） 或 赠品配额（箱） 的数据、
     */
    public static final String BOGO_TYPE_OR_THRESHOLD_LEVEL_OR_BUY_MATERIAL_OR_BUY_AMOUNT_OR_GIVE_MATERIAL_IS_NULL = "存在按额/按量为空 或 固定/坎级力度为空 或是否累计为空 或是否销售增加促销为空 或主品为空 或 主品数量为空 或 赠品为空 或 赠品数量为空 或 主品最小起订量（箱） 或 赠品配额（箱） 的数据、";
    /**
     * 为坎级力度时,存在坎级规则明细不能为空、
     */
    public static final String THRESHOLD_LEVEL_SETTINGS_IS_NOT_NULL = "为坎级力度时,存在坎级规则明细不能为空、";
    /**
     * 销售增加促销为是时,增量比例不能为空
     */
    public static final String ADD_RADIO_IS_NOT_NULL = "销售增加促销为是时,增量比例不能为空";
    /**
     * 活动时间不能小于当天
     */
    public static final String ACTIVITY_TIME_CANNOT_BE_LESS_THAN_THE_SAME_DAY = "活动时间不能小于当天";

    /**
     * 系统变价时间不能小于当天
     */
    public static final String PRICE_CHANGE_START_DATE_CANNOT_BE_LESS_THAN_THE_SAME_DAY = "系统变价时间不能小于当天";
    /**
     * 配额（箱）不能小于已发货量、
     */
    public static final String PLAN_QUOTA_CANNOT_BE_LESS_THAN_DELIVERY_QUOTA = "配额（箱）不能小于已发货量、";
    /**
     * 费用科目不能为空或无效、
     */
    public static final String EXPENSE_TYPE_CANNOT_BE_NULL_OR_INVALID = "费用科目不能为空或无效、";
    /**
     * 费用科目+是否框架协议+物料编码/物料名称+单位+规格+数量+需求人/部门+需求日期+税率+含税金额存在重复数据，请确认！
     */
    public static final String DATA_REPEAT1 = "费用科目+是否框架协议+物料编码/物料名称+单位+规格+数量+需求人/部门+需求日期+税率+含税金额存在重复数据，请确认！";

    /**
     * 费用科目+是否框架协议+服务内容+需求人/部门+需求日期+税率+含税金额存在重复数据，请确认！
     */
    public static final String DATA_REPEAT2 = "费用科目+是否框架协议+服务内容+需求人/部门+需求日期+税率+含税金额存在重复数据，请确认！";

    /**
     * 当前送达方与客户不存在关联关系
     */
    public static final String SHIP_TO_CUSTOMER_NOT_EXIST = "当前送达方与客户不存在关联关系";
    /**
     * 要求到货时间不能为空或小于当天
     */
    public static final String ARRIVAL_TIME_CANNOT_BE_LESS_THAN_THE_SAME_DAY = "要求到货时间不能为空或小于当天";
    /**
     * 要求到货时间必须大于等于当天
     */
    public static final String ARRIVAL_TIME_CANNOT_BE_GREATER_THAN_THE_SAME_DAY = "要求到货时间必须大于等于当天";
    /**
     * 产品编码存在为空或申请数量为空
     */
    public static final String MATERIAL_CODE_IS_NULL_OR_APPLY_AMOUNT_IS_NULL = "产品编码存在为空或申请数量为空";
    /**
     * 第{0}行: 数据解析失败，请检查单元格格式
     */
    public static final String DATA_PARSING_FAILED_PLEASE_CHECK_CELL_FORMAT = "第{0}行: 数据解析失败，请检查单元格格式";

    /**
     * 门店{0}重复
     */
    public static final String STORE_REPEAT = "门店{0}重复";

    /**
     * 产品编码{0}不存在
     */
    public static final String MATERIAL_CODE_NOT_EXIST = "产品编码{0}不存在";

    /**
     * 客户编码{0}不存在
     */
    public static final String CUSTOMER_CODE_NOT_EXIST = "客户编码{0}不存在";

    /**
     * 费用科目名称{0}不存在
     */
    public static final String EXPENSE_NAME_NOT_EXIST = "费用科目名称{0}不存在";

    /**
     * 兑付申请结束日要晚于签约结束日
     */
    public static final String PAYMENT_APPLY_END_DATE_BEFORE_SIGN_END_DATE = "兑付申请结束日要晚于签约结束日";



    /**
     * 用券结束日要晚于签约结束日
     */
    public static final String USE_COUPON_END_DATE_AFTER_SIGN_END_DATE = "用券结束日要晚于签约结束日";

    /**
     * 签约时间段在专项时间段内
     */
    public static final String SIGN_DATE_MUST_BE_BETWEEN_PROJECT_DATE = "签约时间段在专项时间段内";

    /**
     * 活动条款起止时间不能超出方案条款起止时间
     */
    public static final String ACTIVITY_ITEM_DATE_MUST_BE_BETWEEN_PROJECT_ITEM_DATE = "活动条款起止时间不能超出方案条款起止时间";

    /**
     * 更新的配额不能小于已发货的配额
     */
    public static final String THE_UPDATED_QUOTA_CANNOT_BE_LESS_THAN_THE_QUOTA_ALREADY_SHIPPED = "更新的配额不能小于已发货的配额";

    /**
     * {0}预算余额不足,剩余:{1}
     */
    public static final String BUDGET_TS_NOT_ENOUGH = "{0}预算余额不足,剩余:{1}";

    /**
     * The first of a group of fixed "code is wrong" texts: distributor, product, product series,
     * store, sold-to party, customer group and chain. Each equals DATA_ERROR filled with the
     * matching label.
     */
    public static final String DT_CODE_ERROR = "经销商编码错误";

    public static final String MATERIAL_CODE_ERROR = "产品编码错误";

    public static final String MATERIAL_SERIES_CODE_ERROR = "产品系列编码错误";

    public static final String STORE_CODE_ERROR = "门店编码错误";

    public static final String SOLD_TO_CODE_ERROR = "售达方编码错误";

    public static final String ACCOUNT_GROUP_CODE_ERROR = "客户组编码错误";

    public static final String CHAIN_CODE_ERROR = "连锁编码错误";

    /**
     * Prefix with {0} as the row and {1} as the organisation level; NO_PERMISSION and
     * THERE_IS_DUPLICATION_IN_THE_PRODUCT_SCOPE start with the same text and add the problem.
     */
    public static final String LINE_HIERARCHY_INPUT = "第{0}行，组织层级：{1}";

    /**
     * 拆分明细总额要小于等于分解总额, 请检查!
     */
    public static final String PROJECT_SPLIT_TS_MUST_BE_LESS_THAN_OR_EQUAL_TOTAL_TS = "拆分明细总额要小于等于分解总额, 请检查!" ;


    /**
     * The organisation level must be lower than its parent level.
     */
    public static final String HIERARCHY_LEVEL_MUST_BE_LESS_THAN_PARENT_HIERARCHY_LEVEL = "组织层级要小于上层组织, 请检查!";
    /**
     * Begins with the particle 的 and has no subject, so it reads correctly only after a caller
     * puts the owning item in front of it.
     */
    public static final String THERE_ARE_DUPLICATE_DIMENSIONS_IN_THE_CHILD_LEVEL = "的子级存在重复维度, 请检查!";
    /**
     * Also a tail without a subject; PRODUCT_DIMENSION_NOT_MATCH_OF_CHILD is the same text with a
     * row number in front.
     */
    public static final String INCONSISTENT_PRODUCT_DIMENSIONS_WITH_SUB_LEVEL_SPLITTING = "与子级拆分的产品维度不一致, 请检查!";
    /**
     * A complete sentence, unlike the two fragments before it: a product is split more than once
     * within a child split.
     */
    public static final String PRODUCTS_WITH_DUPLICATE_SPLITTING_IN_SUB_SPLITTING = "子级拆分中出现重复拆分的产品, 请检查!";
    /**
     * The clause's organisation range does not include the organisation level of the clause split.
     */
    public static final String THE_SCOPE_OF_CLAUSE_ORGANIZATION_HIERARCHY_DOES_NOT_INCLUDE_CLAUSE_SPLITTING_ORGANIZATIONAL_HIERARCHY = "条款组织层级范围不包含条款拆分组织层级，请检查";
    public static final String NO_PERMISSION = "第{0}行，组织层级：{1}没有权限, 请检查!";
    public static final String THERE_IS_DUPLICATION_IN_THE_PRODUCT_SCOPE = "第{0}行，组织层级：{1}产品范围存在重复, 请检查!";
    /**
     * {0} is the clause line number and {1} the organisation level; the amount is below the sum
     * already released and occupied.
     */
    public static final String THE_AMOUNT_IS_LESS_THAN_THE_AMOUNT_RELEASED_AND_OCCUPIED = "条款行号：{0}，组织层级：{1} 金额小于被释放和被占用的金额";
    /**
     * The project start must come before the start of the activities already occupying it; the
     * next text is the matching end-time rule.
     */
    public static final String THE_START_TIME_OF_THE_PLAN_NEEDS_TO_BE_LESS_THAN_THE_START_TIME_OF_THE_OCCUPIED_ACTIVITIES = "方案开始时间需要小于已占用活动的开始时间";
    public static final String THE_END_TIME_OF_THE_PLAN_NEEDS_TO_BE_GREATER_THAN_THE_END_TIME_OF_THE_OCCUPIED_ACTIVITIES = "方案结束时间需要大于已占用活动的结束时间";
    /**
     * {0} is the clause; a split that already had occupation was deleted.
     */
    public static final String THE_CLAUSE_THAT_HAS_BEEN_OCCUPIED_AND_SPLIT_HAS_BEEN_DELETED = "条款: {0}存在已发生占用的拆分被删除, 请检查";
    /**
     * {0} is the activity and {1} the clause; the clause time range does not match the occupying
     * activity's range.
     */
    public static final String THE_TIME_RANGE_OF_THE_TERMS_DOES_NOT_MATCH_THE_TIME_RANGE_OF_THE_OCCUPIED_ACTIVITIES = "活动：{0}，条款：{1}， 条款时间范围与已占用活动的时间范围不匹配，请检查";
    /**
     * Starts a run of "{0} already occupied by an activity, cannot delete" texts that differ only
     * in the label before the colon: payment method, sold-to party, customer group, channel,
     * product, product tag and product series.
     */
    public static final String PAYMENT_METHOD_HAS_BEEN_OCCUPIED_BY_THE_ACTIVITY = "支付方式：{0}已经被活动占用，不能删除";
    public static final String SOLD_TO_HAS_BEEN_OCCUPIED_BY_THE_ACTIVITY = "售达方：{0}已经被活动占用，不能删除";
    public static final String ACCOUNT_GROUP_HAS_BEEN_OCCUPIED_BY_THE_ACTIVITY = "客户组：{0}已经被活动占用，不能删除";
    public static final String CHANNEL_HAS_BEEN_OCCUPIED_BY_THE_ACTIVITY = "渠道：{0}已经被活动占用，不能删除";
    public static final String MATERIAL_HAS_BEEN_OCCUPIED_BY_THE_ACTIVITY = "产品：{0}已经被活动占用，不能删除";
    public static final String MATERIAL_TAG_HAS_BEEN_OCCUPIED_BY_THE_ACTIVITY = "产品标签：{0}已经被活动占用，不能删除";
    public static final String MATERIAL_SERIES_HAS_BEEN_OCCUPIED_BY_THE_ACTIVITY = "产品系列：{0}已经被活动占用，不能删除";
    /**
     * One slot meaning "{0} is empty or invalid", joining the senses of DATA_NON_NULL and
     * DATA_ERROR.
     */
    public static final String DATA_ERROR_OR_DATA_NON_NULL = "{0}为空或无效";
    /**
     * With the next two texts, reports a distributor not linked to a cost centre, to a KA system
     * or platform, or to a channel.
     */
    public static final String DISTRIBUTORS_AND_COST_CENTERS_ARE_NOT_RELATED = "经销商和成本中心没有关联关系";
    public static final String DISTRIBUTORS_AND_PLATFORMS_HAVE_NO_AFFILIATION = "经销商和KA系统/平台没有关联关系";
    public static final String DISTRIBUTORS_AND_CHANNELS_ARE_NOT_RELATED = "经销商和渠道没有关联关系";
    /**
     * The project has no valid split at this organisation level.
     */
    public static final String THE_PLAN_DOES_NOT_HAVE_AN_EFFECTIVE_BREAKDOWN_OF_THE_ORGANIZATIONAL_HIERARCHY = "方案没有该组织层级的有效拆分";
    /**
     * With the next two texts, reports missing links: sold-to party to organisation, supplier to
     * distributor, and ship-to party to distributor.
     */
    public static final String THERE_IS_NO_AFFILIATION_BETWEEN_THE_SELLER_AND_THE_ORGANIZATION = "售达方和组织不存在关联关系";
    public static final String SUPPLIERS_AND_DISTRIBUTORS_HAVE_NO_AFFILIATION = "供应商和经销商没有关联关系";
    public static final String THE_DELIVERY_PARTY_HAS_NO_AFFILIATION_WITH_THE_DISTRIBUTOR = "送达方与经销商没有关联关系";
    /**
     * Only the words "import template", with no verb, so it reads as a label; as {0} in DATA_ERROR
     * it gives 导入模板错误.
     */
    public static final String IMPORTING_A_TEMPLATE = "导入模板";
    public static final String TEMPLATE_CONFIGURATION_EXCEPTION = "模板配置异常,请联系管理员!";
    /**
     * Parsing the upload produced no valid rows.
     */
    public static final String NO_VALID_DATA_PARSED = "未解析到有效数据, 请检查!";
    /**
     * The request timed out and the file must be uploaded again.
     */
    public static final String THE_REQUEST_HAS_TIMED_OUT_PLEASE_UPLOAD_AGAIN = "请求已超时,请重新上传!";
    /**
     * The project is unusable or does not exist.
     */
    public static final String THE_PROJECT_IS_UNAVAILABLE_OR_DOES_NOT_EXIST = "方案不可使用,或不存在";
    public static final String THE_ACTIVITY_END_TIME_CANNOT_BE_LATER_THAN_THE_ACTIVITY_START_TIME = "活动结束时间不能大于活动开始时间";
    /**
     * The activity start and end fall outside the project's time range.
     */
    public static final String THE_ACTIVITY_START_AND_END_TIMES_ARE_NOT_WITHIN_THE_PROJECTS_TIME_RANGE = "活动开始结束时间不在方案区间内";
    /**
     * Outlet data is rejected when one dimension mixes comma-separated outlets in one cell with
     * outlets summed over several rows.
     */
    public static final String INVALID_OUTLET_DATA_BOTH_COMMA_SEPARATED_OUTLETS_AND_MULTI_LINE_OUTLET_AGGREGATIONS_EXIST_UNDER_THE_SAME_DIMENSION = "门店数据不合法：同一维度下存在逗号分隔的门店和多行门店汇总的情况";
    /**
     * One dimension holds both blank and non-blank outlets.
     */
    public static final String INVALID_OUTLET_DATA_BOTH_BLANK_AND_NON_BLANK_OUTLETS_EXIST_UNDER_THE_SAME_DIMENSION = "门店数据不合法：同一维度下同时存在空白和非空白门店";
    public static final String PROTOCOL_NOT_EXIST = "协议不存在, 请检查!";
    /**
     * A confirmed agreement cannot be edited.
     */
    public static final String AGREEMENT_CONFIRMED_CANNOT_EDIT = "协议已确认,不允许编辑!";
    public static final String AGREEMENT_TEMPLATE_NOT_FOUND = "未找到协议模板!";
    public static final String BUSINESS_PARAMETER_ERROR = "业务参数异常, 请联系管理员!";
    /**
     * Only an agreement pending signature can be edited and saved.
     */
    public static final String AGREEMENT_NOT_PENDING_SIGNATURE_CANNOT_EDIT_OR_SAVE = "非待签署状态的协议, 不允许编辑保存!";
    /**
     * Differs from PROTOCOL_GENERATION_FAILED only by asking the user to contact an administrator.
     */
    public static final String PROTOCOL_GENERATION_FAILED_CONTACT_ADMIN = "协议生成失败, 请联系管理员!";
    public static final String PROTOCOL_GENERATION_FAILED = "协议生成失败!";
    public static final String FILE_UPLOAD_FAILED_CONTACT_ADMIN = "上传文件失败, 请联系管理员!";
    /**
     * Outlets can be chosen only for an agreement that is pending signature and signed online.
     */
    public static final String ONLY_PENDING_SIGNATURE_AND_ONLINE_SIGNED_AGREEMENT_CAN_SELECT_OUTLETS = "只有待签署状态且线上签署协议才能选择门店!";
    /**
     * The agreement already has a tripartite agreement, or it has no outlet list.
     */
    public static final String AGREEMENT_HAS_GENERATED_TRIPARTITE_OR_OUTLET_LIST_NOT_EXIST = "该协议已生成三方协议或不存在门店清单,请检查!";
    public static final String OUTLET_LIST_FOR_CLAUSE_NOT_EXIST = "条款门店清单不存在,请检查!";
    /**
     * The selected outlets must exist on the clause.
     */
    public static final String PLEASE_SELECT_OUTLETS_WHERE_CLAUSE_EXISTS = "请选择条款存在的门店!";
    /**
     * General "amount cannot be negative"; APPLICATION_AMOUNT_CANNOT_BE_LESS_THAN_ZERO names the
     * application amount.
     */
    public static final String AMOUNT_CANNOT_BE_LESS_THAN_ZERO = "金额不能小于0";
    public static final String CLAUSE_NOT_EXIST = "条款不存在";
    public static final String ORGANIZATION_INVALID = "组织无效";
    /**
     * The split organisation level does not meet the required split level.
     */
    public static final String SPLIT_ORG_HIERARCHY_NOT_MEET_REQUIRED_LEVELS = "分解的组织层级不符合要求分解层级";
    public static final String MATERIAL_RANGE_TYPE_INVALID = "产品范围类型无效";
    /**
     * The product range of a split level must match the product range of the scope limitation.
     */
    public static final String SPLIT_MATERIAL_RANGE_NOT_CONSISTENT_WITH_LIMITATION_SCOPE = "拆分层级的产品范围应与范围限定产品范围保持一致";
    public static final String MATERIAL_TAG_TYPE_INVALID = "产品标签无效";
    public static final String MATERIAL_TAG_EMPTY_OR_INVALID = "产品标签为空或无效";
    public static final String MATERIAL_EMPTY_OR_INVALID = "产品为空或无效";
    public static final String PRODUCT_STRUCTURE_EMPTY_OR_INVALID = "产品结构为空或无效";
    /**
     * At most one empty month is allowed per dimension; the next text forbids repeated months.
     */
    public static final String MULTIPLE_EMPTY_MONTHS_NOT_ALLOWED_UNDER_SAME_DIMENSION = "同一维度下不允许存在多个为空的月份";
    public static final String DUPLICATE_MONTHS_NOT_ALLOWED_UNDER_SAME_DIMENSION = "同一维度下不允许存在多个相同的月份";
    /**
     * A month lies outside the clause period.
     */
    public static final String MONTH_EXCEEDS_CLAUSE_RANGE = "月份超出条款区间";
    public static final String MULTIPLE_ORGANIZATION_HIERARCHIES_NOT_ALLOWED = "不允许存在多个组织层级";
    /**
     * The dimension is not present in the clause.
     */
    public static final String DIMENSION_NOT_EXIST_IN_CLAUSE = "维度不存在于条款中, 请检查!";
    /**
     * Same requirement as NEED_DATEBACK_REASON: a backdated document needs a reason.
     */
    public static final String BACKDATE_REASON_CANNOT_BE_EMPTY_WHEN_BACKDATING = "倒签时,倒签原因不能为空";
    /**
     * The document's business space differs from the budget's business space.
     */
    public static final String DOCUMENT_BUSINESS_SCOPE_NOT_MATCH_BUDGET = "单据业务空间与预算业务空间不一致";
    public static final String BUDGET_DIMENSION_NOT_EXIST = "预算维度不存在";
    /**
     * The total budget amount does not equal the total clause amount.
     */
    public static final String TOTAL_BUDGET_AMOUNT_NOT_EQUAL_CLAUSE_AMOUNT = "预算的总金额不等于条款总金额";
    /**
     * Starts a run of fixed "invalid" texts: project subject, execution system, execution
     * template, project type, payment method and tax rate.
     */
    public static final String INVALID_PROJECT_SUBJECT = "项目主题无效";
    public static final String INVALID_EXECUTION_SYSTEM = "执行系统无效";
    public static final String INVALID_EXECUTION_TEMPLATE = "执行模板无效";
    public static final String INVALID_PROJECT_TYPE = "方案类型无效";
    public static final String INVALID_PAYMENT_METHOD = "核销方式无效";
    public static final String INVALID_TAX_RATE = "税率无效";
    public static final String APPLICATION_AMOUNT_CANNOT_BE_LESS_THAN_ZERO = "申请金额不能小于0";
    /**
     * Starts a run of "selected range contains invalid data" texts, one per filter: organisation,
     * channel, distributor type, system, customer list, store retail attribute, city level, area
     * level, location property and store list.
     */
    public static final String INVALID_DATA_IN_SELECTED_ORGANIZATION_RANGE = "所选组织范围存在无效数据";
    public static final String INVALID_DATA_IN_SELECTED_CHANNEL_RANGE = "所选渠道范围存在无效数据";
    public static final String INVALID_DATA_IN_SELECTED_DISTRIBUTOR_TYPE = "所选经销商分类存在无效数据";
    public static final String INVALID_DATA_IN_SELECTED_SYSTEM_RANGE = "所选系统范围存在无效数据";
    public static final String INVALID_DATA_IN_SELECTED_CUSTOMER_LIST = "所选客户清单存在无效数据";
    public static final String INVALID_DATA_IN_SELECTED_STORE_RETAIL_ATTRIBUTE = "所选门店零售属性存在无效数据";
    public static final String INVALID_DATA_IN_SELECTED_STORE_CITY_LEVEL = "所选门店城市级别存在无效数据";
    public static final String INVALID_DATA_IN_SELECTED_STORE_AREA_LEVEL = "所选门店面积等级存在无效数据";
    public static final String INVALID_DATA_IN_SELECTED_LOCATION_PROPERTY = "所选位置属性存在无效数据";
    public static final String INVALID_DATA_IN_SELECTED_STORE_LIST = "所选门店清单存在无效数据";
    /**
     * The split organisation is invalid; the texts that follow cover one that is out of scope, too
     * fine-grained or at mixed levels.
     */
    public static final String SPLIT_ORGANIZATION_INVALID = "拆分组织无效";
    public static final String SPLIT_ORGANIZATION_NOT_IN_SCOPE = "拆分组织不在组织范围限定内";
    public static final String SPLIT_ORGANIZATION_GRANULARITY_TOO_SMALL = "拆分组织颗粒度小于要求分解层级";
    /**
     * The split product type or chosen products differ from those in the scope limitation.
     */
    public static final String SPLIT_MATERIAL_TYPE_NOT_CONSISTENT_WITH_LIMITATION_SCOPE = "拆分产品类型和范围限定产品类型不一致";
    public static final String SPLIT_MATERIALS_NOT_MATCH_LIMITATION_SCOPE = "拆分所选产品和范围限定产品不一致";
    public static final String SPLIT_ORGANIZATIONS_NOT_AT_SAME_HIERARCHY = "拆分组织不在同一层级";
    public static final String INVALID_BUSINESS_SCOPE = "业务空间无效";
    /**
     * A project cannot span more than one year.
     */
    public static final String PROJECT_CANNOT_SPAN_ACROSS_YEARS = "方案不允许跨年";
    /**
     * A secondary split needs a required split level.
     */
    public static final String SPLIT_HIERARCHY_CANNOT_BE_EMPTY_FOR_SECONDARY_SPLIT = "需要二次分解时,要求分解层级不能为空";
    public static final String REQUIRED_SPLIT_HIERARCHY_IS_INVALID = "要求分解层级无效";
    /**
     * The split total does not equal the budget amount.
     */
    public static final String SPLIT_TOTAL_AMOUNT_NOT_EQUAL_BUDGET = "拆分总金额不等于预算金额, 请检查!";
    /**
     * {0} is the project, which is not a special-fund project, so the allocated budget is to be
     * occupied directly.
     */
    public static final String PROJECT_IS_NOT_SPECIAL_FUND_PROJECT = "方案：{0}不是专项资金项目，请直接占用预算分配金额";
    public static final String APPROVED_PROJECT_TERMS_CANNOT_BE_DELETED = "已经审批通过的方案条款不能删除";
    public static final String BUDGET_TIMEFRAME_NOT_MATCH_TERM = "预算的时间范围与条款的时间范围不匹配，请检查";
    /**
     * {0} names the item whose budget amount differs from its detailed split amount.
     */
    public static final String BUDGET_AND_SPLIT_AMOUNT_NOT_MATCH = "{0}的预算金额和明细拆分金额不匹配，请检查";
    public static final String PROJECT_CLAUSE_NOT_FOUND = "方案条款号：{0}未查询到";
    /**
     * {0} is the clause number, which is past its last application date.
     */
    public static final String PROJECT_CLAUSE_EXPIRED = "方案条款号：{0}已超过可申请日期";
    /**
     * {0} is the item and {1} the period, in three pairs for month, quarter and year, each with a
     * not-exist and an insufficient-balance text. For example, 3 in {1} reads as March in the
     * month form and as the third quarter in the quarter form.
     */
    public static final String SPLIT_CLAUSE_MONTH_NOT_EXIST = "{0}的{1}月拆分条款不存在";
    public static final String SPLIT_CLAUSE_MONTH_BALANCE_INSUFFICIENT = "{0}的{1}月拆分条款余额不足";
    public static final String SPLIT_CLAUSE_QUARTER_NOT_EXIST = "{0}的{1}季度拆分条款不存在";
    public static final String SPLIT_CLAUSE_QUARTER_BALANCE_INSUFFICIENT = "{0}的{1}季度拆分条款余额不足";
    public static final String SPLIT_CLAUSE_YEAR_NOT_EXIST = "{0}的{1}年拆分条款不存在";
    public static final String SPLIT_CLAUSE_YEAR_BALANCE_INSUFFICIENT = "{0}的{1}年拆分条款余额不足";
    /**
     * The activity application deadline must lie between the start and end dates.
     */
    public static final String ACTIVITY_APPLICATION_DEADLINE_INVALID = "活动申请截止时间需要在开始结束区间内";
    /**
     * Close in meaning to DUPLICATE_MONTHS_NOT_ALLOWED_UNDER_SAME_DIMENSION, but worded for split
     * data.
     */
    public static final String DUPLICATE_MONTH_IN_SAME_DIMENSION = "相同维度下,不允许存在一样月份的拆分数据";
    /**
     * The split months must cover every month of the expense period and none outside it.
     */
    public static final String SPLIT_DATA_NOT_COVER_EXPENSE_PERIOD = "拆分数据没有涵盖费用区间所有月份或超过费用区间";
    /**
     * {0} is the month for which the chosen budget dimension has no budget.
     */
    public static final String BUDGET_DIMENSION_NOT_CONTAIN_MONTH = "所选预算维度不存在: {0}月份的预算";
    /**
     * A reminder cannot be sent.
     */
    public static final String REMINDER_CANNOT_BE_SENT = "无法进行催办";
    public static final String NO_DATA_TO_EXPORT = "暂无数据需要导出!";
    public static final String ACTIVITY_BACKDATE_NOT_ALLOWED = "活动不允许倒签";
    /**
     * {0} is the minimum day count that the fiscal month falls short of.
     */
    public static final String THE_NUMBER_OF_DAYS_IN_THE_FISCAL_MONTH_IS_LESS_THAN = "财月天数小于{0}天";
    /**
     * Month-end close is already done and must not be clicked again; the next text covers a close
     * attempted too early.
     */
    public static final String MONTHLY_SETTLEMENT_OPERATION_HAS_BEEN_COMPLETED = "已经进行月结操作，请勿重复点击";
    public static final String THE_ACTUAL_MONTHLY_SETTLEMENT_TIME_HAS_NOT_YET_ARRIVED = "当前实际未到月结时间";
    public static final String THIS_STATUS_CANNOT_BE_DELETED = "该状态无法删除";
    /**
     * The activity state changed, and the user must refresh before acting; the next text is the
     * project counterpart.
     */
    public static final String ACTIVITY_STATUS_ERROR = "活动状态错误, 请刷新页面后进行操作";
    public static final String PROJECT_STATUS_ERROR = "方案状态错误, 请刷新页面后进行操作";
}
