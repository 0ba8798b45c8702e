/*
 * General activity constants: the code prefix CN00-, length limits for the activity name and the
 * apply reason, and dictionary codes for dealer type, chain type, categories, payment method,
 * display material and channel scope.
 */
package com.renrelin.sip.tpm.activity.constants;

/**
 * @description 活动常量
 */
public final class CommonActivityConstant {
    private CommonActivityConstant() {
    }

    public static final String CODE_PREFIX = "CN00-";

    /**
     * The activity name may have at most 100 characters and the apply reason at most 1000.
     */
    public static final int ACTIVITY_NAME_MAX_LENGTH = 100;

    public static final int APPLY_REASON_MAX_LENGTH = 1000;


    /**
     * 经销商类型-活动物料范围
     */
    public static final String ACTIVITY_DEALER_TYPE_DICT_CODE = "activity_dealer_type";

    /**
     * 连锁型活动
     */
    public static final String ACTIVITY_CHAIN_TYPE_DICT_CODE = "activity_chain_type";

    /**
     * 活动类目-活动大类
     */
    public static final String ACTIVITY_CATEGORIES_DICT_CODE = "activity_categories";
    /**
     * Dictionary code parent_category_code, kept next to the activity categories code.
     */
    public static final String ACTIVITY_PARENT_CATEGORY_DICT_CODE = "parent_category_code";

    /**
     * 核销方式
     */
    public static final String PAYMENT_METHOD_DICT_CODE = "payment_method";
    /**
     * 活动陈列品
     */
    public static final String ACTIVITY_DISPLAY_MATERIAL_DICT_CODE = "activity_display_material";
    /**
     * 渠道
     */
    public static final String ACTIVITY_CHANNEL_SCOPE_DICT_CODE = "channel_scope";
}
