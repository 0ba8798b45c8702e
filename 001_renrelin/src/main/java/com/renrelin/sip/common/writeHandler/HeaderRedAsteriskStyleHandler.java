/*
 * Restyles header cells that hold an asterisk so that a leading or trailing '*' shows in red. The
 * rest of the text stays black, in bold 10-point 宋体. The text is rebuilt as XSSF rich text with
 * two newly created fonts. This needs an .xlsx (XSSF) workbook.
 */
package com.renrelin.sip.common.writeHandler;

import com.alibaba.excel.metadata.Head;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.write.handler.CellWriteHandler;
import com.alibaba.excel.write.metadata.holder.WriteSheetHolder;
import com.alibaba.excel.write.metadata.holder.WriteTableHolder;

import java.awt.Color;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public class HeaderRedAsteriskStyleHandler implements CellWriteHandler {

    @Override
    public void afterCellDispose(WriteSheetHolder writeSheetHolder, WriteTableHolder writeTableHolder,
                                 List<WriteCellData<?>> cellDataList, Cell cell, Head head, Integer relativeRowIndex, Boolean isHead) {

        // Checks for null before unboxing; otherwise a null isHead would throw.
        if (isHead != null && isHead) {
            handleHeaderCell(cell, writeSheetHolder.getSheet().getWorkbook());
        }

    }

    /**
     * 处理表头单元格样式
     */
    private void handleHeaderCell(Cell cell, Workbook workbook) {
        if (cell == null) {
            return;
        }
        String cellValue = null;
        // A STRING cell gives its text. A BLANK cell gives toString(), which holds no '*', so the
        // next check returns.
        if (cell.getCellType() == CellType.STRING) {
            cellValue = cell.getStringCellValue();
        } else if (cell.getCellType() == CellType.BLANK) {
            cellValue = cell.toString();
        }
        // Only a '*' at the first or last position turns red. "A*B" passes this check but ends all
        // black, while "*Name" reds only index 0.
        if (cellValue == null || cellValue.trim().isEmpty() || !cellValue.contains("*")) {
            return;
        }
        // 创建富文本字符串
        XSSFRichTextString richTextString = new XSSFRichTextString(cellValue);
        // 创建基础字体
        XSSFFont defaultFont = createMatchingFont(workbook, false);
        // 创建红色字体
        XSSFFont redFont = createMatchingFont(workbook, true);
        // 1. 对整个文本应用默认字体
        richTextString.applyFont(0, cellValue.length(), defaultFont);
        // 2. 对首尾的星号应用红色字体
        if (cellValue.charAt(0) == '*') {
            richTextString.applyFont(0, 1, redFont);
        }
        // For a one-character "*", both checks hit index 0, and the second apply simply repeats
        // the red.
        if (cellValue.charAt(cellValue.length() - 1) == '*') {
            richTextString.applyFont(cellValue.length() - 1, cellValue.length(), redFont);
        }
        cell.setCellValue(richTextString);
    }

    private XSSFFont createMatchingFont(Workbook workbook, boolean isRed) {
        // The cast needs an XSSF workbook; an .xls workbook would throw ClassCastException. Each
        // header cell creates new fonts rather than reusing the cell's font.
        XSSFFont font = (XSSFFont) workbook.createFont();
        font.setFontName("宋体");
        font.setFontHeightInPoints((short) 10);
        font.setBold(true);
        font.setItalic(false);
        if (isRed) {
            // 设置红色
            setRedColor(font);
        } else {
            // 设置黑色
            font.setColor(IndexedColors.BLACK.getIndex());
        }
        return font;
    }

    /**
     * 设置红色
     */
    private void setRedColor(XSSFFont font) {
        // 使用标准的红色 RGB值
        try {
            font.setColor(new XSSFColor(new Color(255, 0, 0), null)); // 纯红色
        } catch (Exception e) {
            // 如果自定义颜色失败，使用Excel内置红色
            font.setColor(IndexedColors.RED.getIndex());
        }
    }
}
