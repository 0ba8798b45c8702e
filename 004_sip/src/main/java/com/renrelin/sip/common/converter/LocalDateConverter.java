/*
 * Converts Excel cells to and from LocalDate for EasyExcel reads and writes. On read, a numeric
 * cell is taken as an Excel date serial number, with the workbook's 1904 date-system flag applied.
 * Any other cell has its text trimmed and parsed with a format matched to the text, and blank text
 * gives null. On write, the date becomes string cell text in the library's default local-date
 * format.
 */
package com.renrelin.sip.common.converter;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;
import com.alibaba.excel.util.DateUtils;

import java.time.LocalDate;

import org.apache.commons.lang3.StringUtils;

/**
 * Excel 单元格与 LocalDate 互转：读取日期单元格或文本（如 2024-03-05、2024/03/05、20240305），写出 yyyy-MM-dd 文本
 */
public class LocalDateConverter implements Converter<LocalDate> {

    @Override
    public Class<?> supportJavaTypeKey() {
        return LocalDate.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    @Override
    public LocalDate convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty,
                                       GlobalConfiguration globalConfiguration) {
        // 日期格式的单元格按 Excel 日期序号读取
        if (cellData.getType() == CellDataTypeEnum.NUMBER) {
            // The 1904 flag is passed through because the two Excel date systems turn the same
            // serial number into different dates.
            return DateUtils.getLocalDate(cellData.getNumberValue().doubleValue(), globalConfiguration.getUse1904windowing());
        }
        String text = cellData.getStringValue();
        if (StringUtils.isBlank(text)) {
            // Empty or whitespace-only text yields null, so an empty cell leaves the field unset.
            return null;
        }
        // 未指定格式时按文本自动匹配格式
        return DateUtils.parseLocalDate(text.trim(), null, globalConfiguration.getLocale());
    }

    @Override
    public WriteCellData<?> convertToExcelData(LocalDate value, ExcelContentProperty contentProperty,
                                               GlobalConfiguration globalConfiguration) {
        // The result is a string cell, which matches the STRING type key declared above.
        return new WriteCellData<>(DateUtils.format(value, DateUtils.defaultLocalDateFormat));
    }
}
