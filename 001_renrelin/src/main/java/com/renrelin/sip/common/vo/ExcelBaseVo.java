/*
 * Base class for Excel row objects that records each row's source line and error message.
 * @ExcelIgnore keeps both fields out of the Excel columns.
 */
package com.renrelin.sip.common.vo;

import com.alibaba.excel.annotation.ExcelIgnore;

/**
 * @desc excel行对象
 */
public abstract class ExcelBaseVo {
    @ExcelIgnore
    protected Integer excelLineNumber;
    @ExcelIgnore
    protected String errorMsg;

    public Integer getExcelLineNumber() {
        return excelLineNumber;
    }

    public void setExcelLineNumber(Integer excelLineNumber) {
        this.excelLineNumber = excelLineNumber;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
