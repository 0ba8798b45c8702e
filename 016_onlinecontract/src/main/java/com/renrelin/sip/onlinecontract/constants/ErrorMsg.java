/*
 * Holds the message texts of the online contract module as public static strings, so callers share
 * one wording for errors. Entries that contain {0} or {1} are patterns with indexed placeholders,
 * and the caller must fill them positionally before showing or logging them. The other entries are
 * used as they stand.
 */
package com.renrelin.sip.onlinecontract.constants;

public class ErrorMsg {

    public static final String HTML_TO_PDF_THREAD_INTERRUPTED = "HtmlToPdf线程被中断：{0}";

    public static final String HTML_TO_PDF_EXECUTE_FAILED = "HtmlToPdf执行失败：{0}";

    public static final String DATA_EXCEPTION = "数据异常";

    public static final String EXPORT_HTML_CONVERT_PDF_METHOD_EXECUTE_EXCEPTION = "exportHtmlConvertPdf方法执行异常：{0}";

    public static final String TEMPLATE_INFO_EXCEPTION = "模板信息异常";

    public static final String UPLOAD_FILE_IS_NULL = "上传文件为空";

    public static final String CODE_EXCEPTION_DATA_NOT_EXIST = "code异常，数据不存在";

    public static final String DIMENSION_CODE_AND_VALUE_CODE_CANNOT_BE_SAME = "维度编码和值编码不能一致";

    /**
     * Takes two arguments in order: the dimension code as {0}, then the dimension value as {1}.
     */
    public static final String DIMENSION_CODE_AND_VALUE_CODE_ALREADY_EXIST = "维度{0}，维度值{1}已存在";

    public static final String TEMPLATE_VERSION_HAS_BEEN_UPDATED = "{0}该模版版本已经更新，字段已不再使用，请删除后重试";

    public static final String SAVE_OR_UPDATE_DATA_FAILED = "保存或更新数据失败，请联系管理员！";

    public static final String NO_AVAILABLE_TEMPLATE = "当前无可用模板";

    public static final String GENERATE_AGREEMENT_PDF_FAILED = "生成协议pdf失败,请检查!";
    public static final String GENERATE_PDF_METHOD_EXECUTE_EXCEPTION = "generatePdf方法执行异常：{0}";
    public static final String TEMPLATE_FIELD_FORBIDDEN_REPEAT = "模板字段禁止重复";
    public static final String BUSINESS_FIELD_FORBIDDEN_REPEAT = "业务字段禁止重复";

}
