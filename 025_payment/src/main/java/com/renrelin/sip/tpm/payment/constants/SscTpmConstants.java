/*
 * Gathers constants for payment bills: bill type codes and names, text pieces that are joined into
 * BPM approval titles, a timestamp formatter, push-interface flags and defaults, and a message
 * base address. The push flags differ in type: the initial flag is a String and the pushed flag is
 * an Integer.
 */
package com.renrelin.sip.tpm.payment.constants;

import java.time.format.DateTimeFormatter;

/**
 * 付款单相关业务常量定义
 */
@SuppressWarnings({"checkstyle:LineLength", "checkstyle:ConstantName", "PMD.LongVariable"})
public class SscTpmConstants {
    // The private constructor stops instances; the class holds only constants.
    private SscTpmConstants() {}

    /**
     * 单据类型-核销单
     */
    public static final String BILL_TYPE_PAYMENT = "A";

    /**
     * 单据类型-预付款单
     */
    public static final String BILL_TYPE_PREPAYMENT = "B";

    /**
     * 单据类型名称 - 核销单
     */
    public static final String BILL_TYPE_NAME_PAYMENT = "核销单";

    /**
     * 单据类型名称 - 预付请款单
     */
    public static final String BILL_TYPE_NAME_PREPAYMENT = "预付请款单";

    /**
     * BPM审批 - 主题金额单位分隔符
     */
    public static final String THEME_AMOUNT_UNIT_SEPARATOR = "元-";

    /**
     * BPM审批 - 主题提交字样定义
     */
    public static final String THEME_SUBMIT_TEXT = "提交的";

    /**
     * BPM审批 - 公司类型字样定义
     */
    public static final String THEME_COMPANY_BILL_TYPE_TEXT = "的";

    // Formats to second precision on a 24-hour clock, so five past one in the afternoon prints as
    // 13:05:00. DateTimeFormatter is immutable, so this one shared instance can serve every
    // thread.
    public static final DateTimeFormatter CREATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 飘枕接口 - Status 0:初始化
     */
    public static final String NO_FLAG = "0";

    /**
     * 飘枕接口 - Status 1:已推送
     */
    public static final Integer PUSHED_FLAG = 1;

    /**
     * 飘枕接口 - 费用明细 - 费用类型 99: 非指定费用
     */
    public static final String DEFAULT_EXPEND_TYPE = "99";

    /**
     * 飘枕接口 - 费用明细 默认值 币种
     */
    public static final String DEFAULT_CURRENCY_NUMBER = "CNY";

    /**
     * 消息跳转地址
     */
    public static final String URL = "http://tpm-uat.example/uat-tpm-ui/";

}
