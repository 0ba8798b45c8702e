/*
 * Holds fixed values for store closure limit rules: the automatic-invalidation operator ID 0 and
 * name, and a lock key prefix. The lock expiry is given in minutes, unlike the seconds used by the
 * display rule constants. The same fifteen update-skipped property names appear as in the display
 * price constants.
 */
package com.renrelin.sip.tpm.guideline.constants;

/**
 * 门店结案上限规则常量
 */
public final class StoreClosureRuleConstants {
    /**
     * Private constructor; the class only exposes static constants.
     */
    private StoreClosureRuleConstants() {
    }

    /** 自动失效时记录的操作人ID */
    public static final Long AUTO_INVALIDITY_USER_ID = 0L;

    /** 自动失效时记录的操作人姓名 */
    public static final String AUTO_INVALIDITY_USER_NAME = "自动失效";

    /** 单条规则自动失效锁前缀 */
    public static final String AUTO_INVALIDITY_LOCK_PREFIX = "guideline:activityStoreClosureRule:autoExpire";

    /** 自动失效锁过期时间（分钟） */
    public static final long AUTO_INVALIDITY_LOCK_MINUTES = 1L;

    /** 更新时忽略的字段 */
    public static final String[] UPDATE_IGNORE_FIELDS = {
        "id", "ruleCode", "status", "applyUserId", "applyUserName",
        "applyTime", "invalidityTime", "createdUserId", "createdUserName",
        "createdTime", "tenantId", "deleted", "lastModifiedUserId",
        "lastModifiedUserName", "lastModifiedTime"
    };
}
