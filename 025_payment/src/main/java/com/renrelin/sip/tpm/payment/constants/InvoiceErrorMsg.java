/*
 * Defines invoice error messages as constant strings. Each message is built by putting the shared
 * ERROR- prefix in front of its text, so any of these messages can be told apart from other text
 * by checking that prefix. For example, the unsupported-format entry is the prefix followed
 * directly by its text, with no space between them.
 */
package com.renrelin.sip.tpm.payment.constants;

/**
 * 发票异常信息
 */
public class InvoiceErrorMsg {
    /**
     * The private constructor stops instances. Every field is a compile-time constant string.
     */
    private InvoiceErrorMsg() {
    }

    /** 发票错误信息开头字符 */
    public static final String ERROR_PREFIX = "ERROR-";
    /** 调用API识别发票异常 */
    public static final String API_RECOGNITION_ERROR = ERROR_PREFIX + "调用第三方API识别发票异常";
    /** 调用API验真发票异常 */
    public static final String API_VERIFICATION_ERROR = ERROR_PREFIX + "调用第三方API验真发票异常";
    /** 文件格式不支持 */
    public static final String RECOGNITION_FILE_ERROR = ERROR_PREFIX + "不支持的文件格式";
    /** 发票识别信息不全 */
    public static final String RECOGNITION_INVOICE_NOT_COMPLETE_ERROR = ERROR_PREFIX + "发票识别信息不全";
    /** 发票信息不清晰，请仔细核对发票 */
    public static final String RECOGNITION_INVOICE_UNCLEAR_ERROR = ERROR_PREFIX + "发票信息不清晰，请仔细核对发票";
    /** 发票已录入 */
    public static final String RECOGNITION_INVOICE_ENTERED_ERROR = ERROR_PREFIX + "发票已录入";
    /** 发票识别异常，请联系管理员处理 */
    public static final String ABNORMAL_INVOICE_RECOGNITION = ERROR_PREFIX + "发票识别异常，请联系管理员处理";
}
