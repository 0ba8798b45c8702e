/*
 * Converts between an Excel cell and a BigDecimal holding a percentage as a fraction. A cell
 * holding 13% reads as 0.13, and 0.13 writes back as "13%". Numeric cells are read according to
 * their number format, and text is cleaned of "%" and "," before dividing by 100. Values are
 * always written as text.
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
 * Excel 百分数单元格与 BigDecimal 互转，值为小数：13、"13%"、13% 都读为 0.13；写出 13%
 */
public class BigDecimalRadioDivideHundredConverter implements Converter<BigDecimal> {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    @Override
    public Class<?> supportJavaTypeKey() {
        return BigDecimal.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    @Override
    public BigDecimal convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty,
                                        GlobalConfiguration globalConfiguration) {
        if (cellData.getType() == CellDataTypeEnum.NUMBER) {
            // 百分比格式的单元格已是小数（13% 存为 0.13）
            if (cellData.getDataFormatData() != null && StringUtils.contains(cellData.getDataFormatData().getFormat(), '%')) {
                // A percentage-formatted cell is returned unchanged, so 0.13 stays 0.13.
                return cellData.getNumberValue();
            }
            // An unformatted 13 becomes 0.13. Dividing by 100 always has a finite decimal result,
            // so divide without a MathContext never throws here.
            return cellData.getNumberValue().divide(HUNDRED);
        }
        String text = cellData.getStringValue();
        if (StringUtils.isBlank(text)) {
            // A blank cell reads as null, not zero.
            return null;
        }
        // "13%" and "13" both strip to 13 and divide to 0.13, and "1,300%" gives 13. Text that is
        // not a number throws NumberFormatException.
        return new BigDecimal(StringUtils.remove(StringUtils.remove(text.trim(), '%'), ',').trim()).divide(HUNDRED);
    }

    @Override
    public WriteCellData<?> convertToExcelData(BigDecimal value, ExcelContentProperty contentProperty,
                                               GlobalConfiguration globalConfiguration) {
        // 0.13 times 100 is 13.00, which is stripped to 13 and written as "13%". For 1, the
        // product 100 is stripped to 1E+2, and toPlainString still prints "100%".
        return new WriteCellData<>(value == null ? null : value.multiply(HUNDRED).stripTrailingZeros().toPlainString() + "%");
    }
}
