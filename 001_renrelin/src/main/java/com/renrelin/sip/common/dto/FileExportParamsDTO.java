/*
 * Chainable parameter bundle for exporting an import file. It carries the sheet data by key, the
 * workbook data, raw rows by key, the template code and the original request parameters. Its
 * setters return this, so calls can be chained.
 */
package com.renrelin.sip.common.dto;

import com.renrelin.excel.data.SheetData;
import com.renrelin.excel.data.WorkBookData;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class FileExportParamsDTO {
    /**
     * 文件导入备份（带原始Excel内容）
     */
    private Map<String, SheetData> sheetDataMap;

    /**
     * 携带sheet的数据
     */
    private WorkBookData workBookData;

    /**
     * 导入数据行的内容
     */
    private Map<String, List> excelRowMap;

    /**
     * 模板编码
     */
    private String templateCode;

    /**
     * 请求的原始参数
     */
    private Map<String, Object> requestParams;
}
