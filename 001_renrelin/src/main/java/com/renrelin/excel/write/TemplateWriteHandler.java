/*
 * Applies sheet-wide template settings once, when the first row is disposed. It hides row 0 if any
 * header has an object field, freezes the header rows, and protects the sheet when a password is
 * set. For .xlsx sheets it also adjusts individual protection flags. An order of Integer.MIN_VALUE
 * sorts it before handlers with larger order values.
 */
package com.renrelin.excel.write;

import com.alibaba.excel.write.handler.RowWriteHandler;
import com.alibaba.excel.write.handler.context.RowWriteHandlerContext;
import com.renrelin.excel.data.SheetData;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheetProtection;

public class TemplateWriteHandler implements RowWriteHandler {
    private final SheetData sheetData;
    /**
     * Per-instance flag that makes the body run only for the first row; later rows return
     * immediately.
     */
    private boolean hiddenRow = false;

    /**
     * 构造函数。
     */
    public TemplateWriteHandler(SheetData sheetData) {
        this.sheetData = sheetData;
    }

    @Override
    public void afterRowDispose(RowWriteHandlerContext context) {
        RowWriteHandler.super.afterRowDispose(context);
        if (hiddenRow){
            return;
        }
        Workbook workbook = context.getWriteWorkbookHolder().getWorkbook();
        // The sheet is looked up by the configured sheet name, not taken from the row context.
        Sheet sheet = workbook.getSheet(sheetData.getSheetName());
        if (sheetData.getHeaders().stream().anyMatch(item->item.getObjectField()!=null)){
            // Row 0 gets zero height, so it stays in the file but is not visible.
            sheet.getRow(0).setZeroHeight(true);
        }
        // 设置隐藏行处理标记为已处理
        hiddenRow = true;
        if(sheetData.getNeedFreezeTitle()){
            // No columns are frozen, and the top headerRowCount rows stay in view. For example, 2
            // keeps rows 1–2 fixed.
            sheet.createFreezePane(0,sheetData.getHeaderRowCount());
        }
        if(sheetData.getProtectSheetPassword()!=null&&!sheetData.getProtectSheetPassword().isEmpty()){
            sheet.protectSheet(sheetData.getProtectSheetPassword());
            if(sheet instanceof XSSFSheet){
                // In OOXML sheet protection, true blocks an action and false allows it. Here
                // formatting rows, inserting columns and deleting columns are blocked. Selecting
                // cells, formatting cells and columns, inserting and deleting rows, sorting,
                // filtering, pivot tables, objects, scenarios and hyperlinks remain allowed.
                CTSheetProtection sheetProtection =  ((XSSFSheet)sheet).getCTWorksheet().getSheetProtection();
                sheetProtection.setSelectLockedCells(false);
                sheetProtection.setSelectUnlockedCells(false);
                sheetProtection.setFormatCells(false);
                sheetProtection.setFormatColumns(false);
                sheetProtection.setFormatRows(true);
                sheetProtection.setInsertColumns(true);
                sheetProtection.setInsertRows(false);
                sheetProtection.setDeleteColumns(true);
                sheetProtection.setDeleteRows(false);
                sheetProtection.setSort(false);
                sheetProtection.setAutoFilter(false);
                sheetProtection.setPivotTables(false);
                sheetProtection.setObjects(false);
                sheetProtection.setScenarios(false);
                sheetProtection.setInsertHyperlinks(false);
            }
        }
    }

    @Override
    public int order() {
        return Integer.MIN_VALUE;
    }
}
