/*
 * Styles EasyExcel header cells as rich text. A header cell is 14 pt bold 宋体 in black, except that
 * a leading or trailing asterisk is drawn in red. EasyExcel calls afterCellDispose once per
 * written cell, and handleHeaderCell rebuilds only the string header cells that contain "*".
 * createMatchingFont builds the black and red fonts, and setRedColor chooses the red form.
 */
package com.renrelin.sip.contract.infrastructure.config;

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
    public void afterCellDispose(WriteSheetHolder writeSheetHolder,
                                 WriteTableHolder writeTableHolder,
                                 List<WriteCellData<?>> cellDataList,
                                 Cell cell,
                                 Head head,
                                 Integer relativeRowIndex,
                                 Boolean isHead) {
        // 只处理表头行（isHead=true）
        if (isHead != null && isHead) {
            // The workbook comes from the sheet holder so the new fonts are registered in the same
            // workbook that owns the cell.
            handleHeaderCell(cell, writeSheetHolder.getSheet().getWorkbook());
        }
    }

    /**
     * 处理表头单元格：含星号时将首尾的星号标红，其余文字保持黑色
     */
    private void handleHeaderCell(Cell cell, Workbook workbook) {
        if (cell == null) {
            return;
        }

        String cellValue = null;
        // Only string and blank cells are read; any other type leaves cellValue null and the cell
        // untouched. A blank cell usually yields an empty string, which the check below rejects.
        if (cell.getCellType() == CellType.STRING) {
            cellValue = cell.getStringCellValue();
        } else if (cell.getCellType() == CellType.BLANK) {
            cellValue = cell.toString();
        }

        if (cellValue == null || cellValue.trim().isEmpty() || !cellValue.contains("*")) {
            return;
        }

        XSSFRichTextString richText = new XSSFRichTextString(cellValue);
        XSSFFont matchedFont = createMatchingFont(workbook, false);
        XSSFFont asteriskFont = createMatchingFont(workbook, true);
        // The whole text is set to the black font first, and the ends are then overridden. For
        // "*合同编号" only index 0 turns red, and for "名称*" only the last character does. An asterisk
        // in the middle stays black, and a lone "*" matches both checks and is red.
        richText.applyFont(0, cellValue.length(), matchedFont);
        if (cellValue.charAt(0) == '*') {
            richText.applyFont(0, 1, asteriskFont);
        }
        if (cellValue.charAt(cellValue.length() - 1) == '*') {
            richText.applyFont(cellValue.length() - 1, cellValue.length(), asteriskFont);
        }
        // The cell keeps the same text; only the font runs change.
        cell.setCellValue(richText);
    }

    /**
     * 表头字体：宋体 14 加粗无斜体
     */
    private XSSFFont createMatchingFont(Workbook workbook, boolean asterisk) {
        // The cast requires a workbook whose createFont returns XSSFFont, as .xlsx workbooks do.
        // Each call adds a new font to the workbook, so every styled header cell adds two fonts.
        XSSFFont font = (XSSFFont) workbook.createFont();
        font.setFontName("宋体");
        font.setFontHeightInPoints((short) 14);
        font.setBold(true);
        font.setItalic(false);

        if (asterisk) {
            setRedColor(font);
        } else {
            font.setColor(IndexedColors.BLACK.getIndex());
        }

        return font;
    }

    private void setRedColor(XSSFFont font) {
        try {
            // Sets exact RGB red with no indexed colour map. If that throws, the font falls back
            // to the indexed palette red.
            font.setColor(new XSSFColor(new Color(255, 0, 0), null));
        } catch (Exception ex) {
            font.setColor(IndexedColors.RED.getIndex());
        }
    }
}
