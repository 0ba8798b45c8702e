/*
 * Applies per-column styling for one SheetData as EasyExcel writes cells. Header cells of required
 * columns get their leading or trailing asterisk drawn in Constants.RED_WRITE_FONT and the rest in
 * the shared head font. Content cells get a cached lock style, plus an optional data format and an
 * optional formula, all taken from the HeaderObj mapped to the column.
 */
package com.renrelin.excel.global;

import com.alibaba.excel.write.handler.context.CellWriteHandlerContext;
import com.alibaba.excel.write.style.AbstractVerticalCellStyleStrategy;
import com.renrelin.excel.config.Constants;
import com.renrelin.excel.converter.FontConverter;
import com.renrelin.excel.data.HeaderObj;
import com.renrelin.excel.data.SheetData;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

public class VerticalCellStyleStrategyExt extends AbstractVerticalCellStyleStrategy {

    private final SheetData sheetData;

    /**
     * Caches one cloned style per header sortId, so cells in a column share a style instead of
     * creating one per cell. The styles belong to the workbook that made them, so an instance
     * serves a single workbook.
     */
    private final Map<Integer, CellStyle> lockCellStyleMap = new HashMap<>();

    public VerticalCellStyleStrategyExt(SheetData sheetData) {
        super();
        this.sheetData = sheetData;
    }


    @Override
    protected void setHeadCellStyle(CellWriteHandlerContext context) {
        super.setHeadCellStyle(context);
        // Headers are looked up by list position, so the header list must line up with column
        // indexes. For example, "*Name" paints range 0..1 in the red font and 1..5 in the head
        // font, and "Name*" does the reverse. A required header with no asterisk at either end is
        // left as it is.
        if (sheetData.getHeaders().get(context.getColumnIndex()).getIsRequired()) {
            Font headerFont = FontConverter.convertToPoiFont(HorizontalCellStyleStrategyExt.getInstance().getHeadWriteCellStyle().getWriteFont());
            String stringValue = context.getCell().getStringCellValue();
            if (stringValue.startsWith("*")) {
                XSSFRichTextString xssfRichTextString = new XSSFRichTextString(stringValue);
                xssfRichTextString.applyFont(0, 1, Constants.RED_WRITE_FONT);
                xssfRichTextString.applyFont(1, stringValue.length(), headerFont);
                context.getCell().setCellValue(xssfRichTextString);
            } else if (stringValue.endsWith("*")) {
                XSSFRichTextString xssfRichTextString = new XSSFRichTextString(stringValue);
                xssfRichTextString.applyFont(0, stringValue.length() - 1, headerFont);
                xssfRichTextString.applyFont(stringValue.length() - 1, stringValue.length(), Constants.RED_WRITE_FONT);
                context.getCell().setCellValue(xssfRichTextString);
            }
        }
    }

    @Override
    protected void setContentCellStyle(CellWriteHandlerContext context) {
        super.setContentCellStyle(context);
        Integer columnIndex = context.getColumnIndex();
        // Columns with no mapped header keep only the base style.
        HeaderObj header = sheetData.getIndexHeaderMap().get(columnIndex);
        if (header == null) {
            return;
        }
        CellStyle cellStyle = lockCellStyleMap.computeIfAbsent(header.getSortId(), k -> {
            CellStyle newCellStyle = context.getWriteWorkbookHolder().getWorkbook().createCellStyle();
            newCellStyle.cloneStyleFrom(context.getCell().getCellStyle());
            // Only an explicit TRUE locks the cell; null or FALSE leaves it editable under sheet
            // protection.
            newCellStyle.setLocked(Boolean.TRUE.equals(header.getLocked()));
            return newCellStyle;
        });
        context.getCell().setCellStyle(cellStyle);
        if (header.getDataFormat() != null && !header.getDataFormat().isEmpty()) {
            CreationHelper helper = context.getWriteWorkbookHolder().getWorkbook().getCreationHelper();
            // The format is set on the cached style, so it applies to every cell that shares that
            // style.
            context.getCell().getCellStyle().setDataFormat(helper.createDataFormat().getFormat(header.getDataFormat()));
        }
        if (header.getFormula() != null && !header.getFormula().isEmpty()) {
            // Row placeholder becomes the 1-based row number, e.g. row index 4 gives "5"; the
            // column placeholder becomes the cell's own column letter, e.g. index 0 gives "A".
            final String formula = header.getFormula()
                    .replace(Constants.$_ROW, String.valueOf(context.getRowIndex() + 1))
                    .replace(Constants.$_COLUMN, CellReference.convertNumToColString(columnIndex));
            context.getCell().setCellFormula(formula);
        }
    }

    @Override
    public int order() {
        // The highest possible order value sorts this handler after any handler with a lower order
        // value.
        return Integer.MAX_VALUE;
    }
}
