/*
 * Gathers fixed values for display price rules. They cover the automatic-invalidation operator ID
 * 0 and name, and a lock key prefix held for 30 seconds. There are three dictionary codes for
 * apply scope, material and unit, and display names for the key account department and the scope
 * labels. UPDATE_IGNORE_FIELDS lists fifteen property names: identity, rule code, status,
 * applicant and apply time, invalidation time, creator, tenant, deletion flag and last-modifier
 * fields.
 */
package com.renrelin.sip.tpm.guideline.constants;

/**
 * 活动陈列单价规则常量
 */
public final class DisplayPriceRuleConstants {
    /**
     * Private constructor keeps this a static-only holder; nothing creates an instance.
     */
    private DisplayPriceRuleConstants() {
    }

    /** 自动失效时记录的操作人ID */
    public static final Long AUTO_INVALIDITY_USER_ID = 0L;

    /** 自动失效时记录的操作人姓名 */
    public static final String AUTO_INVALIDITY_USER_NAME = "自动失效";

    /** 单条规则自动失效锁前缀 */
    public static final String AUTO_INVALIDITY_LOCK_PREFIX = "guideline:activityDisplayPriceRule:autoExpire";

    /** 自动失效锁时间（秒） */
    public static final long AUTO_INVALIDITY_LOCK_SECONDS = 30L;

    /** 适用范围字典编码 */
    public static final String APPLY_SCOPE_DICT_CODE = "activity_display_apply_scope";

    /** 制作材质字典编码 */
    public static final String MATERIAL_DICT_CODE = "activity_display_material";

    /** 制作单位字典编码 */
    public static final String UNIT_DICT_CODE = "activity_display_unit";

    /** 大客户部名称 */
    public static final String KEY_ACCOUNT_DEPT_NAME = "大客户部";

    /** 大客户适用范围显示名称 */
    public static final String KEY_ACCOUNT_APPLY_SCOPE_NAME = "大客户";

    /** 大区通用适用范围显示名称 */
    public static final String REGION_COMMON_APPLY_SCOPE_NAME = "大区通用";

    /** 更新时忽略的字段 */
    public static final String[] UPDATE_IGNORE_FIELDS = {
        "id", "ruleCode", "status", "applyUserId", "applyUserName",
        "applyTime", "invalidityTime", "createdUserId", "createdUserName",
        "createdTime", "tenantId", "deleted", "lastModifiedUserId",
        "lastModifiedUserName", "lastModifiedTime"
    };
}
