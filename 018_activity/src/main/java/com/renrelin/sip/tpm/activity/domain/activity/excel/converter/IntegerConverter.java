/*
 * Converts between an Excel cell and an Integer. A numeric cell or text with thousands separators
 * is read through BigDecimal and must be a whole number in int range. Values are written as plain
 * text.
 */
package com.renrelin.sip.tpm.activity.domain.activity.excel.converter;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * Excel 单元格与 Integer 互转：读取数值单元格或文本（可带千分位逗号），写出文本
 */
public class IntegerConverter implements Converter<Integer> {

    @Override
    public Class<?> supportJavaTypeKey() {
        return Integer.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    @Override
    public Integer convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty,
                                     GlobalConfiguration globalConfiguration) {
        if (cellData.getType() == CellDataTypeEnum.NUMBER) {
            // intValueExact accepts 2.0 as 2 but throws ArithmeticException for 2.5 or for a value
            // outside int range, instead of rounding or truncating.
            return cellData.getNumberValue().intValueExact();
        }
        String text = cellData.getStringValue();
        if (StringUtils.isBlank(text)) {
            // A blank cell reads as null, not zero.
            return null;
        }
        // Commas are removed first, so "1,200" reads as 1200. "1.5" throws ArithmeticException,
        // and non-numeric text throws NumberFormatException.
        return new BigDecimal(StringUtils.remove(text.trim(), ',')).intValueExact();
    }

    @Override
    public WriteCellData<?> convertToExcelData(Integer value, ExcelContentProperty contentProperty,
                                               GlobalConfiguration globalConfiguration) {
        // String.valueOf writes no grouping, so 1200 writes "1200", and a null value writes an
        // empty cell.
        return new WriteCellData<>(value == null ? null : String.valueOf(value));
    }
}
