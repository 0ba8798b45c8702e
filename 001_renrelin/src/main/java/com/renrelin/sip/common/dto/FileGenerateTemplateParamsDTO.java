/*
 * Parameter bundle for generating a template from import batch history. It carries sheet and
 * workbook data, rows by key, the template code, the request parameters and a flag marking whether
 * basic-information validation passed.
 */
package com.renrelin.sip.common.dto;

import com.renrelin.excel.data.SheetData;
import com.renrelin.excel.data.WorkBookData;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class FileGenerateTemplateParamsDTO {
    private Map<String, SheetData> sheetDataMap;

    /**
     * 导入跑批历史的SheetData
     */
    private WorkBookData workBookData;

    /**
     * 导入跑批历史数据的每行数据内容
     */
    private Map<String, List> excelRowMap;

    private String templateCode;

    private Map<String, Object> requestParams;

    /**
     * 基础信息校验成功或者失败的标识Flag
     */
    private String basicInfoValidFlag;
}
