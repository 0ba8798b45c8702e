/*
 * Copies an EasyExcel WriteFont description onto a new Apache POI XSSF font, so EasyExcel styling
 * can be applied wherever a POI Font is needed.
 */
package com.renrelin.excel.converter;

import com.alibaba.excel.write.metadata.style.WriteFont;

import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * @description: easyexcel字体转换为poi字体
 */
public class FontConverter {

    private FontConverter() {
    }

    /**
     * 将WriteFont中已设置的属性复制到新的poi字体上，未设置的属性保持poi默认值
     */
    public static Font convertToPoiFont(WriteFont writeFont) {
        // Each call builds a new font; a null writeFont returns it with the POI defaults
        // untouched.
        XSSFFont font = new XSSFFont();
        if (writeFont == null) {
            return font;
        }
        // Each property is copied only when it is set, so an unset (null) WriteFont field keeps
        // the POI default instead of overwriting it, e.g. setting only bold leaves name and size
        // at POI's defaults.
        if (writeFont.getFontName() != null) {
            font.setFontName(writeFont.getFontName());
        }
        if (writeFont.getFontHeightInPoints() != null) {
            font.setFontHeightInPoints(writeFont.getFontHeightInPoints());
        }
        if (writeFont.getItalic() != null) {
            font.setItalic(writeFont.getItalic());
        }
        if (writeFont.getStrikeout() != null) {
            font.setStrikeout(writeFont.getStrikeout());
        }
        if (writeFont.getColor() != null) {
            font.setColor(writeFont.getColor());
        }
        if (writeFont.getTypeOffset() != null) {
            font.setTypeOffset(writeFont.getTypeOffset());
        }
        if (writeFont.getUnderline() != null) {
            font.setUnderline(writeFont.getUnderline());
        }
        if (writeFont.getCharset() != null) {
            font.setCharSet(writeFont.getCharset());
        }
        if (writeFont.getBold() != null) {
            font.setBold(writeFont.getBold());
        }
        return font;
    }
}
