/*
 * Supplies the user-facing messages for store closure limit rules. It shares the missing-rule,
 * name, business zone, time and status-gate texts with the display price messages. Its detail
 * checks are about store types: at least one line, store type and annual limit both required, a
 * limit not below zero, and no repeated store type and limit pair. It has no apply-scope,
 * stale-status or overlap message. In their place come three permission messages: no access to the
 * rule, no business zone context for the current user, and no right over a chosen business zone.
 */
package com.renrelin.sip.tpm.guideline.constants;

/**
 * 门店结案上限规则错误提示文本常量
 */
public final class StoreClosureRuleErrorMsg {
    /**
     * Private constructor, so only the static message constants are used.
     */
    private StoreClosureRuleErrorMsg() {
    }

    /** 规则不存在 */
    public static final String RULE_NOT_EXIST = "门店结案上限规则不存在";

    /** 规则名称为空 */
    public static final String RULE_NAME_REQUIRED = "名称不能为空";

    /** 规则名称过长 */
    public static final String RULE_NAME_TOO_LONG = "名称长度不能超过100个字符";

    /** 业务单元为空 */
    public static final String BUSINESS_ZONE_REQUIRED = "业务单元不能为空";

    /** 时间为空 */
    public static final String TIME_REQUIRED = "开始时间和结束时间不能为空";

    /** 时间区间不合法 */
    public static final String TIME_RANGE_INVALID = "结束时间不能早于开始时间";

    /** 明细为空 */
    public static final String DETAIL_REQUIRED = "至少需要一条门店类型明细";

    /** 门店类型为空 */
    public static final String STORE_TYPE_REQUIRED = "门店类型不能为空";

    /** 年支持上限为空 */
    public static final String ANNUAL_LIMIT_REQUIRED = "年支持上限不能为空";

    /** 年支持上限不合法 */
    public static final String ANNUAL_LIMIT_INVALID = "年支持上限不能小于0";

    /** 同一规则下门店类型与年支持上限组合重复 */
    public static final String STORE_TYPE_DUPLICATE = "同一规则下门店类型与年支持上限组合不能重复";

    /** 仅草稿状态允许编辑 */
    public static final String ONLY_OPEN_CAN_EDIT = "仅草稿状态允许编辑";

    /** 仅草稿状态允许提交 */
    public static final String ONLY_OPEN_CAN_SUBMIT = "仅草稿状态允许提交";

    /** 仅草稿状态允许删除 */
    public static final String ONLY_OPEN_CAN_DELETE = "仅草稿状态允许删除";

    /** 仅生效状态允许失效 */
    public static final String ONLY_EFFECTIVE_CAN_EXPIRE = "仅生效状态允许失效";

    /** 无权限访问规则 */
    public static final String RULE_PERMISSION_DENIED = "无权限访问当前规则";

    /** 当前用户业务单元权限缺失 */
    public static final String BUSINESS_ZONE_CONTEXT_REQUIRED = "未获取到当前用户业务单元权限，请刷新后重试";

    /** 无权限操作目标业务单元 */
    public static final String TARGET_BUSINESS_ZONE_PERMISSION_DENIED = "无权限操作所选业务单元";
}
