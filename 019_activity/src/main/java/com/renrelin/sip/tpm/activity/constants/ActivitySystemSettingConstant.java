/*
 * System-setting keys for the activity module, covering accrual method, product limit, automatic
 * closing and its conditions, pay-after-close, mandatory project link, payment-type control,
 * conclusion handling before close, the conclusion selection limit and a delay in months. Every
 * value is the same text as its constant name, in UpperCamel case. A key can therefore be found by
 * either name or value, and renaming a constant without changing its value keeps the key
 * unchanged.
 */
package com.renrelin.sip.tpm.activity.constants;

/**
 * @description 活动-常量
 */
public class ActivitySystemSettingConstant {
    /**
     * Private constructor prevents instances.
     */
    private ActivitySystemSettingConstant() {
    }

    /**
     * 活动计提口径
     */
    public final static String AccrualMethod = "AccrualMethod";

    /**
     * 活动产品数量配置
     */
    public final static String ActivityProductLimit = "ActivityProductLimit";

    /**
     * 活动服务端自动关闭
     */
    public final static String ActivityAutoCloseSwitch = "ActivityAutoCloseSwitch";

    /**
     * 活动服务端自动关闭条件
     */
    public final static String ActivityAutoCloseCondition="ActivityAutoCloseCondition";

    /**
     * 未核销的金额是否可继续支付
     */
    public final static String ActivityAutoCloseAvailablePay="ActivityAutoCloseAvailablePay";

    /**
     * 必须关联项目
     */
    public final static String ActivityMustProject = "ActivityMustProject";

    /**
     * 费用类型参与规则
     */
    public final static String PaymentTypeControl = "PaymentTypeControl";

    /**
     * 活动关闭前是否需要结论管理
     */
    public final static String BeforeActivityCloseConclusion="BeforeActivityCloseConclusion";

    /**
     * 上限结论管理框选数量
     */
    public final static String ActivityConclusionNumber="ActivityConclusionNumber";

    /**
     * 结论管理延迟月份
     */
    public final static String DelayMonth = "DelayMonth";
}
