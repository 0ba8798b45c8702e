/*
 * Holds fixed values for the display fee rule: the operator ID 0 and name recorded on automatic
 * invalidation, a lock key prefix held for 30 seconds, and the status-changed prompt.
 */
package com.renrelin.sip.tpm.guideline.constants;

/**
 * 活动陈列费用规则常量
 */
public final class DisplayFeeRuleConstants {
    /**
     * Private constructor, so the class cannot be instantiated and its constants are read
     * statically.
     */
    private DisplayFeeRuleConstants() {
    }

    /** 自动失效时记录的操作人ID */
    public static final Long AUTO_INVALIDITY_USER_ID = 0L;

    /** 自动失效时记录的操作人姓名 */
    public static final String AUTO_INVALIDITY_USER_NAME = "自动失效";

    /** 单条规则自动失效锁前缀 */
    public static final String AUTO_INVALIDITY_LOCK_PREFIX =
            "guideline:activityDisplayFeeRule:autoExpire";

    /** 自动失效锁时间（秒） */
    public static final long AUTO_INVALIDITY_LOCK_SECONDS = 30L;

    /** 规则状态已变化提示 */
    public static final String RULE_STATUS_CHANGED = "规则状态已变化，请刷新后重试";
}
