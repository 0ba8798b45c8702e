/*
 * Supplies the user-facing messages for display price rules, one constant per failed check. Header
 * checks cover the name, with its 100-character limit, the apply scope, the business zone and its
 * permission, and start and end time, where the end may not be earlier than the start. Detail
 * checks require at least one line, a material, a unit and a price not below zero, and forbid a
 * repeated material, unit and price combination. Status gates allow only drafts to be edited,
 * submitted or deleted, and only effective rules to expire. The stale-status text equals the
 * display fee one.
 */
package com.renrelin.sip.tpm.guideline.constants;

/**
 * 活动陈列单价规则错误提示文本常量
 */
public final class DisplayPriceRuleErrorMsg {
    /**
     * Private constructor, so the class serves only as a static holder of message text.
     */
    private DisplayPriceRuleErrorMsg() {
    }

    /** 规则不存在 */
    public static final String RULE_NOT_EXIST = "活动陈列单价规则不存在";

    /** 规则名称为空 */
    public static final String RULE_NAME_REQUIRED = "名称不能为空";

    /** 规则名称过长 */
    public static final String RULE_NAME_TOO_LONG = "名称长度不能超过100个字符";

    /** 适用范围为空 */
    public static final String APPLY_SCOPE_REQUIRED = "适用范围不能为空";

    /** 业务单元为空 */
    public static final String BUSINESS_ZONE_REQUIRED = "业务单元不能为空";

    /** 当前业务单元无权限 */
    public static final String BUSINESS_ZONE_NO_PERMISSION = "当前业务单元无操作权限";

    /** 时间为空 */
    public static final String TIME_REQUIRED = "开始时间和结束时间不能为空";

    /** 时间区间不合法 */
    public static final String TIME_RANGE_INVALID = "结束时间不能早于开始时间";

    /** 明细为空 */
    public static final String DETAIL_REQUIRED = "至少需要一条单价明细";

    /** 制作材质为空 */
    public static final String MATERIAL_REQUIRED = "制作材质不能为空";

    /** 制作单位为空 */
    public static final String UNIT_REQUIRED = "制作单位不能为空";

    /** 单价为空 */
    public static final String UNIT_PRICE_REQUIRED = "单价不能为空";

    /** 单价不合法 */
    public static final String UNIT_PRICE_INVALID = "单价不能小于0";

    /** 同一规则下制作材质、制作单位和单价组合重复 */
    public static final String MATERIAL_DUPLICATE = "同一规则下制作材质、制作单位和单价组合不能重复";

    /** 仅草稿状态允许编辑 */
    public static final String ONLY_OPEN_CAN_EDIT = "仅草稿状态允许编辑";

    /** 仅草稿状态允许提交 */
    public static final String ONLY_OPEN_CAN_SUBMIT = "仅草稿状态允许提交";

    /** 仅草稿状态允许删除 */
    public static final String ONLY_OPEN_CAN_DELETE = "仅草稿状态允许删除";

    /** 仅生效状态允许失效 */
    public static final String ONLY_EFFECTIVE_CAN_EXPIRE = "仅生效状态允许失效";

    /** 规则状态已变化提示 */
    public static final String RULE_STATUS_CHANGED = "规则状态已变化，请刷新后重试";

    /** 生效冲突 */
    public static final String EFFECTIVE_RULE_TIME_OVERLAP = "当前存在生效中的制作材质规则，请先失效当前规则后再重新提交";
}
