/*
 * Converts between an Excel cell and a BigDecimal holding the number part of a percentage. A cell
 * holding 5% reads as 5, and 5 writes back as "5%". Numeric cells are read according to their
 * number format, and text cells are cleaned of "%" and "," before parsing. Values are always
 * written as text.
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
 * Excel 百分数单元格与 BigDecimal 互转，值为百分数的数字部分：5%、"5%"、5 都读为 5；写出 5%
 */
public class BigDecimalRadioConverter implements Converter<BigDecimal> {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    @Override
    public Class<?> supportJavaTypeKey() {
        return BigDecimal.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        // Cells are written as text, so the written percentage is a string and not a formatted
        // number.
        return CellDataTypeEnum.STRING;
    }

    @Override
    public BigDecimal convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty,
                                        GlobalConfiguration globalConfiguration) {
        // A numeric cell formatted as a percentage is scaled up by 100. An unformatted number is
        // taken as already being the percentage.
        if (cellData.getType() == CellDataTypeEnum.NUMBER) {
            // 百分比格式的单元格存的是小数（5% 存为 0.05）
            if (cellData.getDataFormatData() != null && StringUtils.contains(cellData.getDataFormatData().getFormat(), '%')) {
                // 0.05 times 100 is 5.00, and stripTrailingZeros gives 5. For 100%, 1 times 100
                // becomes 1E+2, which is numerically 100 and is printed as 100 on write by
                // toPlainString.
                return cellData.getNumberValue().multiply(HUNDRED).stripTrailingZeros();
            }
            // An unformatted 5 reads as 5, so unformatted cells must already hold the percentage
            // value.
            return cellData.getNumberValue();
        }
        String text = cellData.getStringValue();
        if (StringUtils.isBlank(text)) {
            // A blank cell reads as null, not zero.
            return null;
        }
        // Removes every "%" and "," before parsing, so " 1,250% " reads as 1250. Text that is
        // still not a number throws NumberFormatException.
        return new BigDecimal(StringUtils.remove(StringUtils.remove(text.trim(), '%'), ',').trim());
    }

    @Override
    public WriteCellData<?> convertToExcelData(BigDecimal value, ExcelContentProperty contentProperty,
                                               GlobalConfiguration globalConfiguration) {
        // toPlainString avoids exponent notation, so 5 writes "5%" and a null value writes an
        // empty cell.
        return new WriteCellData<>(value == null ? null : value.toPlainString() + "%");
    }
}
