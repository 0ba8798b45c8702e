/*
 * Names, paths and Chinese messages for importing and exporting dealer rebate statistics through
 * Excel templates.
 */
package com.renrelin.sip.contract.constants;

/**
 * 返利统计常量类
 */
public class RebateStatisticsConstants {

    /**
     * Joined with a template name and SUFFIX_XLSX, so TEMPLATE_PATH + TEMPLATE_NAME_IMPORT +
     * SUFFIX_XLSX yields the import template's path under template/.
     */
    public static final String TEMPLATE_PATH = "template/";
    public static final String SUFFIX_XLSX = ".xlsx";
    public static final String TEMPLATE_NAME_IMPORT = "经销商返利统计导入模板";
    public static final String TEMPLATE_NAME_EXPORT = "经销商返利统计导出模板";
    public static final String FILE_NAME_EXPORT = "经销商返利统计导出";
    public static final String SHEET1_NAME_IMPORT = "经销商数据";
    public static final String SHEET1_NAME_EXPORT = "经销商返利统计";
    public static final String EMPTY_EXCEL = "导入数据为空";
    public static final String SOLD_TO_CODE_ERROR_MESSAGE = "售达方编码输入错误不存在";
    public static final String CONTRACT_STATUS_ERROR_MESSAGE = "合同是否签约(Y/N)输入错误";
    public static final String CONTRACT_HAS_TERMS = "合同中是否有返利条款(Y/N)输入错误";
    public static final String YEAR_ERROR_MESSAGE = "年份输入错误";
    /**
     * Same text as ContractErrorMsg.CONTRACT_REBATE_BATCH_EXPORT, but the two are separate
     * constants, so editing one leaves the other.
     */
    public static final String EXCEPTION_NAME_IMPORT = "经销商返利统计批量导入异常：";

}
