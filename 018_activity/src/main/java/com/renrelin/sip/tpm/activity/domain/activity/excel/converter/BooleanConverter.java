/*
 * Converts between an Excel cell and a Boolean shown as 是 or 否. Native boolean cells are read
 * directly. For text, only 是, Y or true, in either case for the latter two, read as true. Values
 * are always written as the text 是 or 否.
 */
package com.renrelin.sip.tpm.activity.domain.activity.excel.converter;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;

import org.apache.commons.lang3.StringUtils;

/**
 * Excel 单元格与 Boolean 互转：是/否（也接受 Y/N、true/false），写出 是/否
 */
public class BooleanConverter implements Converter<Boolean> {

    @Override
    public Class<?> supportJavaTypeKey() {
        return Boolean.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    @Override
    public Boolean convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty,
                                     GlobalConfiguration globalConfiguration) {
        // A native Excel boolean cell is returned as stored, without any text matching.
        if (cellData.getType() == CellDataTypeEnum.BOOLEAN) {
            return cellData.getBooleanValue();
        }
        String text = cellData.getStringValue();
        if (StringUtils.isBlank(text)) {
            // A blank cell reads as null rather than false, so a missing answer stays
            // distinguishable.
            return null;
        }
        text = text.trim();
        // Any other non-blank text reads as false, including 否, N, false and unrecognised text
        // such as "yes".
        return "是".equals(text) || "Y".equalsIgnoreCase(text) || "true".equalsIgnoreCase(text);
    }

    @Override
    public WriteCellData<?> convertToExcelData(Boolean value, ExcelContentProperty contentProperty,
                                               GlobalConfiguration globalConfiguration) {
        // Writes 是 for true and 否 for false. Null gives an empty cell, so a null read back stays
        // null.
        return new WriteCellData<>(value == null ? null : (value ? "是" : "否"));
    }
}
