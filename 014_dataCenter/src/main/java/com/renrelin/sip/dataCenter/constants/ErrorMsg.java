/*
 * Holds the user-facing error message texts, in Chinese, for the data-center services, grouped by
 * business area such as customer groups, brands, channels, business units, budget owners, expense
 * types, project themes, Excel import and administrative-region sync. Every member is a public
 * static final String set from a literal, so each is a compile-time constant that Java copies into
 * every class that refers to it; after editing a text, those classes must be recompiled to pick it
 * up. A few texts carry {0} or {1} slots that need values filled in before display.
 */
package com.renrelin.sip.dataCenter.constants;

/**
 * 异常信息
 */
public class ErrorMsg {
    // configData类消息模板开始
    public static final String ERROR_CONFIG_FIELD_NOT_FOUND = "根据配置数据匹配属性字段异常{0}";

    // 客户组类异常开始
    public static final String ERROR_ACCOUNT_GROUP_CODE_EXIST = "客户组编码已存在";
    public static final String ERROR_ACCOUNT_GROUP_CODE_NOT_EXIST = "客户组编码不存在";
    /**
     * One text covers two different cases, a missing customer and a disabled customer, so a user
     * reading it cannot tell which one applied.
     */
    public static final String ERROR_CUSTOMER_NOT_EXIST_OR_DISABLE = "该客户不存在或者已禁用！";
    /**
     * Despite sitting in the customer-group block, the wording is generic and names only an id, so
     * any area can reuse it.
     */
    public static final String ERROR_ID_NOT_NULL = "id不能为空";
    public static final String ERROR_USERID_NOT_NULL = "用户id不能为空";
    // 客户组类异常结束

    // 组织类异常开始
    public static final String ERROR_HIERARCHY_NOT_EXIST = "id为{0}的组织不存在";
    /**
     * Rejects a chosen parent node that the current organization may not sit under, without saying
     * why it was refused.
     */
    public static final String ERROR_CURRENT_PARENT_NOT_SELECTABLE = "当前父级不可选";
    public static final String ERROR_PRODUCT_LEVEL_NOT_SELECT = "请选择产品系列level";
    // 组织类异常结束

    public static final String ERROR_IMPORT_DATA_TYPE_ERROR = "导入数据类型错误，请检查数据！";
    /**
     * Unlike the type error above it, this text has a {0} slot for the IO failure detail, so it
     * reads as unfinished until a value is put in.
     */
    public static final String ERROR_IMPORT_DATA_TYPE_IO_EXCEPTION = "导入数据类型执行IO异常，请检查数据！{0}";

    // 品牌异常开始
    public static final String ERROR_BRAND_CODE_EXIST = "品牌编码已存在";
    /**
     * The duplicate check it reports covers a combination of four values: budget brand, product
     * category, product major class and specification.
     */
    public static final String DC_BOM_BURST_VARIETY_REPEAT = "预算品牌、产品品类、产品大类、规格组合已存在";
    public static final String ERROR_BRAND_CODE_NOT_MODIFY = "品牌编码不能修改";
    public static final String ERROR_BRAND_CODE_REPEAT = "当前品牌编码，不能与上级品牌编码重复";
    public static final String ERROR_PARENT_BRAND_NOT_EXIST = "上级品牌不存在";
    // 品牌异常结束

    // 支付方式
    public static final String ERROR_PAYMENT_METHOD_EXIST = "支付方式已存在";
    // 支付方式结束

    // 渠道异常开始
    public static final String ERROR_CHANNEL_CODE_EXIST = "渠道编码已存在";
    public static final String ERROR_CHANNEL_CODE_NOT_MODIFY = "渠道编码不能修改";
    /**
     * States the rule that a channel's own code must differ from its parent channel's code; the
     * brand, organization and category blocks carry the same rule.
     */
    public static final String ERROR_CHANNEL_CODE_REPEAT = "本级渠道编码不能与上级渠道编码相同";
    public static final String ERROR_CHANNEL_ERROR = "渠道错误";
    public static final String ERROR_PARENT_CHANNEL_NOT_EXIST = "上级渠道不存在";
    // 渠道异常结束

    // 业务单元异常开始
    public static final String ERROR_INVALID_BUSINESS_ZONE_ID = "无效的业务单元";
    public static final String ERROR_BUSINESS_ZONE_ID_EXIST = "业务单元编码已存在";
    public static final String ERROR_BUSINESS_ZONE_ID_NOT_NULL = "业务单元不能为空";
    public static final String ERROR_BUSINESS_ZONE_ID_NOT_MODIFY = "业务单元编码不能修改";
    /**
     * States that the value "all" is exclusive: a selection holding "all" may not also list any
     * other business unit.
     */
    public static final String ERROR_BUSINESS_ZONE_ID_ALL_NOT_COMBINED = "all不能与其他业务单元共同设置";
    /**
     * This and the next two texts share one containment rule: the business units set for product
     * granularity, write-off material and write-off method must each fall within the units chosen
     * in basic information.
     */
    public static final String ERROR_BUSINESS_ZONE_ID_NOT_IN_BASIC_INFO = "产品颗粒度业务单元需要在基本信息业务单元范围内";
    public static final String ERROR_BUSINESS_ZONE_ID_NOT_IN_PAYMENT_MATERIAL = "核销材料业务单元需要在基本信息业务单元范围内";
    public static final String ERROR_BUSINESS_ZONE_ID_NOT_IN_PAYMENT_METHOD = "核销方式业务单元需要在基本信息业务单元范围内";
    public static final String ERROR_BUSINESS_ZONE_ID_ERROR = "业务单元错误";
    /**
     * Rejects business units that lie outside the range already selected on the expense type.
     */
    public static final String ERROR_BUSINESS_ZONE_ID_OUT_OF_RANGE_IN_EXPENSE_TYPE = "业务单元超出费用科目所选业务单元范围";
    // 业务单元异常结束

    // 预算部门类异常开始
    public static final String ERROR_BUDGET_OWNER_CODE_EXIST = "Budget Owner编码已存在";
    public static final String ERROR_BUDGET_OWNER_NOT_EXIST = "Budget Owner不存在";
    public static final String ERROR_BUDGET_OWNER_MANAGER_ID_NOT_NULL = "负责人id不能为空";
    public static final String ERROR_BUDGET_OWNER_MANAGER_NOT_EXIST = "负责人不存在";
    /**
     * Limits editing to real budget owners at level one or level two.
     */
    public static final String ERROR_BUDGET_OWNER_EDIT_LEVEL_INVALID = "仅一级、二级真实预算部门允许编辑";
    public static final String ERROR_PARENT_BUDGET_OWNER_NOT_EXIST = "上级预算部门不存在";
    public static final String ERROR_PARENT_BUDGET_OWNER_MANAGER_ID_NOT_NULL = "上级预算部门负责人不能为空";
    /**
     * Together with the next two texts, sets level rules: a level-one owner may not pick a virtual
     * department, a level-two owner may not change its business unit, and a level-two owner may
     * add a virtual department only once.
     */
    public static final String ERROR_LEVEL_ONE_BUDGET_OWNER_VIRTUAL_NOT_ALLOWED = "一级预算部门不允许选择虚拟部门";
    public static final String ERROR_LEVEL_TWO_BUDGET_OWNER_BUSINESS_ZONE_NOT_ALLOWED = "二级预算部门不允许修改业务单元";
    public static final String ERROR_LEVEL_TWO_BUDGET_OWNER_VIRTUAL_ADD_ONCE = "二级预算部门虚拟部门只能新增一次";
    public static final String ERROR_BUDGET_OWNER_NAME_NOT_NULL = "部门名称不能为空";
    /**
     * The limit of 20 characters is written into the text itself, so if the length check changes,
     * this text has to be changed by hand to match.
     */
    public static final String ERROR_BUDGET_OWNER_NAME_LENGTH_EXCEEDED = "部门名称不能超过20个字符";
    public static final String ERROR_BUDGET_OWNER_CODE_NOT_NULL = "部门编码不能为空";
    /**
     * Virtual department names only need to be unique within one business unit, not across all
     * units.
     */
    public static final String ERROR_VIRTUAL_BUDGET_OWNER_NAME_EXIST = "同一业务单元下虚拟部门名称已存在";
    public static final String ERROR_VIRTUAL_BUDGET_OWNER_NOT_EXIST = "虚拟部门不存在";
    public static final String ERROR_VIRTUAL_BUDGET_OWNER_STATUS_INVALID = "虚拟部门状态只允许启用或禁用";
    /**
     * Refuses to delete a virtual department once scheme clauses are linked to it.
     */
    public static final String ERROR_VIRTUAL_BUDGET_OWNER_USED = "虚拟部门已被方案条款关联，不允许删除";
    public static final String ERROR_VIRTUAL_BUDGET_OWNER_BUSINESS_ZONE_MISMATCH = "所选虚拟部门业务单元与当前预算部门不一致";
    /**
     * Only a level-two real budget owner may ask for the virtual-department dropdown options.
     */
    public static final String ERROR_VIRTUAL_BUDGET_OWNER_OPTIONS_LEVEL_INVALID = "仅二级真实预算部门允许查询虚拟部门下拉";
    /**
     * This and the next three texts cover import rows: the budget owner code and the manager's
     * employee number must each be present and must each match an existing record.
     */
    public static final String ERROR_BUDGET_OWNER_IMPORT_CODE_NOT_NULL = "预算部门编码不能为空";
    public static final String ERROR_BUDGET_OWNER_IMPORT_MANAGER_EMP_NO_NOT_NULL = "预算部门负责人工号不能为空";
    public static final String ERROR_BUDGET_OWNER_IMPORT_CODE_NOT_EXIST = "预算部门编码不存在";
    public static final String ERROR_BUDGET_OWNER_IMPORT_MANAGER_EMP_NO_NOT_EXIST = "预算部门负责人工号不存在";
    // 预算部门类异常结束

    // 业务组织类异常信息开始
    public static final String ERROR_HIERARCHY_CODE_NOT_EXIST = "组织编码不存在";
    public static final String ERROR_HIERARCHY_CODE_EXIST = "组织编码已存在";
    public static final String ERROR_HIERARCHY_CODE_REPEAT_PARENT_HIERARCHY_CODE = "当前组织编码不能与上级组织编码相同";
    public static final String ERROR_PARENT_HIERARCHY_NOT_EXIST = "上级组织不存在";
    public static final String ERROR_DATA_NOT_EXIST = "数据不存在，请检查code";
    /**
     * A new parent must be a node at the same level as the organization's current parent.
     */
    public static final String ERROR_ONLY_MODIFY_PARENT_HIERARCHY_CODE_SAME_LEVEL = "只可修改为当前组织父级节点同一层级的数据";
    public static final String ERROR_UPDATE_FAIL = "更新失败";
    // 业务组织类异常信息结束

    // 品类异常信息开始
    public static final String ERROR_CATEGORY_CODE_EXIST = "品类编码已存在";
    public static final String ERROR_PARENT_CATEGORY_NOT_EXIST = "上级品类不存在";
    public static final String ERROR_CATEGORY_CODE_REPEAT_PARENT_CATEGORY_CODE = "当前品类编码不能与上级品类编码相同";

    // 品类异常信息结束

    // 费用科目异常信息开始
    public static final String ERROR_EXPENSE_TYPE_NOT_EXIST = "当前费用科目不存在";
    public static final String ERROR_MAJOR_EXPENSE_TYPE_NOT_EXIST = "费用大类不存在";
    public static final String ERROR_EXPENSE_TYPE_CATEGORY_NOT_EXIST = "费用类别不存在";
    public static final String ERROR_MAJOR_EXPENSE_TYPE_CODE_EXIST = "费用大类编码已存在";
    public static final String ERROR_MAJOR_EXPENSE_TYPE_STATUS_DISABLED = "费用大类状态为禁用";
    public static final String ERROR_EXPENSE_TYPE_CATEGORY_CODE_EXIST = "费用类别编码已存在";
    public static final String ERROR_EXPENSE_TYPE_CATEGORY_STATUS_DISABLED = "费用类别状态为禁用";
    /**
     * The {0} slot holds the duplicate code, so the user sees which code to change.
     */
    public static final String ERROR_EXPENSE_TYPE_CODE_EXIST = "已存在编码为{0}的费用科目，请输入其他编码";
    /**
     * The delisting time may not be earlier than the current time.
     */
    public static final String ERROR_EXPENSE_TYPE_DOWN_TIME_LESS_THAN_CURRENT_TIME = "下架时间不能小于当前时间";
    /**
     * The {0} slot holds the failure detail raised while importing material tags.
     */
    public static final String ERROR_IMPORT_MATERIAL_TAG_EXCEPTION = "importMaterialTag方法执行异常{0}";
    /**
     * The cap of five tags is written into the text, so it must be kept in step with the count
     * check by hand.
     */
    public static final String ERROR_MATERIAL_TAG_COUNT_MORE_THAN_FIVE = "标签数量不能大于5个";
    // 费用科目异常信息结束
    //项目主题异常信息
    public static final String ERROR_PROJECT_THEME_CODE_EXIST = "项目主题编码已存在";
    public static final String ERROR_PROJECT_THEME_NOT_EXIST = "项目主题不存在";
    public static final String ERROR_PARENT_PROJECT_THEME_NOT_EXIST = "上级项目主题不存在";
    /**
     * Blocks deletion when the theme or any of its child themes is referenced by a scheme or an
     * activity.
     */
    public static final String ERROR_PROJECT_THEME_USED = "当前项目主题或者其子项目主题已被方案/活动引用，不可删除";
    //项目主题异常信息

    /************************************************* 导入Excel异常 *************************************************/
    public static final String ERROR_PAYMENT_MATERIAL_IS_REQUIRED = "核销材料是必填项";
    public static final String ERROR_PRODUCT_LEVEL_IS_REQUIRED = "产品颗粒度是必填项";
    public static final String ERROR_PAYMENT_METHOD_IS_REQUIRED = "核销方式是必填项";
    public static final String ERROR_PAYMENT_METHOD_ERROR = "核销方式错误";
    public static final String ERROR_EXPENSE_TYPE_CODE_ERROR = "费用科目编码错误";
    public static final String ERROR_CALCULATION_METHOD_ERROR = "计算方式错误";
    public static final String ERROR_ACTIVITY_FORM_ERROR = "活动形式错误";
    public static final String ERROR_PAYMENT_MATERIAL_ERROR = "核销材料错误";
    public static final String ERROR_PRODUCT_LEVEL_ERROR = "产品颗粒度错误";
    public static final String ERROR_PROFIT_AND_LOSS_ERROR = "损益表错误";
    public static final String ERROR_BUDGET_SUBJECT_ERROR = "预算科目错误";
    public static final String ERROR_APPLICATION_SCOPE_ERROR = "应用范围错误";
    /**
     * The {0} slot names the setting that repeats, so a single text serves every kind of repeated
     * setting.
     */
    public static final String ERROR_SETTING_REPEAT_ERROR = "{0}设置有重复";
    /**
     * This and the next two texts end with a semicolon that is part of the text, so messages
     * joined one after another stay separated; {0} is the expense type code.
     */
    public static final String ERROR_EXPENSE_TYPE_CODE_PAYMENT_MATERIAL_REPEAT_ERROR = "费用科目编码{0}核销材料设置有重复;";
    public static final String ERROR_EXPENSE_TYPE_CODE_PAYMENT_METHOD_REPEAT_ERROR = "费用科目编码{0}核销方式设置有重复;";
    public static final String ERROR_EXPENSE_TYPE_CODE_PRODUCT_LEVEL_REPEAT_ERROR = "费用科目编码{0}产品颗粒度设置有重复;";
    /**
     * A row-prefix template: filling {0} with 3 and {1} with the payment-method error text gives
     * "第3行,核销方式错误".
     */
    public static final String ERROR_EXCEL_ROW_COLUMN = "第{0}行,{1}";
    /**
     * Takes only the row number in {0}, because the problem, a repeated expense type code, is
     * already written into the text.
     */
    public static final String ERROR_EXCEL_ROW_COLUMN_EXPENSE_TYPE_CODE_REPEAT = "第{0}行,费用科目code重复;";
    /************************************************* 导入Excel异常 *************************************************/
    /**
     * 找不到该资源
     */
    public static final String NOT_FOUND = "哎呀，无法找到这个资源啦(Not-Found)";

    /**
     * 参数错误
     */
    public static final String PARAM_ERROR = "参数错误";

    /**
     * 查询参数不能为空
     */
    public static final String ERROR_QUERY_PARAM_NOT_NULL = "查询参数不能为空";

    /**
     * 应用范围不能为空
     */
    public static final String ERROR_APPLICATION_SCOPE_NOT_NULL = "应用范围不能为空";

    /**
     * 费用类别不能为空
     */
    public static final String ERROR_EXPENSE_TYPE_CATEGORY_NOT_NULL = "费用类别不能为空";
    /**
     * 费用大类编码不能为空
     */
    public static final String ERROR_MAJOR_EXPENSE_TYPE_CODE_NOT_NULL = "费用大类编码不能为空";
    /**
     * 费用大类不能为空
     */
    public static final String ERROR_EXPENSE_TYPE_NOT_NULL = "费用大类不能为空";

    /**
     * 费用类别编码不能为空
     */
    public static final String ERROR_EXPENSE_TYPE_CATEGORY_CODE_NOT_NULL = "费用类别编码不能为空";

    /**
     * 费用科目编码不能为空
     */
    public static final String ERROR_EXPENSE_TYPE_CODE_NOT_NULL = "费用科目编码不能为空";
    /**
     * 费用科目不能为空
     */
    public static final String ERROR_EXPENSE_TYPE_NAME_NOT_NULL = "费用科目不能为空";

    /**
     * materialCode不能为空
     */
    public static final String ERROR_MATERIAL_CODE_NOT_NULL = "materialCode不能为空";

    /**
     * 分销编码不能为空
     */
    public static final String ERROR_SUB_SOLD_TO_CODE_NOT_NULL = "分销编码不能为空";

    /**
     * 分销名称不能为空
     */
    public static final String ERROR_SUB_SOLD_TO_LOCAL_NAME_NOT_NULL = "分销名称不能为空";

    /**
     * 客户类型不能为空
     */
    public static final String ERROR_SUB_SOLD_TO_TYPE_NOT_NULL = "客户类型不能为空";

    /**
     * 统一信用代码不能为空
     */
    public static final String ERROR_CREDIT_CODE_NOT_NULL = "统一信用代码不能为空";

    /**
     * 行政区划同步层级仅支持1、2、3
     */
    public static final String ERROR_DC_MAP_SYNC_MAX_LEVEL_INVALID = "行政区划同步层级仅支持1、2、3";
    /**
     * 行政区划官方接口请求失败
     */
    public static final String ERROR_DC_MAP_SYNC_REMOTE_FAIL = "行政区划官方接口请求失败";
    /**
     * 行政区划官方接口返回解析失败
     */
    public static final String ERROR_DC_MAP_SYNC_RESPONSE_PARSE_FAIL = "行政区划官方接口返回解析失败";
    /**
     * 行政区划官方接口返回失败状态
     */
    public static final String ERROR_DC_MAP_SYNC_RESPONSE_STATUS_INVALID = "行政区划官方接口返回失败状态";
    /**
     * 行政区划数据入库失败
     */
    public static final String ERROR_DC_MAP_SYNC_SAVE_FAIL = "行政区划数据入库失败";

}
